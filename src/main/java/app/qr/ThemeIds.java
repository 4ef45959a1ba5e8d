/*
 * Holds one int id, themeDefault, assigned when the class is initialized.
 */
package app.qr;

public abstract class ThemeIds {
    public static int themeDefault;
    
    static {
        themeDefault = 2131951617;
    }

}
