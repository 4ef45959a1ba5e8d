/*
 * Shows one decoded scan passed in the launching intent's extras. It parses them with
 * IntentIntegrator, then displays the text, the saved image and a content type, and binds copy,
 * open, search and share actions to the contents. For QR codes it also detects the symbol again in
 * the saved image and stores its module matrix, version, mask, corrected error count and data
 * modes in the App instance's scan state for the details screen. The mask comes from matching the
 * 15 format bits against all 32 valid format words, and the modes from walking the corrected data
 * bits. Back goes to MainActivity and finishes this screen.
 */
package com.dorvefen.qrcodescanner;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.detector.Detector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import app.qr.DrawableIds;
import app.qr.LayoutIds;
import app.qr.ScanState;
import app.qr.ViewIds;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScanResultActivity extends AppCompatActivity {

    /**
     * Action rows whose visibility the show...Layout methods set according to the content type.
     */
    LinearLayout copyContainer, openContainer, searchContainer, shareContainer;

    public final int defaultRequestCode = 0xFFFF;


    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly in place of the default back behaviour, then finishes
        // this screen.
        Intent intent = new Intent(ScanResultActivity.this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutDetail);

        Intent intent = getIntent();
        // The default RESULT_CANCELED applies when the extra is absent; parseActivityResult then
        // leaves the contents null and the cancelled toast is shown.
        int resultCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        copyContainer = findViewById(ViewIds.copyLayout);
        openContainer = findViewById(ViewIds.openLayout);
        searchContainer = findViewById(ViewIds.searchLayout);
        shareContainer = findViewById(ViewIds.shareLayout);

        String contents = result.getContents();
        if (contents == null) {
            Log.d("QR_CODE_SCANNER", "Cancelled scan");
            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
        } else {
            Log.d("QR_CODE_SCANNER", "Scanned");
            // valueOf throws IllegalArgumentException for a name that is not a BarcodeFormat
            // constant.
            BarcodeFormat type = BarcodeFormat.valueOf(result.getFormatName());
            String imagePath = result.getBarcodeImagePath();
            Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);

            TextView t = findViewById(ViewIds.resultText);
            switch (type) {
                case QR_CODE:
                    Log.d("QR_CODE_SCANNER", "result.getFormatName: " + result.getFormatName());
                    Log.d("QR_CODE_SCANNER", "result.getErrorCorrectionLevel: " + result.getErrorCorrectionLevel());
                    Log.d("QR_CODE_SCANNER", "result.getRawBytes: " + result.getRawBytes().length + " bytes");
                    // Only QR codes are read back into the details state, and only they get a
                    // listener on the details button; other formats just show their text.
                    storeScannedCode(imageBitmap);

                    t.setText(result.getContents());
                    findViewById(ViewIds.detailsButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String str = result.getContents();
                            Intent qrIntent = new Intent(getApplicationContext(), QrDetailsActivity.class);
                            qrIntent.putExtra("errorCorrectionLevel", result.getErrorCorrectionLevel());
                            qrIntent.putExtra("type", result.getFormatName());
                            qrIntent.putExtra("str", str);
                            startActivity(qrIntent);
                        }
                    });
                    break;
                default:
                    t.setText(result.getContents());
                    break;
            }

            ImageView iv = findViewById(ViewIds.imageView);
            TextView tip = findViewById(ViewIds.typeText);
            String tipo = null;
            // The type label, icon and visible actions follow the content category; a value with
            // no case leaves them as the layout sets them.
            switch (BarcodeUtils.classifyContent(contents)){
                case TEXT:
                    tipo = "Text";
                    iv.setImageResource(DrawableIds.iconBitcoin);
                    tip.setText(tipo);
                    showTextLayout();
                    break;
                case WEBLINK:
                    tipo = "Weblink";
                    tip.setText(tipo);
                    iv.setImageResource(DrawableIds.iconHelp);
                    showWeblinkLayout();
                    break;
                case BITCOIN_ADDRESS:
                    tipo = "Bitcoin address";
                    tip.setText(tipo);
                    iv.setImageResource(DrawableIds.iconCopy);
                    showBitcoinLayout();
                    break;
                case BITCOIN_PRIV_KEY_COMP:
                    tipo = "Bitcoin WIF private key (compressed)";
                    tip.setText(tipo);
                    iv.setImageResource(DrawableIds.iconCopy);
                    showPrivateKeyLayout();
                    break;
                case BITCOIN_PRIV_KEY_UNCOMP:
                    tipo = "Bitcoin WIF private key (uncompressed)";
                    tip.setText(tipo);
                    iv.setImageResource(DrawableIds.iconCopy);
                    showPrivateKeyLayout();
                    break;
            }

            // Each action receives the parsed result and reads its contents only when clicked.
            copyContainer.setOnClickListener(v -> copyToClipboard(result, v));
            openContainer.setOnClickListener(v -> openLink(result, v));
            searchContainer.setOnClickListener(v -> searchWeb(result, v));
            shareContainer.setOnClickListener(v -> shareText(result, v));

            ImageView imgView = findViewById(ViewIds.scannedImage);
            imgView.setImageBitmap(imageBitmap);
        }
    }

    /**
     * Reads the saved image back into the code's module matrix and stores it, with the version,
     * mask, modes and errors corrected, for the details screen.
     */
    private void storeScannedCode(Bitmap image) {
        try {
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // Detector returns the sampled grid with one bit per module, before any decoding, so
            // that grid can be stored as it stands.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
            Map<DecodeHintType, ?> hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, true);
            BitMatrix modules = new Detector(bitmap.getBlackMatrix()).detect(hints).getBits();
            // The decoder unmasks the matrix that it is given: it gets a copy.
            DecoderResult decoded = new Decoder().decode(modules.clone(), hints);
            // The version follows from the grid size: a 25x25 grid gives (25 - 17) / 4 = 2.
            Version version = Version.getProvisionalVersionForDimension(modules.getHeight());

            ScanState state = App.getInstance().getEncodeOptions();
            // Cleared first so values from an earlier scan do not remain, since readModes only
            // adds to the set.
            state.reset();
            state.version = version.getVersionNumber();
            state.maskPattern = readMaskPattern(modules);
            state.errorCount = decoded.getErrorsCorrected();
            readModes(decoded.getRawBytes(), version, state.modes);
            App.getInstance().setScanResult(modules);
        } catch (Exception e) {
            Log.w("QR_CODE_SCANNER", "Could not read the scanned code back from its image: " + e);
        }
    }

    /**
     * The mask of the format information beside the top-left finder pattern, taken from the valid
     * format word nearest to the one read.
     */
    private static int readMaskPattern(BitMatrix modules) {
        // Collects the 15 format bits around the top-left finder pattern: row 8 from column 0 to
        // 8, then column 8 from row 7 up to row 0, skipping index 6 in each, where the timing
        // pattern lies.
        int read = 0;
        for (int i = 0; i <= 8; i++) {
            if (i != 6) read = read << 1 | (modules.get(i, 8) ? 1 : 0);
        }
        for (int j = 7; j >= 0; j--) {
            if (j != 6) read = read << 1 | (modules.get(8, j) ? 1 : 0);
        }
        int best = 0;
        // Tries every 5-bit data value and keeps the one whose format word differs from the bits
        // read in the fewest positions. Since best starts at 0, all 32 values are compared, and a
        // tie keeps the lower value.
        for (int data = 1; data < 32; data++) {
            if (Integer.bitCount(formatWord(data) ^ read) < Integer.bitCount(formatWord(best) ^ read)) {
                best = data;
            }
        }
        // The low three of the five data bits are the mask, and the top two are the
        // error-correction level.
        return best & 7;
    }

    /**
     * The 15-bit format word for 5 data bits (level and mask): BCH code, then the fixed XOR mask.
     */
    private static int formatWord(int data) {
        // Polynomial division: for each set bit from 14 down to 10 the divisor 0x537 is XORed in
        // at that position, which leaves a 10-bit remainder. For data 0 the remainder is 0, so the
        // word is just 0x5412.
        int remainder = data << 10;
        for (int bit = 14; bit >= 10; bit--) {
            if ((remainder >> bit & 1) != 0) remainder ^= 0x537 << (bit - 10);
        }
        return (data << 10 | remainder) ^ 0x5412;
    }

    /**
     * Adds each mode that the data codewords use, following their mode indicators and lengths.
     */
    private static void readModes(byte[] data, Version version, Set<Mode> modes) {
        // Reads in order, so each segment's payload must be skipped exactly for the next mode
        // indicator to line up.
        BitSource bits = new BitSource(data);
        while (bits.available() >= 4) {
            Mode mode = Mode.forBits(bits.readBits(4));
            // The walk ends at a terminator or when fewer than 4 bits remain.
            if (mode == Mode.TERMINATOR) return;
            modes.add(mode);
            int length;
            switch (mode) {
                case FNC1_FIRST_POSITION: length = 0; break;
                // Fixed payloads: 8 bits of application indicator for second-position FNC1, 16
                // bits for structured append.
                case FNC1_SECOND_POSITION: length = 8; break;
                case STRUCTURED_APPEND: length = 16; break;
                case ECI:
                    // An ECI designator is 1 to 3 bytes, and its first byte tells how many follow:
                    // leading 0 means none, 10 one more byte, 11 two.
                    int first = bits.readBits(8);
                    length = (first & 0x80) == 0 ? 0 : (first & 0x40) == 0 ? 8 : 16;
                    break;
                default:
                    // Hanzi segments carry a 4-bit subset indicator before the character count.
                    if (mode == Mode.HANZI) bits.readBits(4);
                    int count = bits.readBits(mode.getCharacterCountBits(version));
                    // Numeric uses 10 bits per 3 digits plus 4 or 7 for 1 or 2 left over, so 8
                    // digits take 2*10 + 7 = 27 bits. Alphanumeric uses 11 per pair plus 6 for an
                    // odd character, byte uses 8 per character, and the rest use 13.
                    length = mode == Mode.NUMERIC ? count / 3 * 10 + new int[] {0, 4, 7}[count % 3]
                            : mode == Mode.ALPHANUMERIC ? count / 2 * 11 + count % 2 * 6
                            : mode == Mode.BYTE ? count * 8 : count * 13;
            }
            // Skips in chunks because readBits takes at most 32 bits at a time; reading past the
            // end throws, and storeScannedCode catches it.
            for (; length > 0; length -= 32) {
                bits.readBits(Math.min(length, 32));
            }
        }
    }

    /**
     * Puts the contents on the clipboard as plain text and confirms with a toast.
     */
    private void copyToClipboard(IntentResult result, View v){
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label text", result.getContents());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    private void openLink(IntentResult result, View v){
        // Passes the contents to ACTION_VIEW as a URI; this row is visible only for weblinks.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getContents()));
        startActivity(browserIntent);
    }

    private void searchWeb(IntentResult result, View v){
        Intent intent;
        try {
            // The contents are URL-encoded as UTF-8 so spaces and symbols survive in the query.
            Uri uri = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(result.getContents(), "UTF-8"));
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this, "UnsupportedEncodingException", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareText(IntentResult result, View v){
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_TEXT, result.getContents());

        // Wrapped in a chooser so the user picks the receiving app each time.
        startActivity(Intent.createChooser(share, "Share using"));
    }

    /**
     * Copy and share are visible in every layout; only weblinks show open, and only text and
     * Bitcoin addresses show search.
     */
    void showBitcoinLayout() {
        copyContainer.setVisibility(View.VISIBLE);
        openContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        shareContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Private keys show neither open nor search.
     */
    void showPrivateKeyLayout() {
        copyContainer.setVisibility(View.VISIBLE);
        openContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        shareContainer.setVisibility(View.VISIBLE);
    }

    void showWeblinkLayout() {
        copyContainer.setVisibility(View.VISIBLE);
        openContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        shareContainer.setVisibility(View.VISIBLE);
    }

    void showTextLayout() {
        copyContainer.setVisibility(View.VISIBLE);
        openContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        shareContainer.setVisibility(View.VISIBLE);
    }

}
