/*
 * Holds one int id, stringAppName, set when the class is first initialized.
 */
package app.res.ids;

public abstract class StringIds {
    public static int stringAppName;

    static {
        stringAppName = 2131820742;
    }
}
