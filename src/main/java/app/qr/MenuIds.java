/*
 * Holds one int id, menuMain, set when the class is first initialized.
 */
package app.qr;

public abstract class MenuIds {
    public static int menuMain;

    static {
        menuMain = 2131689472;
    }

}
