/*
 * Holds int ids for icons, each set once in the static initializer. GenerateTextFragment passes
 * iconText to ImageView.setImageResource, so that value is used there as a drawable resource id.
 */
package app.qr;

public abstract class DrawableIds {
    public static int iconBack;
    public static int iconBitcoin;
    public static int iconClose;
    public static int iconCopy;
    
    public static int iconFlash;
    public static int iconHelp;
    public static int iconHistory;
    
    public static int iconKey;
    public static int iconLink;
    public static int iconScan;
    public static int iconSettings;
    
    public static int iconShare;
    public static int iconText;
    public static int iconWallet;
    public static int iconWeblink;
    
    static {
    
        // The fields are public and not final, so any code can reassign one, and every later
        // reader then sees the new value.
        iconBack = 2131230841;
        iconBitcoin = 2131230863;
        iconClose = 2131230842;
        iconCopy = 2131230839;
        
        iconFlash = 2131230844;
        iconHelp = 2131230849;
        iconHistory = 2131230848;
        
        iconKey = 2131230867;
        iconLink = 2131230854;
        iconScan = 2131230813;
        iconSettings = 2131230845;
        
        iconShare = 2131230819;
        iconText = 2131230859;
        iconWallet = 2131230856;
        iconWeblink = 2131230862;
    }
}
