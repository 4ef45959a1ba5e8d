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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.qr.DrawableIds;
import app.qr.LayoutIds;
import app.qr.ViewIds;

import m1.a_2;
import m1.b_2;

/**
 * Shows a decoded result with copy, open, search and share actions that depend on how the content
 * is classified.
 */
public class ScanResultActivity extends AppCompatActivity {

    LinearLayout copyContainer, openContainer, searchContainer, shareContainer;

    public final int defaultRequestCode = 0xFFFF;


    /**
     * Back always opens MainActivity and finishes this screen instead of returning to the scanner.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ScanResultActivity.this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutDetail);

        Intent intent = getIntent();
        // A missing resultCode defaults to RESULT_CANCELED.
        int resultCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
        b_2 result = a_2.i(resultCode, intent);
        copyContainer = findViewById(ViewIds.copyLayout);
        openContainer = findViewById(ViewIds.openLayout);
        searchContainer = findViewById(ViewIds.searchLayout);
        shareContainer = findViewById(ViewIds.shareLayout);

        String bitcoinAddress = result.b();
        // A null text is treated as a cancelled scan, and none of the result views or action
        // listeners are set up.
        if (bitcoinAddress == null) {
            Log.d("QR_CODE_SCANNER", "Cancelled scan");
            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
        } else {
            Log.d("QR_CODE_SCANNER", "Scanned");
            BarcodeFormat type = BarcodeFormat.valueOf(result.d());
            String imagePath = result.a();
            Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);

            TextView t = (TextView) findViewById(ViewIds.resultText);
            switch (type) {
                case QR_CODE:
                    Log.d("QR_CODE_SCANNER", "result.getFormatName: " + result.d());
                    Log.d("QR_CODE_SCANNER", "result.getErrorCorrectionLevel: " + result.c());
                    // Calls length directly on the raw bytes; the scanner only adds them when
                    // non-empty.
                    Log.d("QR_CODE_SCANNER", "result.getRawBytes: " + result.e().length + " bytes");

                    t.setText(result.b());
                    findViewById(ViewIds.detailsButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String str = result.b();
                            Intent qrIntent = new Intent(getApplicationContext(), QrDetailsActivity.class);
                            qrIntent.putExtra("errorCorrectionLevel", result.c());
                            qrIntent.putExtra("type", result.d());
                            qrIntent.putExtra("str", str);
                            startActivity(qrIntent);
                        }
                    });
                    break;
                default:
                    t.setText(result.b());
                    break;
            }

            ImageView iv = (ImageView) findViewById(ViewIds.imageView);
            TextView tip = (TextView) findViewById(ViewIds.typeText);
            String tipo = null;
            // Sets the type label, icon and which action buttons are visible.
            switch (BarcodeUtils.classifyContent(bitcoinAddress)){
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

            copyContainer.setOnClickListener(v -> copyToClipboard(result, v));
            openContainer.setOnClickListener(v -> openLink(result, v));
            searchContainer.setOnClickListener(v -> searchWeb(result, v));
            shareContainer.setOnClickListener(v -> shareText(result, v));

            ImageView imgView = (ImageView) findViewById(ViewIds.scannedImage);
            imgView.setImageBitmap(imageBitmap);
        }
    }

    private void copyToClipboard(b_2 result, View v){
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label text", result.b());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    private void openLink(b_2 result, View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.b()));
        startActivity(browserIntent);
    }

    private void searchWeb(b_2 result, View v){
        Intent intent;
        try {
            // The text is URL-encoded as UTF-8 before being appended after the query marker.
            Uri uri = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(result.b(), "UTF-8"));
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this, "UnsupportedEncodingException", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareText(b_2 result, View v){
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_TEXT, result.b());

        startActivity(Intent.createChooser(share, "Share using"));
    }

    /**
     * Bitcoin addresses have no open action; copy, search and share stay visible.
     */
    void showBitcoinLayout() {
        copyContainer.setVisibility(View.VISIBLE);
        openContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        shareContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Private keys hide both open and search, leaving copy and share.
     */
    void showPrivateKeyLayout() {
        copyContainer.setVisibility(View.VISIBLE);
        openContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        shareContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Weblinks show open and hide search.
     */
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
