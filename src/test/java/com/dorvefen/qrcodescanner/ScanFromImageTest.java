/*
 * Robolectric tests of the crop screen in ScanFromImageActivity. Each test writes a 400 px PNG,
 * with or without a QR code, and opens the activity on it. openAndDrag moves the top-left marker
 * of the CropOverlayView and idles the looper before any assertion. The tests then check the
 * marker limits, the status text, the visibility of the scan menu item and the result intent.
 */
package com.dorvefen.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import app.qr.ViewIds;
import com.dorvefen.qrcodescanner.views.CropOverlayView;

@RunWith(RobolectricTestRunner.class)
public class ScanFromImageTest {

    /** Writes a PNG of 400 x 400 pixels holding the text as a QR code, or no code for null. */
    static Uri image(String text, boolean lightOnDark) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // BitMatrix(400) is an empty square, so that image holds no code. QRCodeWriter scales the
        // code, quiet zone included, to fill 400 × 400.
        BitMatrix code = text == null ? new BitMatrix(400) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // The != flips the colours when lightOnDark is set: set modules become white and
                // the background black.
                bitmap.setPixel(x, y, code.get(x, y) != lightOnDark ? Color.BLACK : Color.WHITE);
            }
        }
        return Uri.fromFile(TestSupport.savePng(bitmap));
    }

    /** Opens the image, then drags the top-left marker a little inwards. */
    static ScanFromImageActivity openAndDrag(Uri image) {
        ScanFromImageActivity activity = Robolectric.buildActivity(ScanFromImageActivity.class,
                new Intent().setData(image)).setup().get();
        // One simulated second on the main looper lets the image load and the overlay get its
        // bounds before the crop is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CropOverlayView overlay = activity.findViewById(ViewIds.cropOverlay);
        RectF crop = overlay.getCropRect();
        // A point 2 px inside the corner is well within the overlay's touch radius. The drag moves
        // the left edge 4 px inward, which the next line checks.
        assertTrue(drag(overlay, crop.left + 2, crop.top + 2, crop.left + 6, crop.top + 6));
        assertEquals(crop.left + 6, overlay.getCropRect().left, 0.01);
        TestSupport.idle();
        return activity;
    }

    /** Drags from one point to another; true where the overlay took the touch. */
    static boolean drag(View overlay, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Only the DOWN event's return value is kept, because the overlay accepts or declines the
        // whole gesture there.
        boolean taken = overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        return taken;
    }

    @Test
    public void theMarkersStayWithinTheImageAndApart() throws Exception {
        ScanFromImageActivity activity = openAndDrag(image("bounds", false));
        CropOverlayView overlay = activity.findViewById(ViewIds.cropOverlay);
        // The crop's right and bottom still lie on the image's edges.
        RectF crop = overlay.getCropRect();
        // The centre of a full-size crop is far from every marker, so the overlay declines the
        // touch.
        assertFalse(drag(overlay, crop.centerX(), crop.centerY(), 0, 0));
        // A drag of the bottom-right corner beyond the image is clamped back to the image edge, so
        // the crop stays as it was.
        drag(overlay, crop.right, crop.bottom, crop.right + 100, crop.bottom + 100);
        assertEquals(crop, overlay.getCropRect());
        // Dragging the top-left corner onto the bottom-right one stops at the minimum size,
        // leaving a 48 px square in the bottom-right corner.
        drag(overlay, crop.left, crop.top, crop.right, crop.bottom);
        assertEquals(new RectF(crop.right - 48, crop.bottom - 48, crop.right, crop.bottom), overlay.getCropRect());
    }

    @Test
    public void aFoundCodeShowsTheScanItemThatOpensTheResult() throws Exception {
        ScanFromImageActivity activity = openAndDrag(image("picked text", false));
        assertTrue(((TextView) activity.findViewById(ViewIds.statusText)).getText().toString().endsWith("(QR Code detected)"));
        assertTrue(TestSupport.actionBarMenu(activity.getWindow().getDecorView()).findItem(ViewIds.actionScan).isVisible());

        shadowOf(activity).clickMenuItem(ViewIds.actionScan);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        // The result carries the same extra names and result code the camera path sends, so
        // ScanResultActivity gets a picked image like any other scan. L is ZXing's default level
        // for QRCodeWriter.
        assertEquals("picked text", result.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
        assertNotNull(result.getByteArrayExtra("SCAN_RESULT_BYTES"));
        assertEquals("L", result.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL"));
        assertEquals(Activity.RESULT_OK, result.getIntExtra("resultCode", 0));
        assertTrue(new File(result.getStringExtra("SCAN_RESULT_IMAGE_PATH")).exists());
    }

    @Test
    public void aLightOnDarkCodeIsFoundToo() throws Exception {
        // An inverted code is still detected.
        ScanFromImageActivity activity = openAndDrag(image("inverted", true));
        assertTrue(TestSupport.actionBarMenu(activity.getWindow().getDecorView()).findItem(ViewIds.actionScan).isVisible());
    }

    @Test
    public void anImageWithoutACodeKeepsTheItemHidden() throws Exception {
        ScanFromImageActivity activity = openAndDrag(image(null, false));
        // Without a code, the status keeps asking for adjustment and the scan item stays hidden.
        assertEquals("Adjust the markers until the QR code is detected.", ((TextView) activity.findViewById(ViewIds.statusText)).getText().toString());
        assertFalse(TestSupport.actionBarMenu(activity.getWindow().getDecorView()).findItem(ViewIds.actionScan).isVisible());
    }
}
