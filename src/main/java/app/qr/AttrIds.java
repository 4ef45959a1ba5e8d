/*
 * Holds int constants, all set in the static initializer: mode and size levels from 1 to 3 with 0
 * for none, a shape value of 0, and three int arrays.
 */
package app.qr;

public abstract class AttrIds {
    public static int modeFirst;
    public static int modeSecond;
    
    public static int modeThird;
    public static int modeNone;
    public static int sizeFirst;
    public static int sizeSecond;
    
    public static int sizeThird;
    public static int sizeNone;
    public static int shapeNone;
    public static int[] iconAttrs;
    public static int[] styleAttrs;
    public static int[] themeAttrs;
    
    static {
        modeFirst = 1;
        modeSecond = 2;
        modeThird = 3;
        modeNone = 0;
        sizeFirst = 1;
        sizeSecond = 2;
        sizeThird = 3;
        sizeNone = 0;
        shapeNone = 0;
        // Together the three arrays hold the nine values 2130969187 through 2130969195, each
        // exactly once. The arrays are shared and mutable, so writing an element changes it for
        // every reader of the field.
        styleAttrs = new int[]{2130969187, 2130969188, 2130969190, 2130969193};
        themeAttrs = new int[]{2130969189, 2130969191, 2130969194, 2130969195};
        iconAttrs = new int[]{2130969192};
    }

}
