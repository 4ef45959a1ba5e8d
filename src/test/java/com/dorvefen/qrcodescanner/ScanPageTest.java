/*
 * Robolectric tests of the scanner page in TabbedScanning. They cover a synthetic camera frame
 * decoded end to end, a cancelled scan, the saved scan type, torch and camera flip, picking an
 * image, and the camera across tab and lifecycle changes. A final test runs CustomCaptureActivity
 * through its lifecycle. ShadowYuvImage is installed for the whole class, so any camera frame
 * compressed to JPEG during a test goes through it.
 */
package com.dorvefen.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.qr.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanPageTest.ShadowYuvImage.class)
public class ScanPageTest {

    /** Robolectric has no JPEG encoder for camera frames: this one writes their luminance. */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        /**
         * Robolectric injects the YuvImage this shadow stands behind, so its data and width can be
         * read.
         */
        @RealObject YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // Reads only the Y plane, which comes first in the buffer at one byte per
                    // pixel; the colour planes are ignored and the image comes out grey. & 0xff
                    // turns the signed byte into 0..255. The offset counts whole rows of the full
                    // width, then the column, so any sub-rectangle can be cut.
                    int luminance = image.getYuvData()[(rect.top + y) * image.getWidth() + rect.left + x] & 0xff;
                    bitmap.setPixel(x, y, Color.rgb(luminance, luminance, luminance));
                }
            }
            // The bitmap is compressed at the requested quality, so the caller still receives a
            // real JPEG stream.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    @Test
    public void aCameraFrameWithACodeReachesTheResultScreen() throws Exception {
        // Supplies empty media info for any source, so a MediaPlayer given a data source during
        // the scan can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = TestSupport.launch();
        TabbedScanning scanner = TestSupport.startScanner(main);
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(ViewIds.barcodeScanner)).getBarcodeView();
        TextureView texture = (TextureView) view.getChildAt(0);
        // A surface is set on the texture view and its listener is told by hand, since no real
        // surface appears in this environment. That lets the BarcodeView open the camera.
        SurfaceTexture surface = new SurfaceTexture(false);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        // getCameraManager is not public, so it is reached by reflection to get hold of the camera
        // whose preview callback is fired below.
        Method getCameraManager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        getCameraManager.setAccessible(true);
        // Waits up to 100 × 20 ms for the preview to start before asking for the camera manager.
        for (int i = 0; i < 100 && !view.isPreviewActive(); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        CameraManager camera = (CameraManager) getCameraManager.invoke(view.getCameraInstance());

        int width = camera.getPreviewSize().width, height = camera.getPreviewSize().height;
        // The code is a square half the preview height on a side, centred in the frame. The buffer
        // is sized for a YUV 4:2:0 frame: width × height luminance bytes followed by half as many
        // chroma bytes. All bytes start at 128, which leaves the chroma neutral.
        BitMatrix code = new QRCodeWriter().encode("hello camera", BarcodeFormat.QR_CODE, height / 2, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The code is centred: with a 640 × 480 preview it would be 240 px on a side and
                // begin at x = 200, y = 120.
                int codeX = x - (width - code.getWidth()) / 2, codeY = y - (height - code.getHeight()) / 2;
                boolean dark = codeX >= 0 && codeY >= 0 && codeX < code.getWidth() && codeY < code.getHeight() && code.get(codeX, codeY);
                // Only the luminance plane is written: 0 on dark modules, 255 everywhere else.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The same frame is fed up to 100 times, 20 ms apart, until the scanner finishes after a
        // decode.
        for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(camera.getCamera()).invokePreviewCallback(frame);
            TestSupport.idle();
        }

        // The scanner's result is handed back to the launcher, which forwards it with its result
        // code to ScanResultActivity.
        Intent result = TestSupport.returnResult(main, scanner);
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("hello camera", result.getStringExtra("SCAN_RESULT"));
        assertEquals(Activity.RESULT_OK, result.getIntExtra("resultCode", 0));
        assertTrue(new java.io.File(result.getStringExtra("SCAN_RESULT_IMAGE_PATH")).exists());
    }

    @Test
    public void aCancelledScanShowsCancelled() {
        MainActivity main = TestSupport.launch();
        TabbedScanning scanner = TestSupport.startScanner(main);
        scanner.setResult(Activity.RESULT_CANCELED);
        Intent result = TestSupport.returnResult(main, scanner);
        assertEquals(Activity.RESULT_CANCELED, result.getIntExtra("resultCode", -1));
        // Building the result screen from a RESULT_CANCELED intent shows the toast.
        Robolectric.buildActivity(ScanResultActivity.class, result).setup();
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScanTypeIsSavedRestoredAndSetsTheFormats() {
        MainActivity main = TestSupport.launch();
        TabbedScanning scanner = TestSupport.startScanner(main);
        Spinner spinner = scanner.findViewById(ViewIds.scanTypeSpinner);
        // Before any choice, only QR codes are requested.
        assertEquals("QR_CODE", scanner.getIntent().getStringExtra("SCAN_FORMATS"));
        // Position 1 is saved under selectedSpinnerItem and widens SCAN_FORMATS to a list starting
        // with AZTEC,CODABAR.
        spinner.setSelection(1);
        TestSupport.idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(scanner).getInt("selectedSpinnerItem", 0));
        assertTrue(scanner.getIntent().getStringExtra("SCAN_FORMATS").startsWith("AZTEC,CODABAR"));

        // A second scanner from the same launcher reads the saved position back and sets the
        // formats from it.
        TabbedScanning again = TestSupport.startScanner(main);
        TestSupport.idle();
        assertEquals(1, ((Spinner) again.findViewById(ViewIds.scanTypeSpinner)).getSelectedItemPosition());
        assertTrue(again.getIntent().getStringExtra("SCAN_FORMATS").startsWith("AZTEC,CODABAR"));
    }

    @Test
    public void lightTogglesTheTorchAndFlipSwitchesTheCamera() {
        TabbedScanning scanner = TestSupport.startScanner(TestSupport.launch());
        DecoratedBarcodeView barcodeView = scanner.findViewById(ViewIds.barcodeScanner);
        List<Boolean> torch = new ArrayList<>();
        // The listener records each torch change in order, so the two clicks below must give on,
        // then off.
        barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torch.add(true);
            }

            @Override
            public void onTorchOff() {
                torch.add(false);
            }
        });
        scanner.findViewById(ViewIds.torchButton).performClick();
        scanner.findViewById(ViewIds.torchButton).performClick();
        assertEquals(Arrays.asList(true, false), torch);

        // Flip switches to camera 1, both in the intent extra and in the camera settings actually
        // requested.
        scanner.findViewById(ViewIds.flipButton).performClick();
        assertEquals(1, scanner.getIntent().getIntExtra("SCAN_CAMERA_ID", 0));
        assertEquals(1, barcodeView.getBarcodeView().getCameraSettings().getRequestedCameraId());
    }

    @Test
    public void scanImageOpensThePickedImageAndACancelledPickNothing() {
        TabbedScanning scanner = TestSupport.startScanner(TestSupport.launch());
        scanner.findViewById(ViewIds.scanImageButton).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).clearNextStartedActivities();
        // A cancelled pick starts nothing.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(scanner).getNextStartedActivity());

        scanner.findViewById(ViewIds.scanImageButton).performClick();
        pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).clearNextStartedActivities();
        // The URI is never opened here; the test checks only that it becomes the data of the
        // opened activity.
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanFromImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(image, opened.getData());
    }

    @Test
    public void theCameraStaysOffOnTheCreateTabWhenTheAppComesBack() {
        MainActivity main = TestSupport.launch();
        // The controller is kept so the test can drive the lifecycle afterwards.
        ActivityController<TabbedScanning> controller = Robolectric.buildActivity(TabbedScanning.class,
                shadowOf(main).peekNextStartedActivityForResult().intent).setup();
        BarcodeView view = ((DecoratedBarcodeView) controller.get().findViewById(ViewIds.barcodeScanner)).getBarcodeView();
        assertNotNull(view.getCameraInstance());
        // Index 1 is the Create tab. Leaving the Scan tab releases the camera instance.
        controller.get().getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.idle();
        // A full stop and restart while on Create must not reopen the camera. Returning to tab 0
        // opens it again.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        assertNull(view.getCameraInstance());
        controller.get().getSupportActionBar().setSelectedNavigationItem(0);
        TestSupport.idle();
        assertNotNull(view.getCameraInstance());
    }

    @Test
    public void customCaptureActivityRunsThroughItsLifecycle() {
        TestSupport.launch();
        // IntentIntegrator only builds the scan intent here, against a throwaway activity. That
        // intent then starts CustomCaptureActivity, which is run from setup to destroy.
        Intent intent = new IntentIntegrator(Robolectric.buildActivity(Activity.class).get())
                .setCaptureActivity(CustomCaptureActivity.class).createScanIntent();
        CustomCaptureActivity capture = Robolectric.buildActivity(CustomCaptureActivity.class, intent)
                .setup().pause().stop().destroy().get();
        assertTrue(capture.isDestroyed());
    }
}
