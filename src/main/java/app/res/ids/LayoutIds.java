/*
 * Holds one int id, layoutMain, apart from app.qr.LayoutIds of the same simple name.
 */
package app.res.ids;

public abstract class LayoutIds {
    public static int layoutMain;

    static {
        layoutMain = 2130968677;
    }
}
