/*
 * Turns the device flashlight on and off and can blink it, by choosing a TorchController on first
 * use and tracking the lit state in a flag. The flag lets repeated on or off requests pass through
 * without reaching the camera. The blink runnable toggles the torch and reschedules itself on the
 * handler every blinkInterval milliseconds. cleanup, called on the owner's ON_DESTROY, stops the
 * blinking and drops the context, and after that setTorch can only turn the torch off.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;

/**
 * File Name			: TorchManager
 */

public class TorchManager {

    /**
     * What this manager believes the torch state is; it changes only after a controller call
     * returns without throwing.
     */
    private boolean enabled = false;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this manager.
     */
    private final Handler handler;
    private long blinkInterval = 1000;
    private WeakReference<Context> contextRef;
    private TorchController controller;
    private final FlashCapabilities capabilities;

    /**
     * Example with the 1000 ms default: enabled is false, so the first run lights the torch, the
     * run 1000 ms later turns it off, and it keeps toggling until cleanup removes the callback.
     */
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                setTorch(!enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposted even when the toggle threw, so a single failure does not stop the blinking.
            try {
                handler.postDelayed(blinkRunnable, blinkInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public TorchManager(Context context) {
        contextRef = new WeakReference<>(context);
        capabilities = new FlashCapabilities();
        handler = new Handler();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cleanup() {
        try {
            handler.removeCallbacks(blinkRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once this is null, every later setTorch call goes to the branch that only turns the
        // torch off.
        contextRef = null;
    }

    public TorchManager setTorch(boolean turnOn) {
        // The controller is built on the first call with flash and camera permission present, and
        // reused after that, so turning off reaches the camera that turning on opened.
        if (controller == null && contextRef != null && capabilities.hasFlash(contextRef.get()) && capabilities.hasCameraPermission(contextRef.get())) {
            if (FlashCapabilities.isCamera2Supported()) {
                controller = new Camera2TorchController(contextRef.get());
            } else {
                controller = new LegacyTorchController();
            }
        }
        if (contextRef != null) {
            if (turnOn) {
                // The enabled check makes a second on request do nothing, and the torch is lit
                // only while camera permission is still granted.
                if (!enabled && capabilities.hasCameraPermission(contextRef.get().getApplicationContext()))
                    try {
                        if (controller != null) {
                            controller.turnOn();
                            enabled = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else {
                if (enabled && capabilities.hasCameraPermission(contextRef.get().getApplicationContext()))
                    try {
                        if (controller != null) {
                            controller.turnOff();
                            enabled = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        } else {
            // Reached after cleanup: whatever turnOn asked for, the existing controller is
            // switched off.
            try {
                if (controller != null) {
                    controller.turnOff();
                    enabled = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

}
