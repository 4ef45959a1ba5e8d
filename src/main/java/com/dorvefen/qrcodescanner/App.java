/*
 * Holds the process-wide application object and keeps a static reference to it, so activities can
 * reach a shared scan result and a shared encode-options object that stays alive across screens.
 */
package com.dorvefen.qrcodescanner;

import android.app.Application;

import app.qr.ScanState;
import com.google.zxing.common.BitMatrix;

public class App extends Application {
    BitMatrix scanResult = null;
    ScanState encodeOptions = new ScanState();
    /**
     * Assigned only in onCreate, so getInstance returns null until the Application has been
     * created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public BitMatrix getScanResult() {
        return this.scanResult;
    }

    public ScanState getEncodeOptions() {
        return this.encodeOptions;
    }

    public void setScanResult(BitMatrix result) {
        this.scanResult = result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
