/*
 * Lets the user frame a QR code inside a chosen image and decodes only the framed part. onCreate
 * loads the image from the intent's data URI and gives the crop overlay the image's on-screen
 * rectangle. Each overlay move, throttled, runs scanCropRegion. That method maps the frame to
 * bitmap pixels, crops, downscales, boosts contrast, binarizes and decodes. A successful decode
 * sets qrDetected, which decides whether the scan menu item is visible; choosing that item scans
 * again and forwards the result, with the processed crop saved to a cache file, to
 * ScanResultActivity.
 */
package com.dorvefen.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvefen.qrcodescanner.views.CropOverlayView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DecoderResultPointCallback;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.qr.AnimIds;
import app.qr.LayoutIds;
import app.qr.ViewIds;

public class ScanFromImageActivity extends AppCompatActivity {

    /**
     * Whether the last crop scan decoded a code; onCreateOptionsMenu and onPrepareOptionsMenu read
     * it to show or hide scanMenuItem.
     */
    private boolean qrDetected = false;
    /**
     * Null until onCreateOptionsMenu runs, which is why showResultMenu and hideResultMenu check it
     * before use.
     */
    private MenuItem scanMenuItem;
    /**
     * Full-size image decoded from the intent URI; stays null when there was no URI or decoding
     * failed, and scanCropRegion then returns at once.
     */
    private Bitmap sourceBitmap;
    private ImageView imageView;
    private TextView statusText;
    private CropOverlayView cropOverlay;

    /**
     * Maps each pixel to pure black or white by comparing the mean of red, green and blue with
     * threshold; alpha is ignored. For example (100, 150, 170) averages 140, which is not below
     * 128, so it becomes white. The per-pixel loop costs time in proportion to the pixel count,
     * which the 512 px downscale in scanCropRegion keeps small.
     */
    private Bitmap binarize(Bitmap bitmap, int threshold) {
        Bitmap binarized = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);

                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                // Convert to grayscale
                int gray = (r + g + b) / 3;

                // Apply threshold
                int newPixel = (gray < threshold) ? Color.BLACK : Color.WHITE;

