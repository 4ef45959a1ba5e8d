/*
 * Holds int ids for layouts, set in the static initializer. GenerateTextFragment inflates
 * layoutGenerateText and PlaceholderFragment inflates layoutPlaceholder, so those values serve as
 * layout resource ids.
 */
package app.qr;

public abstract class LayoutIds {
    public static int layoutAbout;
    public static int layoutCard;
    
    public static int layoutDetail;
    public static int layoutDialog;
    public static int layoutFooter;
    
    public static int layoutGenerateText;
    public static int layoutHeader;
    
    public static int layoutHelp;
    public static int layoutHistory;
    public static int layoutItem;
    
    public static int layoutList;
    public static int layoutPlaceholder;
    
    public static int layoutRow;
    public static int layoutScan;
    
    public static int layoutSettings;
    public static int layoutToolbar;
    
    static {
        // The assignment order differs from the declaration order, which is harmless. Each
        // assignment stands alone, and the class finishes initializing before any other class can
        // read a field.
        layoutAbout = 2131492957;
        layoutCard = 2131492895;
        
        layoutDetail = 2131492947;
        layoutDialog = 2131492916;
        layoutFooter = 2131492921;
        
        layoutGenerateText = 2131492914;
        layoutHeader = 2131492920;
        
        layoutHelp = 2131492955;
        layoutHistory = 2131492952;
        layoutItem = 2131492892;
        
        layoutList = 2131492946;
        layoutPlaceholder = 2131492912;
        
        layoutRow = 2131492894;
        layoutScan = 2131492953;
        
        layoutSettings = 2131492951;
        layoutToolbar = 2131492918;
    }
}
