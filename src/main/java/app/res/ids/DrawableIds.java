/*
 * Holds drawableLogo. It shares its simple name with app.qr.DrawableIds, so callers choose between
 * them by package or import.
 */
package app.res.ids;

public abstract class DrawableIds {
    public static int drawableLogo;

    static {
        drawableLogo = 2131165262;
    }
}
