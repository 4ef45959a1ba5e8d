/*
 * Holds seven int ids set in the static initializer. GenerateTextFragment passes textTitle to
 * ContextCompat.getColor, so that value is used as a color resource id.
 */
package app.qr;

public abstract class TextIds {
    public static int textDone;
    public static int textError;
    public static int textEmpty;
    public static int textHint;
    public static int textScanning;
    public static int textSubtitle;
    public static int textTitle;

    static {
        textTitle = 2131099693;
        textSubtitle = 2131099695;
        textHint = 2131099697;
        
        textError = 2131099790;
        textEmpty = 2131099791;
        textScanning = 2131099794;
        textDone = 2131099795;
    }
}
