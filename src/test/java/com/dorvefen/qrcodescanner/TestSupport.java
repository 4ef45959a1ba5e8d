package com.dorvefen.qrcodescanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * What the tests share: the camera stand-in and the start of the app as its host starts it.
 */
class TestSupport {

    /** Grants CAMERA, adds a back camera, starts MainActivity and returns the intent it starts. */
    static Intent launchScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    static TabbedScanning startScanner(Intent intent) {
        return Robolectric.buildActivity(TabbedScanning.class, intent).setup().get();
    }
}
