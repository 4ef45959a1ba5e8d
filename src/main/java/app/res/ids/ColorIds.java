/*
 * Holds four int ids in app.res.ids, set in the static initializer, with consecutive values from
 * colorPrimary through colorIcon.
 */
package app.res.ids;

public abstract class ColorIds {
    public static int colorAccent;
    public static int colorIcon;
    public static int colorPrimary;
    public static int colorText;

    static {
        colorPrimary = 2131099688;
        colorAccent = 2131099689;
        colorText = 2131099690;
        colorIcon = 2131099691;
    }
}
