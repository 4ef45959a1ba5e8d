/*
 * Holds four int ids set in the static initializer. rawBeep, rawTone and rawClick are consecutive,
 * and rawSound sits apart from them.
 */
package app.qr;

public abstract class RawIds {
    public static int rawBeep;
    public static int rawClick;
    public static int rawSound;
    public static int rawTone;
    
    static {
        rawSound = 2131755036;
        rawBeep = 2131755070;
        rawTone = 2131755071;
        rawClick = 2131755072;
    }
}
