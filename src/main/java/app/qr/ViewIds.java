/*
 * Holds int ids that GenerateTextFragment passes to findViewById: buttonText for its Text button,
 * and textLabel and imageIcon for views inside that button. The static initializer assigns every
 * field exactly once on first use of the class, before any other class can read it. Numbered
 * fields carry an index in their name, and the named fields take indices that no numbered field
 * holds. So every value in the class is distinct.
 */
package app.qr;

public abstract class ViewIds {
    /**
     * GenerateTextFragment reads only these three ids. If a value changes, it must still match the
     * id of the view in the inflated layout, or findViewById returns null.
     */
    public static int buttonText;
    /**
     * Looked up through the button view rather than the fragment's root, so the icon must be a
     * descendant of the view that buttonText names.
     */
    public static int imageIcon;
    
    public static int textLabel;
    /**
     * The static block gives these named ids consecutive values in this same declared order,
     * rising by one from actionScan to warningCountText.
     */
    public static int actionScan;
    public static int actionShare;
    public static int barcodeScanner;
    public static int copyLayout;
    public static int cropOverlay;
    public static int detailsButton;
    public static int encodingModeSpinner;
    public static int errorCorrectionSpinner;
    public static int errorCorrectionText;
    public static int errorCountText;
    public static int flipButton;
    public static int flipIcon;
    public static int flipText;
    public static int formatSpinner;
    public static int generateButton;
    public static int imageView;
    public static int invertButton;
    public static int licenseCopyright;
    public static int licenseRecycler;
    public static int licenseText;
    public static int licenseTitle;
    public static int maskPatternImage;
    public static int maskPatternSpinner;
    public static int maskPatternText;
    public static int modeText;
    public static int openLayout;
    public static int pager;
    public static int progressBar;
    public static int qrImage;
    public static int qrLegend;
    public static int resultText;
    public static int scanDetailsGroup;
    public static int scanImageButton;
    public static int scanImageIcon;
    public static int scanImageText;
    public static int scanTypeSpinner;
    public static int scannedImage;
    public static int searchLayout;
    public static int settingsContainer;
    public static int shareLayout;
    public static int spinnerIcon;
    public static int spinnerText;
    public static int statusText;
    public static int textInput;
    public static int torchButton;
    public static int typeText;
    public static int versionSpinner;
    public static int versionText;
    public static int warningCountText;
    
    // The remaining ids are named after their resource entry index.
    public static int viewId204;
    public static int viewId205;
    public static int viewId214;
    public static int viewId215;
    
    public static int viewId232;
    public static int viewId237;
    public static int viewId238;
    public static int viewId250;
    
    public static int viewId251;
    public static int viewId252;
    public static int viewId253;
    public static int viewId254;
    
    public static int viewId271;
    public static int viewId272;
    public static int viewId273;
    
    public static int viewId276;
    public static int viewId277;
    public static int viewId278;
    
    public static int viewId301;
    public static int viewId302;
    public static int viewId308;
    
    public static int viewId310;
    public static int viewId311;
    public static int viewId327;
    
    /**
     * The static block assigns fields in this same order, which is not sorted by their numbers.
     * The order carries no meaning, because each assignment is independent.
     */
    public static int viewId62;
    public static int viewId63;
    public static int viewId73;
    public static int viewId78;
    
    public static int viewId92;
    public static int viewId93;
    public static int viewId96;
    public static int viewId97;
    
    public static int viewId100;
    public static int viewId101;
    public static int viewId111;
    public static int viewId120;
    
    public static int viewId121;
    public static int viewId333;
    public static int viewId346;
    
    public static int viewId347;
    public static int viewId348;
    public static int viewId349;
    
    public static int viewId350;
    public static int viewId351;
    public static int viewId352;
    
    public static int viewId353;
    public static int viewId354;
    public static int viewId355;
    
    public static int viewId356;
    public static int viewId152;
    public static int viewId153;
    
    public static int viewId156;
    public static int viewId157;
    public static int viewId164;
    
    public static int viewId165;
    public static int viewId166;
    public static int viewId172;
    
    public static int viewId173;
    public static int viewId178;
    public static int viewId191;
    public static int viewId202;
    
