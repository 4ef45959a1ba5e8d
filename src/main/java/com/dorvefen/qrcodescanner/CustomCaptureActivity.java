/*
 * Hosts a barcode scanner view and hands every lifecycle, key and permission callback to a
 * CaptureManager, which runs the camera and decoding. The manager is built in onCreate and must
 * exist before any other callback reaches it.
 */
package com.dorvefen.qrcodescanner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.client.android.R;

public class CustomCaptureActivity extends Activity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ASD", "CustomCaptureActivity.onCreate");
        setContentView(R.layout.zxing_capture);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        // The manager is tied to this activity and its scanner view; the later callbacks all go
        // through this one instance.
        capture = new CaptureManager(this, barcodeView);
        // Options are read from the launching intent and any saved state before decode starts, so
        // the scan uses those settings.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // capture is always set in onCreate, so it is non-null here.
        capture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key event first; the default activity handling runs only when
        // the view does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed on so the manager learns the result of any permission request it made.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        Log.d("ASD", "CustomCaptureActivity.onResume");
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }
}
