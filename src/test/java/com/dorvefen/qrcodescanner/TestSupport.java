package com.dorvefen.qrcodescanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the tests share: the camera stand-in and the app's start as its host starts it.
 */
class TestSupport {

    /** Grants CAMERA, adds a back camera and starts MainActivity, the launcher. */
    static MainActivity launch() {
        // Robolectric denies permissions until they are granted, and the scanner needs CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing so that the scanner finds a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the scanner with the intent that MainActivity started it with. */
    static TabbedScanning startScanner(MainActivity main) {
        // peek leaves the request queued so returnResult can still take it. Throws
        // NullPointerException where MainActivity started nothing for a result.
        return Robolectric.buildActivity(TabbedScanning.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the activity's result back to MainActivity and returns what MainActivity starts. */
    static Intent returnResult(MainActivity main, Activity scanner) {
        // Taking the request removes it, so each request is answered once. Its intent tells
        // Robolectric which request code the result belongs to.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    /** The menu that the activity's action bar shows, or null where none is found below view. */
    static Menu actionBarMenu(View view) {
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        // The instanceof test stops the search at leaf views. The search is depth-first, so the
        // first ActionMenuView found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    /** Writes the bitmap as a PNG into the app's cache and returns the file. */
    static File savePng(Bitmap bitmap) throws IOException {
        // createTempFile picks a new name on each call, so earlier images are never overwritten.
        File file = File.createTempFile("image", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        // Runs every task now queued on the main looper, so posted work such as fragment
        // transactions finishes before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
