/*
 * Robolectric tests of ScanResultActivity and of the QrDetailsActivity opened from it. open builds
 * the intent a QR scan would deliver, optionally with a PNG of a qrcodegen QrCode, and
 * detailsOfScan goes on through the details button. text and shown are read helpers that
 * GenerateTest uses as well. The tests cover the type name and actions for each kind of content,
 * what copy, open, search and share pass on, and the version, mask, level and mode read back from
 * the scanned image.
 */
package com.dorvefen.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.nayuki.qrcodegen.QrCode;
import io.nayuki.qrcodegen.QrSegment;

import org.bitcoinj.core.Base58;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.qr.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    /** Opens the result screen as a scan of the text, with the code's image where one is given. */
    static ScanResultActivity open(String text, String level, QrCode code) throws Exception {
        // The extras use the names and result code the scanner path delivers.
        Intent intent = new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE")
                .putExtra("SCAN_RESULT_BYTES", new byte[] {1}).putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", level)
                .putExtra("resultCode", Activity.RESULT_OK);
        if (code != null) {
            // Each module becomes an 8 × 8 block inside a 4-module border. getModule returns false
            // outside the symbol, so the border is drawn white. A 29-module code gives (29 + 8) ×
            // 8 = 296 px.
            int scale = 8, size = (code.size + 8) * scale;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    bitmap.setPixel(x, y, code.getModule(x / scale - 4, y / scale - 4) ? Color.BLACK : Color.WHITE);
                }
            }
            intent.putExtra("SCAN_RESULT_IMAGE_PATH", TestSupport.savePng(bitmap).getPath());
        }
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachKindShowsItsNameAndActions() throws Exception {
        // A 32-byte key, and a copy with a 33rd byte of 1. Under prefix 128 these two should be
        // named as compressed and uncompressed private keys.
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        byte[] compressedKey = Arrays.copyOf(key, 33);
        compressedKey[32] = 1;
        String[][] cases = {
                {"just some words", "Text", "search"},
                {"https://example.com/page", "Weblink", "open"},
                {Base58.encodeChecked(0, new byte[20]), "Bitcoin address", "search"},
                {Base58.encodeChecked(128, compressedKey), "Bitcoin WIF private key (compressed)", ""},
                {Base58.encodeChecked(128, key), "Bitcoin WIF private key (uncompressed)", ""},
        };
        // Every kind must show copy and share. Open appears only where the third column says open,
        // and search only where it says search; an empty column means neither.
        for (String[] kind : cases) {
            ScanResultActivity activity = open(kind[0], "L", null);
            assertEquals(kind[0], text(activity, ViewIds.resultText));
            assertEquals(kind[0], kind[1], text(activity, ViewIds.typeText));
            assertTrue(((ImageView) activity.findViewById(ViewIds.imageView)).getDrawable() != null);
            assertTrue(shown(activity, ViewIds.copyLayout) && shown(activity, ViewIds.shareLayout));
            // The content is the failure message, so a broken case can be found.
            assertEquals(kind[0], kind[2].equals("open"), shown(activity, ViewIds.openLayout));
            assertEquals(kind[0], kind[2].equals("search"), shown(activity, ViewIds.searchLayout));
        }
    }

    @Test
    public void copyOpenSearchAndShareHandOnTheText() throws Exception {
        ScanResultActivity activity = open("https://example.com/a b", "L", null);
        activity.findViewById(ViewIds.copyLayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/a b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(ViewIds.openLayout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/a b", open.getDataString());

        activity.findViewById(ViewIds.searchLayout).performClick();
        // Search URL-encodes the whole text as the query: the space becomes + and the colons and
        // slashes are percent-escaped.
        assertEquals("http://www.google.com/#q=https%3A%2F%2Fexample.com%2Fa+b", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(ViewIds.shareLayout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/a b", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        activity.onBackPressed();
        // Back starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the details of the scanned code from its result screen. */
    static QrDetailsActivity detailsOfScan(String text, String level, QrCode code) throws Exception {
        ScanResultActivity result = open(text, level, code);
        result.findViewById(ViewIds.detailsButton).performClick();
        return Robolectric.buildActivity(QrDetailsActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailsShowTheScannedVersionMaskLevelAndMode() throws Exception {
        List<QrSegment> segments = QrSegment.makeSegments("HELLO WORLD 42");
        // Version is fixed at 3, with minimum and maximum both 3 (17 + 4 × 3 = 29 modules), mask
        // 5, and the level not raised.
        QrCode code = QrCode.encodeSegments(segments, QrCode.Ecc.QUARTILE, 3, 3, 5, false);
        QrDetailsActivity details = detailsOfScan("HELLO WORLD 42", "Q", code);
        // The legend toggles the scan-details group: hidden at first, shown after one tap, hidden
        // after two. The decoded fields stay the same throughout.
        for (int tap = 0; tap < 3; tap++) {
            assertEquals("3 (29x29)", text(details, ViewIds.versionText));
            assertEquals("5", text(details, ViewIds.maskPatternText));
            assertEquals("Level Q (up to 25% can be recovered)", text(details, ViewIds.errorCorrectionText));
            assertEquals("ALPHANUMERIC Mode", text(details, ViewIds.modeText));
            assertEquals(tap == 1, shown(details, ViewIds.scanDetailsGroup));
            details.findViewById(ViewIds.qrLegend).performClick();
        }
        assertEquals("0", text(details, ViewIds.errorCountText));
        // The scanned matrix, 36 pixels a module with one module of border: a finder's corner is dark.
        Bitmap drawn = GenerateTest.image(details);
        // 31 = 29 modules + 1 border module on each side, at 36 px each. So (36, 36) is the first
        // pixel of the top-left finder and must be dark, while (35, 35) is still border.
        assertEquals(31 * 36, drawn.getWidth());
        assertEquals(Color.BLACK, drawn.getPixel(36, 36));
        assertEquals(Color.WHITE, drawn.getPixel(35, 35));
    }

    @Test
    public void aCodeWithTwoModesShowsMixed() throws Exception {
        // A numeric segment followed by a byte segment, so two modes appear in one code.
        List<QrSegment> segments = Arrays.asList(QrSegment.makeNumeric("0123456789"), QrSegment.makeBytes("abc".getBytes("UTF-8")));
        QrCode code = QrCode.encodeSegments(segments, QrCode.Ecc.MEDIUM);
        QrDetailsActivity details = detailsOfScan("0123456789abc", "M", code);
        details.findViewById(ViewIds.qrLegend).performClick();
        String mode = text(details, ViewIds.modeText);
        assertTrue(mode, mode.startsWith("Mixed (") && mode.contains("NUMERIC") && mode.contains("BYTE"));
    }
}
