package com.veldetor.flashlight.flashAlerts.oncallandsms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui.ViewPagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part in tests: a camera with a flash, the battery, the raw sounds' media,
 * the running services; and opens the main screen.
 */
public final class TestDevice {
    public static final String CAMERA_ID = "0";

    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A back camera with a flash, its torch off; grantCamera gives the CAMERA permission. */
    public static CameraManager flashCamera(boolean grantCamera) throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        if (grantCamera) {
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        }
        CameraManager cameraManager = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera(CAMERA_ID, ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.setTorchMode(CAMERA_ID, false);
        return cameraManager;
    }

    public static boolean torchOn(CameraManager cameraManager) {
        return shadowOf(cameraManager).getTorchMode(CAMERA_ID);
    }

    /**
     * Media info for the app's raw sounds, so that MediaPlayer.create finds them. Once created (the
     * host's create passes through a state it would refuse), a player called in a state that does
     * not allow the call throws, where a device's player would break.
     */
    public static void sounds() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper())
                .post(() -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT)));
        for (int id : new int[]{R.raw.click, R.raw.police}) {
            Uri uri = Uri.parse("android.resource://" + app().getPackageName() + "/" + id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /** The running-services list that ActivityManager reports: these services, or none. */
    public static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** The main screen, set up as the launcher's start leaves it. */
    public static ActivityController<ViewPagerActivity> mainScreen() {
        ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The drawable resource an image shows. */
    public static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    public static void battery(int percent) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
