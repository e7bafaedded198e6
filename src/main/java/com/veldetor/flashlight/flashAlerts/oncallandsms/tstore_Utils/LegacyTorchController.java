/*
 * Drives the flashlight through the old android.hardware.Camera API, which holds an open camera
 * for as long as the torch is lit. turnOn opens the back camera, sets torch flash mode and starts
 * the preview. turnOff switches the flash off, stops the preview and releases the camera, so the
 * camera stays in use until turnOff succeeds.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

import android.hardware.Camera;

/**
 * File Name			: LegacyTorchController
 */

class LegacyTorchController implements TorchController {

    private Camera camera;

    /**
     * Returns the index of the first back-facing camera; when there is none, or no camera at all,
     * it returns 0.
     */
    private int findBackCameraId() {
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public void turnOff() {
        try {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                // The camera is released and the field set to null only after the flash mode
                // change, so a later turnOn reopens it from scratch.
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            // On failure the same off, stop and release sequence is tried once more before both
            // errors are printed; if it fails again, camera keeps its old value.
            try {
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void turnOn() {
        try {
            // Releases any camera left open from an earlier call, so the open below runs only when
            // camera is null.
            turnOff();
            if (camera == null) {
                try {
                    int cameraId = findBackCameraId();
                    camera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                    System.out.println("Runtime error while opening camera!");
                }
            }
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
