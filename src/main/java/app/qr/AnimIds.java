/*
 * Holds two consecutive int ids, animFadeIn and animFadeOut, set by the static initializer.
 */
package app.qr;

public abstract class AnimIds {
    public static int animFadeIn;
    public static int animFadeOut;
    
    static {
        animFadeIn = 2131558400;
        animFadeOut = 2131558401;
    }

}
