/*
 * Shows the details of a barcode passed in through the launching Intent: it encodes the "str"
 * extra as a QR or Aztec image, shows it, and fills the detail text views from the encoder result
 * or from the scan data held by App. The encode options and the last scanned matrix are read from
 * App.getInstance(), so they must be set before this activity starts. Clicking the legend switches
 * between a freshly generated code and an enlarged copy of the scanned matrix, tracked by the
 * inverted flag. Colour inversion runs on a single background thread and hands its bitmap back to
 * the main thread through mainHandler. Sharing writes whatever bitmap the image view currently
 * shows to the cache directory and sends it through a FileProvider URI.
 */
package com.dorvefen.qrcodescanner;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.qr.AnimIds;
import app.qr.LayoutIds;
import app.qr.ScanState;
import app.qr.TextIds;
import app.qr.ViewIds;

import aztec.AztecWriter;

import com.google.zxing.aztec.encoder.AztecCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

import com.google.zxing.qrcode.encoder.QRCode;

import qrwriter.QrCodeWriter;

import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QrDetailsActivity extends AppCompatActivity
{

    /**
     * Last bitmap set by generateQrCode or displayQrCode; colour inversion replaces only the image
     * view's bitmap and leaves this field as it was.
     */
    Bitmap qrBitmap;

    Button invertButton;
    ProgressBar progressBar;
    /**
     * One worker thread, so inversion jobs run one after another in submission order.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so background results can update views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tracks the legend toggle, not colour inversion: true means the image shows the enlarged
     * scanned matrix from displayQrCode, false means the generated code.
     */
    boolean inverted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.layoutList);

        // Runs before the button lookups below; the generation path never touches invertButton or
        // progressBar, so this order is allowed.
        generateQrCode(getIntent());

        this.invertButton = findViewById(ViewIds.invertButton);
        this.progressBar = findViewById(ViewIds.progressBar);

        // Goes through the static helper, which forwards to startInvertColors on this instance.
        this.invertButton.setOnClickListener(v -> {
            invokeInvertColors(QrDetailsActivity.this);
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the worker from accepting new jobs; a job already running still finishes and posts
        // its result.
        backgroundExecutor.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AnimIds.animFadeIn, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Shares the bitmap the image view holds at this moment, so an inverted image is shared
        // inverted; the cast assumes the view holds a BitmapDrawable, as setImageBitmap gives it.
        if (id == ViewIds.actionShare)
        {
            ImageView qrCodeImageView = findViewById(ViewIds.qrImage);
            Drawable drawable = qrCodeImageView.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Uri imageUri = saveBitmapForSharing(bitmap);
            if(imageUri != null)
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The receiving app can read the content URI only through this temporary grant.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, "Share image via"));
            }
            else
            {
                Toast.makeText(this, "Image sharing failed", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Uri saveBitmapForSharing(Bitmap bitmap)
    {
        // Each share writes to the same file name, so the previous shared image is overwritten.
        File imagePath = new File(getCacheDir(), "images");
        Uri uri = null;
        try
        {
            // The result is ignored; on later calls the folder already exists and mkdirs just
            // returns false.
            imagePath.mkdirs();
            File file = new File(imagePath, "shared_image.png");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file))
            {
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
            }
            // The authority string has to match a FileProvider declared for this app, or the call
            // throws instead of returning a URI.
            uri = FileProvider.getUriForFile(this, "com.dorvefen.qrcodescanner.fileprovider", file);
        }
        catch (IOException e)
        {
            Log.d("QR_CODE_SCANNER", "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return uri;
    }

    private void generateQrCode(Intent intent)
    {
        // Stored options from App drive the version, mask and mode; the error-correction level and
        // content come from the Intent extras instead.
        ScanState encodeOptions = App.getInstance().getEncodeOptions();

        // The modes decide the path. With more than one mode, the version, mask and mode values
        // below are reset, so the encoder picks them itself.
        Mode[] modes = encodeOptions.modes.toArray(new Mode[encodeOptions.modes.size()]);
        int versionNum = encodeOptions.version;
        int mask = encodeOptions.maskPattern;
        Mode mode = modes.length > 0 ? modes[0] : null;

        String errecc = intent.getStringExtra("errorCorrectionLevel");
        // Example: modes {BYTE} keeps the stored version, mask and BYTE; modes {NUMERIC, BYTE}
        // gives version 0, mask -1 and a null mode.
        if (modes.length > 1)
        {
            versionNum = 0;
            mask = -1;
            mode = null;
        }

        String str = intent.getStringExtra("str");
        String format = intent.getStringExtra("type");
        Boolean fromGenerate = intent.getBooleanExtra("fromGenerate", false);

        // A code opened from generation has no scanned matrix to compare with, so the legend that
        // switches to it is hidden.
        if(fromGenerate)
        {
            View qrLegend = findViewById(ViewIds.qrLegend);
            qrLegend.setVisibility(View.GONE);
        }

        // These hints are used only by the QR branch; Aztec builds its own map.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);

        if (!errecc.isEmpty())
        {
            hints.put(EncodeHintType.ERROR_CORRECTION, errecc);
        }

        // Version 0 leaves out the QR_VERSION hint, as happens whenever several modes were
        // recorded.
        if (versionNum != 0)
        {
            hints.put(EncodeHintType.QR_VERSION, versionNum);
        }

        BarcodeFormat zxWriterFmt = BarcodeUtils.toBarcodeFormat(format);
        // An unknown format name stops the activity with an unchecked exception.
        if (zxWriterFmt == null)
        {
            throw new RuntimeException("format is null");
        }

        BitMatrix bitMatrix = null;
        BarcodeEncoder basicWriter = new BarcodeEncoder();

        switch (zxWriterFmt)
        {
            case QR_CODE:
            {
                final int width = 1024;
                final int height = 1024;
                QrCodeWriter qrWriter = new QrCodeWriter();
                // Passes the mask and mode chosen above alongside the hints; a WriterException
                // comes back wrapped as a RuntimeException from encodeQr.
                QRCode internalQrCode = encodeQr(qrWriter, str, width, height, hints, mask, mode);
                // The detail views are filled only when the writer returns a code; otherwise
                // bitMatrix stays null.
                if (internalQrCode != null)
                {
                    final int borderSize = 2;
                    // Renders at 1024x1024 with a border of 2 passed to the writer.
                    bitMatrix = qrWriter.renderResult(internalQrCode, width, height, borderSize);

                    Version version = internalQrCode.getVersion();

                    int versionNumber = version.getVersionNumber();
                    Log.d("QR_CODE_SCANNER", "codewords: " + version.getTotalCodewords());
                    Log.d("QR_CODE_SCANNER", "dimesion for version: " + version.getDimensionForVersion());
                    final int dimension = BarcodeUtils.getDimensionForVersion(version.getVersionNumber());

                    TextView v = findViewById(ViewIds.versionText);
                    // Shown as "N (DxD)", with D taken from BarcodeUtils for the version the
                    // encoder actually used, which may differ from the requested one.
                    v.setText(String.format("%d (%dx%d)", versionNumber, dimension, dimension));

                    ErrorCorrectionLevel errorCorrLvl = internalQrCode.getECLevel();
                    v = findViewById(ViewIds.maskPatternText);

                    int maskPattern = internalQrCode.getMaskPattern();

                    v.setText(String.format("%s", String.valueOf(maskPattern)));

                    // Draws a small picture of the mask pattern the encoder applied.
                    Bitmap maskPatternImage = createVersionPreview(maskPattern);
                    ImageView maskPatternImageView = findViewById(ViewIds.maskPatternImage);
                    maskPatternImageView.setImageBitmap(maskPatternImage);

                    int amountOfRecovery = BarcodeUtils.getErrorCorrectionCapacity(errorCorrLvl);

                    v = findViewById(ViewIds.errorCorrectionText);
                    v.setText(String.format("Level %s (up to %d%% can be recovered)", errorCorrLvl.toString(), amountOfRecovery));

                    v = findViewById(ViewIds.modeText);
                    v.setText(String.format("%s Mode", internalQrCode.getMode().name()));

                    v = findViewById(ViewIds.warningCountText);
                    // The warning count shows the stored scan data, not this encoding.
                    v.setText(String.format("%d", encodeOptions.warningCount));
                }
                break;
            }
            case AZTEC:
                AztecWriter azwriter = new AztecWriter();
                {
                    final int width = 1024;
                    final int height = 1024;
                    Map<EncodeHintType, Object> aztecHints = new EnumMap<>(EncodeHintType.class);
                    // The Aztec branch ignores the Intent's error-correction level and the stored
                    // version and mask, and uses only this fixed hint.
                    aztecHints.put(EncodeHintType.ERROR_CORRECTION, 99);
                    AztecCode aztecCode = encodeAztec(azwriter, str, width, height, aztecHints);
                    bitMatrix = azwriter.renderResult(aztecCode, width, height);
                }
                break;
        }

        // Scan-only details are hidden for a generated code; displayQrCode shows them again for
        // QR.
        findViewById(ViewIds.scanDetailsGroup).setVisibility(View.GONE);

        // One bitmap path serves both formats, so bitMatrix comes from whichever branch ran.
        qrBitmap = basicWriter.createBitmap(bitMatrix);
        ImageView qrImage = findViewById(ViewIds.qrImage);
        qrImage.setImageBitmap(qrBitmap);

        TextView type = findViewById(ViewIds.typeText);
        String formatText = String.format("%s", format);
        type.setText(formatText);

        // Each regenerate from the legend passes through here again and replaces the listener with
        // a new one capturing the same Intent.
        if(!fromGenerate)
        {
            View qrLegend = findViewById(ViewIds.qrLegend);
            qrLegend.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Inverted means the scanned matrix is showing, so the click returns to the
                    // generated code and sets the hint tint; otherwise it shows the scanned matrix
                    // with the subtitle tint.
                    if (inverted)
                    {
                        regenerateQrCode(QrDetailsActivity.this, intent);
                        ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(TextIds.textHint)));
                        inverted = false;
                    }
                    else
                    {
                        redisplayQrCode(QrDetailsActivity.this, intent);
                        ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(TextIds.textSubtitle)));
                        inverted = true;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the view from the scan itself: the text fields come from the stored ScanState and
     * the image from the BitMatrix App kept, not from a new encoding.
     */
    private void displayQrCode(Intent intent)
    {
        ScanState encodeOptions = App.getInstance().getEncodeOptions();

        Mode[] modes = encodeOptions.modes.toArray(new Mode[encodeOptions.modes.size()]);
        // Joins the mode names with commas, for example "NUMERIC, BYTE", for the mixed-mode label.
        String modeNames = "";
        for (Mode mode : encodeOptions.modes)
        {
            if (!modeNames.isEmpty())
            {
                modeNames += ", ";
            }
            modeNames += mode.toString();
        }
        // The stored version is shown as is; with mixed modes it is not reset here as in
        // generateQrCode.
        int version = encodeOptions.version;
        int mask = encodeOptions.maskPattern;

        String errecc = intent.getStringExtra("errorCorrectionLevel");
        String str = intent.getStringExtra("str");
        String format = intent.getStringExtra("type");

        BarcodeFormat zxWriterFmt = BarcodeUtils.toBarcodeFormat(format);
        if (zxWriterFmt == null)
        {
            throw new RuntimeException("format is null");
        }

        switch (zxWriterFmt)
        {
            case QR_CODE:
                TextView v;
                final int dimension = BarcodeUtils.getDimensionForVersion(version);

                v = findViewById(ViewIds.versionText);
                v.setText(String.format("%d (%dx%d)", version, dimension, dimension));

                // valueOf needs an exact enum name such as "M"; any other string throws
                // IllegalArgumentException.
                ErrorCorrectionLevel errorCorrLvl = ErrorCorrectionLevel.valueOf(errecc);
                int amountOfRecovery = BarcodeUtils.getErrorCorrectionCapacity(errorCorrLvl);

                v = findViewById(ViewIds.errorCorrectionText);
                v.setText(String.format("Level %s (up to %d%% can be recovered)", errorCorrLvl.toString(), amountOfRecovery));

                v = findViewById(ViewIds.maskPatternText);
                v.setText(String.format("%s", String.valueOf(mask)));

                Bitmap maskPatternImage = createVersionPreview(mask);
                ImageView maskPatternImageView = findViewById(ViewIds.maskPatternImage);
                maskPatternImageView.setImageBitmap(maskPatternImage);

                if(modes.length > 1)
                {
                    v = findViewById(ViewIds.modeText);
                    v.setText(String.format("Mixed (%s)", modeNames));
                }
                else
                {
                    v = findViewById(ViewIds.modeText);
                    // modes[0] throws when no modes were recorded.
                    v.setText(String.format("%s Mode", modes[0].toString()));
                }

                // Makes visible the error and warning counts that generateQrCode hides.
                findViewById(ViewIds.scanDetailsGroup).setVisibility(View.VISIBLE);

                v = findViewById(ViewIds.errorCountText);
                v.setText(String.format("%d", encodeOptions.errorCount));

                v = findViewById(ViewIds.warningCountText);
                v.setText(String.format("%d", encodeOptions.warningCount));

            // QR_CODE falls through to here and stops, so other formats skip the text updates but
            // still get the image below.
            default:
                break;
        }

        // The scaling below always uses this stored matrix, whatever format the Intent names.
        BitMatrix result = App.getInstance().getScanResult();
        final int originalDimension = 1024;

        // grow the size until it is a multiple of the matrix width
        int dimension = originalDimension;
        // Example: a 25-wide matrix gives 1024 % 25 = 24, so the loop stops at 1025, where 1025 /
        // 25 = 41.
        while (dimension % result.getWidth() != 0)
        {
            dimension++;
        }

        // pixels added to the original size and pixels per matrix point
        final int pixelsTocenterizeImage = dimension - originalDimension;
        // Continuing the example, 1 pixel was added and each matrix point becomes 41 pixels wide.
        final int pixelsInOneImageBit = dimension / result.getWidth();

        Log.d("QR_CODE_SCANNER", "dimension: " + dimension);
        Log.d("QR_CODE_SCANNER", "pixelsToCenterizeImage: " + pixelsTocenterizeImage);
        Log.d("QR_CODE_SCANNER", "pixelsInOneImageBit: " + pixelsInOneImageBit);

        // recreate the BitMatrix with the new size
        dimension = dimension + pixelsInOneImageBit * 2; //add 2 more bits to center the original small QR
        // With 41 pixels per point the side becomes 1025 + 82 = 1107, leaving a 41-pixel empty
        // border on every side.
        BitMatrix newResult = new BitMatrix(dimension);

        // distribute points of original matrix to new matrix
        for (int i = 0; i < result.getWidth(); i++)
        {
            for (int j = 0; j < result.getWidth(); j++)
            {
                final boolean pointValue = result.get(i, j);
                // each point of the old matrix becomes a square of pixelsInOneImageBit x pixelsInOneImageBit
                // pixels in the new matrix, shifted by one such square to leave a border
                for (int newMatrixIndexI = 0; newMatrixIndexI < pixelsInOneImageBit; newMatrixIndexI++)
                {
                    for (int newMatrixIndexJ = 0; newMatrixIndexJ < pixelsInOneImageBit; newMatrixIndexJ++)
                    {
                        // Point 24 of the example covers pixels 24 * 41 + 41 = 1025 to 1065,
                        // leaving 1066 to 1106 blank for the far border.
                        final int newMatrixX = i * pixelsInOneImageBit + newMatrixIndexI + pixelsInOneImageBit;
                        final int newMatrixY = j * pixelsInOneImageBit + newMatrixIndexJ + pixelsInOneImageBit;

                        // New BitMatrix points start cleared, so only set points need writing.
                        if(pointValue)
                        {
                            newResult.set(newMatrixX, newMatrixY);
                        }
                    }
                }
            }
        }

        BarcodeEncoder basicWriter = new BarcodeEncoder();

        qrBitmap = basicWriter.createBitmap(newResult);
        ImageView qrImage = findViewById(ViewIds.qrImage);
        qrImage.setImageBitmap(qrBitmap);
    }

    /**
     * Static forwarders like this one let the click listeners call private instance methods
     * through an explicit instance.
     */
    static void invokeInvertColors(QrDetailsActivity instance)
    {
        instance.startInvertColors();
    }

    static void regenerateQrCode(QrDetailsActivity instance, Intent intent)
    {
        instance.generateQrCode(intent);
    }

    static void redisplayQrCode(QrDetailsActivity instance, Intent intent)
    {
        instance.displayQrCode(intent);
    }

    private void startInvertColors()
    {
        // Hiding and disabling the button while a job runs prevents a second inversion from being
        // started before the first finishes.
        this.invertButton.setEnabled(false);
        this.invertButton.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);

        ImageView imageView = findViewById(ViewIds.qrImage);
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable can be inverted; anything else restores the button at once without
        // starting work.
        if (drawable instanceof BitmapDrawable)
        {
            Bitmap original = ((BitmapDrawable) drawable).getBitmap();
            // The bitmap is read on the main thread and handed to the worker; the worker never
            // touches views directly.
            backgroundExecutor.execute(() -> invertInBackground(original, imageView));
        }
        else
        {
            this.invertButton.setEnabled(true);
            this.invertButton.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    private Bitmap invertBitmap(Bitmap original)
    {
        // Same size and config as the source, so the result can replace it in the image view.
        Bitmap inverted = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        for (int x = 0; x < original.getWidth(); x++)
        {
            for (int y = 0; y < original.getHeight(); y++)
            {
                int pixel = original.getPixel(x, y);
                int a = Color.alpha(pixel);
                // Each colour channel becomes 255 minus its value while alpha stays; for example
                // opaque black 0xFF000000 becomes opaque white 0xFFFFFFFF.
                int r = 255 - Color.red(pixel);
                int g = 255 - Color.green(pixel);
                int b = 255 - Color.blue(pixel);
                inverted.setPixel(x, y, Color.argb(a, r, g, b));
            }
        }
        return inverted;
    }

    private void onInvertFinished(ImageView imageView, Bitmap invertedBitmap)
    {
        // Runs on the main thread through mainHandler and undoes the button and progress changes
        // made by startInvertColors.
        imageView.setImageBitmap(invertedBitmap);
        this.invertButton.setEnabled(true);
        this.invertButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    private void invertInBackground(Bitmap original, ImageView imageView)
    {
        Bitmap inverted = invertBitmap(original);
        // The view update is posted because views may be changed only on the main thread.
        mainHandler.post(() -> onInvertFinished(imageView, inverted));
    }

    /**
     * Draws the mask pattern from BarcodeUtils as a 132-pixel square, whatever the pattern size.
     */
    Bitmap createVersionPreview(int maskPattern)
    {
        BarcodeEncoder basicWriter = new BarcodeEncoder();

        BitMatrix result = BarcodeUtils.createMaskPattern(maskPattern);

        // With integer division, a width that does not divide 132 leaves a blank strip on the
        // right and bottom, and a width over 132 gives 0 pixels per point and an empty image.
        final int dimension = 132;

        // pixels per matrix point
        final int pixelsInOneImageBit = dimension / result.getWidth();

        // recreate the BitMatrix with the new size
        BitMatrix newResult = new BitMatrix(dimension);

        // distribute points of original matrix to new matrix
        for (int i = 0; i < result.getWidth(); i++)
        {
            for (int j = 0; j < result.getWidth(); j++)
            {
                final boolean pointValue = result.get(i, j);
                // each point of the old matrix becomes a square of pixelsInOneImageBit x pixelsInOneImageBit
                // pixels in the new matrix, with rows and columns swapped
                for (int newMatrixIndexI = 0; newMatrixIndexI < pixelsInOneImageBit; newMatrixIndexI++)
                {
                    for (int newMatrixIndexJ = 0; newMatrixIndexJ < pixelsInOneImageBit; newMatrixIndexJ++)
                    {
                        // Rows and columns swap here; a 12-wide pattern, for example, would make
                        // each point an 11x11 block at column j and row i.
                        final int newMatrixX = j * pixelsInOneImageBit + newMatrixIndexI;
                        final int newMatrixY = i * pixelsInOneImageBit + newMatrixIndexJ;

                        if(pointValue)
                        {
                            newResult.set(newMatrixX, newMatrixY);
                        }
                    }
                }
            }
        }

        return basicWriter.createBitmap(newResult);
    }

    AztecCode encodeAztec(AztecWriter azwriter, String str, int width, int height, Map<EncodeHintType, Object> hints)
    {
        return azwriter.encode(str, BarcodeFormat.AZTEC, width, height, hints);
    }

    /**
     * Converts the checked WriterException to an unchecked one, so an encoding failure escapes
     * from onCreate or the legend click.
     */
    QRCode encodeQr(QrCodeWriter qrWriter, String str, int width, int height, Map<EncodeHintType, Object> hints, int maskPattern, Mode mode)
    {
        try
        {
            return qrWriter.encode(str, BarcodeFormat.QR_CODE, width, height, hints, maskPattern, mode);
        }
        catch (WriterException e)
        {
            throw new RuntimeException(e);
        }
    }
}