    static {
        // Each numbered field equals 2131296256 plus its number, so viewId204 is 2131296256 + 204
        // = 2131296460, and viewId62 is 2131296256 + 62 = 2131296318. That sum lets a reader check
        // a value against its name. The fields are not final, so later writes would break it.
        viewId204 = 2131296460;
        viewId205 = 2131296461;
        viewId214 = 2131296470;
        viewId215 = 2131296471;
        
        viewId232 = 2131296488;
        viewId237 = 2131296493;
        viewId238 = 2131296494;
        viewId250 = 2131296506;
        
        viewId251 = 2131296507;
        viewId252 = 2131296508;
        viewId253 = 2131296509;
        viewId254 = 2131296510;
        
        // imageIcon holds index 269 (2131296256 + 269 = 2131296525), a slot between viewId254 and
        // viewId271 that no numbered field uses.
        imageIcon = 2131296525;
        viewId271 = 2131296527;
        viewId272 = 2131296528;
        
        viewId273 = 2131296529;
        // textLabel holds index 274 (2131296530), between viewId273 and viewId276.
        textLabel = 2131296530;
        viewId276 = 2131296532;
        viewId277 = 2131296533;
        
        viewId278 = 2131296534;
        viewId301 = 2131296557;
        viewId302 = 2131296558;
        viewId308 = 2131296564;
        
        viewId310 = 2131296566;
        viewId311 = 2131296567;
        viewId327 = 2131296583;
        
        viewId62 = 2131296318;
        viewId63 = 2131296319;
        viewId73 = 2131296329;
        viewId78 = 2131296334;
        
        viewId92 = 2131296348;
        viewId93 = 2131296349;
        viewId96 = 2131296352;
        viewId97 = 2131296353;
        
        viewId100 = 2131296356;
        viewId101 = 2131296357;
        viewId111 = 2131296367;
        viewId120 = 2131296376;
        
        viewId121 = 2131296377;
        viewId333 = 2131296589;
        viewId346 = 2131296602;
        
        viewId347 = 2131296603;
        viewId348 = 2131296604;
        viewId349 = 2131296605;
        
        viewId350 = 2131296606;
        viewId351 = 2131296607;
        viewId352 = 2131296608;
        
        viewId353 = 2131296609;
        viewId354 = 2131296610;
        viewId355 = 2131296611;
        
        viewId356 = 2131296612;
        // buttonText holds index 150 (2131296406), just below viewId152. GenerateTextFragment
        // looks the button up with it twice, once to attach the click listener and once to label
        // it.
        buttonText = 2131296406;
        viewId152 = 2131296408;
        
        viewId153 = 2131296409;
        viewId156 = 2131296412;
        viewId157 = 2131296413;
        
        viewId164 = 2131296420;
        viewId165 = 2131296421;
        viewId166 = 2131296422;
        
        viewId172 = 2131296428;
        viewId173 = 2131296429;
        viewId178 = 2131296434;
        
        viewId191 = 2131296447;
        viewId202 = 2131296458;

        // Named ids, each on an unused value after the numbered ones.
        actionScan = 2131296624;
        // The named run covers indices 368 to 416, that is 2131296624 through 2131296672, for 49
        // fields. All of them lie above viewId356 at 356, the highest numbered field, so no named
        // value collides with a numbered one.
        actionShare = 2131296625;
        barcodeScanner = 2131296626;
        copyLayout = 2131296627;
        cropOverlay = 2131296628;
        detailsButton = 2131296629;
        encodingModeSpinner = 2131296630;
        errorCorrectionSpinner = 2131296631;
        errorCorrectionText = 2131296632;
        errorCountText = 2131296633;
        flipButton = 2131296634;
        flipIcon = 2131296635;
        flipText = 2131296636;
        formatSpinner = 2131296637;
        generateButton = 2131296638;
        imageView = 2131296639;
        invertButton = 2131296640;
        licenseCopyright = 2131296641;
        licenseRecycler = 2131296642;
        licenseText = 2131296643;
        licenseTitle = 2131296644;
        maskPatternImage = 2131296645;
        maskPatternSpinner = 2131296646;
        maskPatternText = 2131296647;
        modeText = 2131296648;
        openLayout = 2131296649;
        pager = 2131296650;
        progressBar = 2131296651;
        qrImage = 2131296652;
        qrLegend = 2131296653;
        resultText = 2131296654;
        scanDetailsGroup = 2131296655;
        scanImageButton = 2131296656;
        scanImageIcon = 2131296657;
        scanImageText = 2131296658;
        scanTypeSpinner = 2131296659;
        scannedImage = 2131296660;
        searchLayout = 2131296661;
        settingsContainer = 2131296662;
        shareLayout = 2131296663;
        spinnerIcon = 2131296664;
        spinnerText = 2131296665;
        statusText = 2131296666;
        textInput = 2131296667;
        torchButton = 2131296668;
        typeText = 2131296669;
        versionSpinner = 2131296670;
        versionText = 2131296671;
        // warningCountText ends the run at 2131296672. A new id given 2131296673 stays clear of
        // every value in this class.
        warningCountText = 2131296672;
    }
}