                binarized.setPixel(x, y, newPixel);
            }
        }

        return binarized;
    }

    /**
     * Returns null when setup or both decode attempts fail, so callers only need a null check. The
     * first try uses the BinaryBitmap path; if it throws, the decoder built from the same hints
     * gets a second try.
     */
    private Result decodeQrCode(Bitmap bitmap) {
        Map<DecodeHintType, Object> hints = null;
        Decoder decoder = null;
        LuminanceSource source = null;
        Result rawResult = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // With the stride equal to width, getPixels fills the array row after row, the packed
            // ARGB layout RGBLuminanceSource takes.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            //get bit data from the image
            source = new RGBLuminanceSource(width, height, pixels);
            DefaultDecoderFactory decoderFactory = new DefaultDecoderFactory();

            hints = new HashMap<>();
            // TRY_HARDER trades speed for accuracy, and limiting the formats to QR_CODE keeps the
            // readers from trying other symbologies.
            hints.put(DecodeHintType.TRY_HARDER, true);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));

            DecoderResultPointCallback pointCallback = new DecoderResultPointCallback();
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);

            // Built inside the first try so that any setup failure returns null before a decode is
            // attempted.
            decoder = decoderFactory.createDecoder(hints);

        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // HybridBinarizer thresholds the luminance again; from scanCropRegion the input is
            // already black and white after binarize.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = new QRCodeReader().decode(binaryBitmap, hints);
        } catch (Exception e) {
            try {
                // The fallback decodes the inverted luminance, so a code drawn light on a dark
                // background can still be read; a failure here also ends in null.
                rawResult = decoder.decode(source.invert());
            } catch (Exception e2) {
                return null;
            }
        }

        return rawResult;
    }

    /**
     * Draws the bitmap through one colour matrix that first removes saturation and then stretches
     * each channel about mid-grey.
     */
    private Bitmap applyContrast(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        // grayscale
        cm.setSaturation(0);

        // contrast boost
        float contrast = 1.8f;
        // With contrast 1.8 the offset is (-0.9 + 0.5) * 255 = -102, so a channel value v becomes
        // 1.8v - 102: 128 stays about 128, 200 clips to 255 and 50 clips to 0.
        float translate = (-0.5f * contrast + 0.5f) * 255f;

        ColorMatrix contrastMatrix = new ColorMatrix(new float[] {
                contrast, 0, 0, 0, translate,
                0, contrast, 0, 0, translate,
                0, 0, contrast, 0, translate,
                0, 0, 0, 1, 0
        });

        // postConcat applies the contrast matrix after the grayscale one, so the stretch acts on
        // the grey value and not on each original channel.
        cm.postConcat(contrastMatrix);

        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return result;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a uniquely named file in the app cache
     * directory and returns its absolute path. Returns null when creating or writing the file
     * throws IOException; that case is only logged.
     */
    private String saveTempImage(Bitmap bitmap) {
        String imagePath = null;
        File file;
        FileOutputStream outStream;
        try {
            file = File.createTempFile("barcodeimage", ".jpg", getCacheDir());
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            imagePath = file.getAbsolutePath();
        } catch (IOException e) {
            Log.w("QRCodeScanner", "Unable to create temporary file and store bitmap!" + " " + e);
        }
        return imagePath;
    }

    /**
     * Finds where the drawable appears inside the view by applying the image matrix's scale and
     * translation to the drawable's intrinsic size. For a 2000x1500 image at scale 0.5 translated
     * by (0, 225) the result is (0, 225, 1000, 975). With no drawable it returns an empty
     * rectangle. Only the scale and translation entries are read.
     */
    public static RectF getImageDisplayRect(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return new RectF();

        RectF rect = new RectF();

        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();

        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();

        Matrix matrix = imageView.getImageMatrix();

        float[] values = new float[9];
        matrix.getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        rect.set(
                transX,
                transY,
                transX + imageWidth * scaleX,
                transY + imageHeight * scaleY
        );

        return rect;
    }

    /**
     * Clears the flag and hides the item directly, then invalidates the menu so
     * onPrepareOptionsMenu applies the same flag when the menu is rebuilt.
     */
    private void hideResultMenu() {
        qrDetected = false;
        if (scanMenuItem != null) {
            scanMenuItem.setVisible(false);
        }
        invalidateOptionsMenu();
    }

    /**
     * Passes the on-screen image rectangle to the overlay. It depends on the view's size and image
     * matrix, so it only gives a useful rectangle once the view has been laid out, which is why
     * onCreate posts it.
     */
    private void updateCropBounds() {
        RectF imageRect = getImageDisplayRect(imageView);
        cropOverlay.setImageBounds(imageRect);
    }

    /**
     * Limits the rectangle to the 0..width by 0..height area of the bitmap, since createBitmap
     * needs the crop region to lie inside its source; for a 1000-wide bitmap, left -20 becomes 0
     * and right 1050 becomes 1000.
     */
    private RectF clampRect(RectF rect, Bitmap bitmap) {
        float left   = Math.max(0, rect.left);
        float top    = Math.max(0, rect.top);
        float right  = Math.min(bitmap.getWidth(), rect.right);
        float bottom = Math.min(bitmap.getHeight(), rect.bottom);

        return new RectF(left, top, right, bottom);
    }

    /**
     * Reverses the display mapping. It assumes the bitmap is shown centred at the matrix scale,
     * derives the offsets from the view size, then subtracts them and divides by the scale.
     */
    private RectF mapToBitmapCoordinates(RectF viewRect, ImageView imageView, Bitmap bitmap) {
        // 1. Get matrix
        Matrix imageMatrix = imageView.getImageMatrix();

        float[] values = new float[9];
        imageMatrix.getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        // 2. Calculate image position in view (centered)
        float imageDisplayWidth = bitmap.getWidth() * scaleX;
        float imageDisplayHeight = bitmap.getHeight() * scaleY;

        // Example: a 1000x1200 view showing a 2000x1500 bitmap at scale 0.5 displays it at
        // 1000x750, so offsetX is 0 and offsetY is 225; a crop top of 300 view pixels then maps to
        // (300 - 225) / 0.5 = 150 bitmap pixels.
        float offsetX = (imageView.getWidth() - imageDisplayWidth) / 2f;
        float offsetY = (imageView.getHeight() - imageDisplayHeight) / 2f;

        // 3. Convert view → bitmap coordinates
        float left   = (viewRect.left   - offsetX) / scaleX;
        float top    = (viewRect.top    - offsetY) / scaleY;
        float right  = (viewRect.right  - offsetX) / scaleX;
        float bottom = (viewRect.bottom - offsetY) / scaleY;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Runs the whole crop-and-decode pipeline on the current overlay frame and updates the status
     * text and menu from the outcome. It starts ScanResultActivity only when showResultActivity is
     * true and a code was found.
     */
    private void scanCropRegion(boolean showResultActivity) {
        if (sourceBitmap == null) return;

        RectF cropRect = cropOverlay.getCropRect(); // in VIEW coords

        RectF bitmapRect = mapToBitmapCoordinates(
                cropRect,
                imageView,
                sourceBitmap
        );
        bitmapRect = clampRect(bitmapRect, sourceBitmap);

        // The casts truncate the fractional bounds to whole pixels.
        Bitmap crop = Bitmap.createBitmap(
                sourceBitmap,
                (int) bitmapRect.left,
                (int) bitmapRect.top,
                (int) bitmapRect.width(),
                (int) bitmapRect.height()
        );

        // Downscale large crops to at most 512 px on the longer side
        int targetSize = 512;
        int width = crop.getWidth();
        int height = crop.getHeight();
        // Example: a 1024x768 crop gives 512 / 1024 = 0.5 and is scaled to 512x384; a 300x200 crop
        // gives more than 1, which is clamped to 1.0, so it is left as it is and crops are never
        // enlarged.
        float scale =
                Math.min(
                    1.0f,
                    (float) targetSize / Math.max(width, height)
                );

        if (scale < 1.0f) {
            crop = Bitmap.createScaledBitmap(
                    crop,
                    (int) (width * scale),
                    (int) (height * scale),
                    true
            );
        }

        // Contrast first, then a fixed threshold of 128; after applyContrast all channels are
        // equal, so binarize compares the grey value itself.
        crop = applyContrast(crop);
        crop = binarize(crop, 128);

        Result result = decodeQrCode(crop);

        if (result != null) {
            showResultMenu();
            statusText.setText("Adjust the markers until the QR code is detected. (QR Code detected)");
        } else {
            hideResultMenu();
            statusText.setText("Adjust the markers until the QR code is detected.");
        }

        if (showResultActivity && result != null) {
            final Intent intent = new Intent(ScanFromImageActivity.this, ScanResultActivity.class);

            // Extras are gathered on a separate intent and copied over with putExtras; the keys
            // are the ones IntentIntegrator.parseActivityResult reads back in ScanResultActivity.
            final Intent scannerIntent = new Intent();

            scannerIntent.putExtra("SCAN_RESULT", result.getText());
            scannerIntent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());

            byte[] rawBytes = result.getRawBytes();
            if (rawBytes != null && rawBytes.length > 0) {
                scannerIntent.putExtra("SCAN_RESULT_BYTES", rawBytes);
            }

            Map<ResultMetadataType,Object> metadata = result.getResultMetadata();
            if (metadata != null) {
                if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                    scannerIntent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString());
                }

                Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                if (orientation != null) {
                    scannerIntent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                }

                String ecLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                if (ecLevel != null) {
                    scannerIntent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
                }

                @SuppressWarnings("unchecked")
                Iterable<byte[]> byteSegments = (Iterable<byte[]>) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                if (byteSegments != null) {
                    // Each segment gets its own numbered key (_0, _1 and so on), since one extra
                    // holds one array.
                    int i = 0;
                    for (byte[] byteSegment : byteSegments) {
                        scannerIntent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, byteSegment);
                        i++;
                    }
                }
            }

            // The file holds the processed crop (downscaled, contrasted, binarized), not the
            // original image, and the path is null if saving failed; ScanResultActivity loads this
            // file and decodes it again.
            intent.putExtra("SCAN_RESULT_IMAGE_PATH", saveTempImage(crop));
            intent.putExtras(scannerIntent);
            // parseActivityResult fills in the contents only when this equals RESULT_OK.
            intent.putExtra("resultCode", Activity.RESULT_OK);
            startActivity(intent);
        }
    }

    private void showResultMenu() {
        qrDetected = true;
        if (scanMenuItem != null) {
            scanMenuItem.setVisible(true);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutRow);

        imageView = findViewById(ViewIds.imageView);
        statusText = findViewById(ViewIds.statusText);
        cropOverlay = findViewById(ViewIds.cropOverlay);

        // The image comes from the intent's data URI; without one, neither an image nor an error
        // message is shown.
        Uri imageUri = getIntent().getData();
        if (imageUri != null) {
            try (InputStream is = getContentResolver().openInputStream(imageUri)) {
                // decodeStream gives null for data it cannot decode, which leaves sourceBitmap
                // null and triggers the message below.
                sourceBitmap = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(sourceBitmap);
                // Deferred with post so the bounds are computed after the view can be sized, not
                // during onCreate while its size and image matrix are not yet set.
                imageView.post(() -> {
                    updateCropBounds();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sourceBitmap == null) {
                statusText.setText("The image could not be opened.");
            }
        }

        cropOverlay.setOnCropChangeListener(new CropOverlayView.CropChangeListener() {
            // Time of the last scan, kept by this listener. A change that arrives within 500 ms of
            // that scan is dropped, not queued, so a final position is scanned only if it lands
            // after the window.
            private long lastScanTime = 0;

            @Override
            public void onCropChanged(RectF cropRect) {
                long now = System.currentTimeMillis();
                // throttle scanning
                if (now - lastScanTime > 500) {
                    lastScanTime = now;
                    // Overlay moves only refresh the status and menu; forwarding the result
                    // happens from the menu item.
                    scanCropRegion(false);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AnimIds.animFadeOut, menu);
        // The item is kept so later detections can toggle it, and its first visibility follows
        // qrDetected.
        scanMenuItem = menu.findItem(ViewIds.actionScan);
        scanMenuItem.setVisible(qrDetected);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == ViewIds.actionScan) {
            // Scans again instead of reusing an earlier result, so the forwarded data matches the
            // current frame; if that scan fails, only the status and menu change.
            scanCropRegion(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-applies qrDetected each time the menu is prepared, which invalidateOptionsMenu
        // causes.
        if (scanMenuItem != null) {
            scanMenuItem.setVisible(qrDetected);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
