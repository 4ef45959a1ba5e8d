/*
 * Robolectric tests of the text-to-QR path, from the scanner's Create page through the generate
 * form to the details screen of the generated code. generateScreen fills the form. generate also
 * presses the button and builds the details activity from the intent that was started. image and
 * decode read the shown bitmap back and decode it with ZXing. ScanResultTest and RulesTest use
 * these static helpers too, so changing their signatures affects those classes.
 */
package com.dorvefen.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.qr.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GenerateTest {

    /** Opens the generate screen from the Create page, enters the text and picks each spinner's item. */
    static GenerateTextQRActivity generateScreen(String text, int version, int level, int mask, int mode) {
        // The generate screen is reached only through a launched scanner. The click is recorded as
        // a started intent, which is then built into a real activity.
        TabbedScanning scanner = TestSupport.startScanner(TestSupport.launch());
        scanner.findViewById(ViewIds.buttonText).performClick();
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        GenerateTextQRActivity activity = Robolectric.buildActivity(GenerateTextQRActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(ViewIds.textInput)).setText(text);
        // The indexes are spinner positions, not the values they stand for. The tests below show
        // position 0 of each spinner letting the encoder choose.
        int[] spinners = {ViewIds.versionSpinner, ViewIds.errorCorrectionSpinner, ViewIds.maskPatternSpinner, ViewIds.encodingModeSpinner};
        int[] choices = {version, level, mask, mode};
        for (int i = 0; i < 4; i++) {
            ((Spinner) activity.findViewById(spinners[i])).setSelection(choices[i]);
        }
        // Idling lets the spinners' selection callbacks run. The started-activity queue is then
        // cleared, so the next intent a caller reads comes from its own click.
        TestSupport.idle();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    static QrDetailsActivity generate(String text, int version, int level, int mask, int mode) {
        GenerateTextQRActivity activity = generateScreen(text, version, level, mask, mode);
        activity.findViewById(ViewIds.generateButton).performClick();
        // The intent started by the generate button is built and set up as the details activity.
        return Robolectric.buildActivity(QrDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    static Bitmap image(QrDetailsActivity details) {
        // Expects the details image to hold a BitmapDrawable; any other drawable makes the cast
        // fail.
        return ((BitmapDrawable) ((ImageView) details.findViewById(ViewIds.qrImage)).getDrawable()).getBitmap();
    }

    @Test
    public void theChosenVersionLevelMaskAndModeAreShownAndTheCodeDecodes() throws Exception {
        // The expected texts show how positions map to values. Version position 5 gives version 5,
        // which is 17 + 4 × 5 = 37 modules a side. Level position 3 gives Q. Mask position 4 gives
        // mask 3, one lower because position 0 is auto.
        QrDetailsActivity details = generate("Generated 1", 5, 3, 4, 1);
        assertEquals("QR_CODE", ScanResultTest.text(details, ViewIds.typeText));
        assertEquals("5 (37x37)", ScanResultTest.text(details, ViewIds.versionText));
        assertEquals("3", ScanResultTest.text(details, ViewIds.maskPatternText));
        assertEquals("Level Q (up to 25% can be recovered)", ScanResultTest.text(details, ViewIds.errorCorrectionText));
        assertEquals("BYTE Mode", ScanResultTest.text(details, ViewIds.modeText));
        assertEquals("0", ScanResultTest.text(details, ViewIds.warningCountText));
        // For a generated code, the scan-only rows and the legend stay hidden.
        assertEquals(View.GONE, details.findViewById(ViewIds.scanDetailsGroup).getVisibility());
        assertEquals(View.GONE, details.findViewById(ViewIds.qrLegend).getVisibility());
        assertEquals("Generated 1", decode(details));
    }

    static String decode(QrDetailsActivity details) throws Exception {
        Bitmap bitmap = image(details);
        // getPixels fills the array row after row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new QRCodeReader().decode(binary).getText();
    }

    @Test
    public void withEverythingOnAutoTheEncoderChooses() throws Exception {
        QrDetailsActivity details = generate("Auto 123", 0, 0, 0, 0);
        // The expected mask is the one ZXing's own encoder picks for the same text at level M, so
        // on auto the app has to agree with it.
        int mask = Encoder.encode("Auto 123", ErrorCorrectionLevel.M).getMaskPattern();
        // Short text on auto gives version 1, which is 17 + 4 = 21 modules a side.
        assertEquals("1 (21x21)", ScanResultTest.text(details, ViewIds.versionText));
        assertEquals(String.valueOf(mask), ScanResultTest.text(details, ViewIds.maskPatternText));
        assertEquals("Level M (up to 15% can be recovered)", ScanResultTest.text(details, ViewIds.errorCorrectionText));
        assertEquals("BYTE Mode", ScanResultTest.text(details, ViewIds.modeText));
        assertEquals("Auto 123", decode(details));

        // Non-ASCII text must also survive the round trip on auto settings.
        assertEquals("kanji \u6f22\u5b57 \u20ac", decode(generate("kanji \u6f22\u5b57 \u20ac", 0, 0, 0, 0)));
    }

    @Test
    public void emptyTextAsksForTextAndBackLeadsToMainActivity() {
        GenerateTextQRActivity activity = generateScreen("", 0, 0, 0, 0);
        activity.findViewById(ViewIds.generateButton).performClick();
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        // With empty text, only a toast appears and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invertSwapsTheColoursAndShareOffersThePng() throws Exception {
        QrDetailsActivity details = generate("Invert me", 0, 0, 0, 0);
        // Pixel (0, 0) lies in the quiet zone, so it is white before inversion and black after it.
        assertEquals(Color.WHITE, image(details).getPixel(0, 0));
        details.findViewById(ViewIds.invertButton).performClick();
        assertEquals(View.VISIBLE, details.findViewById(ViewIds.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(ViewIds.invertButton).getVisibility());
        // The inversion finishes asynchronously. The loop polls up to 200 times, 20 ms apart
        // (about 4 s), idling the looper each time, and stops once the progress bar is no longer
        // visible.
        for (int i = 0; i < 200 && details.findViewById(ViewIds.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertEquals(Color.BLACK, image(details).getPixel(0, 0));
        assertEquals(View.VISIBLE, details.findViewById(ViewIds.invertButton).getVisibility());

        shadowOf(details).clickMenuItem(ViewIds.actionShare);
        // Share starts a chooser. Its inner intent carries the PNG as a content URI, backed by a
        // file the test then finds in the cache directory.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/png", share.getType());
        assertEquals("content://com.dorvefen.qrcodescanner.fileprovider/images/shared_image.png", uri.toString());
        assertTrue(new File(details.getCacheDir(), "images/shared_image.png").exists());
    }
}
