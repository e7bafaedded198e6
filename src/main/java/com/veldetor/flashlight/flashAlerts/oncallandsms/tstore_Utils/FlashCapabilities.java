/*
 * Checks whether the device can use the flashlight: a granted camera permission, a camera flash
 * feature, and an SDK level that decides between the camera2 and legacy controllers.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * File Name	: FlashCapabilities
 */

class FlashCapabilities {

    boolean hasCameraPermission(Context context) {
        int permission = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    static boolean isCamera2Supported() {
        // True only from SDK 24 upward; at SDK 23 and below TorchManager falls back to the legacy
        // Camera controller.
        return Build.VERSION.SDK_INT > 23;
    }

}
