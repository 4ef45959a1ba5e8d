/*
 * Starts the scanner as soon as the activity is created. Whatever the scan returns, including a
 * cancel, is then forwarded with its result code to the result screen, and this activity finishes.
 */
package com.dorvefen.qrcodescanner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * The launcher: starts the scanner for a result and hands every result, a cancelled one too, to
 * ScanResultActivity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntentIntegrator(this).setCaptureActivity(TabbedScanning.class).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent(this, ScanResultActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        // The result code goes in as an extra so that the result screen can tell a cancel from a
        // hit. It is put after the copied extras, so it replaces any extra of the same name.
        intent.putExtra("resultCode", resultCode);
        startActivity(intent);
        finish();
    }
}
