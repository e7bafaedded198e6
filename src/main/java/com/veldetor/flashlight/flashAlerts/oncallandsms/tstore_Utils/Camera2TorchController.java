/*
 * Switches the flashlight through the camera2 CameraManager torch API, used by TorchManager on
 * devices with SDK above 23. The constructor picks the first camera id in the system list; if the
 * lookup fails the id stays null. turnOn and turnOff pass that id to setTorchMode and print any
 * exception instead of throwing it.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * File Name	: Camera2TorchController
 */

class Camera2TorchController implements TorchController {

    private String cameraId;
    private final CameraManager cameraManager;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    Camera2TorchController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
            try {
                // Index 0 is simply the first id the system reports; the code does not check which
                // way that camera faces or whether it has a flash.
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void turnOff() {
        try {
            if (cameraManager != null) {
                cameraManager.setTorchMode(cameraId, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void turnOn() {
        try {
            if (cameraManager != null) {
                cameraManager.setTorchMode(cameraId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
