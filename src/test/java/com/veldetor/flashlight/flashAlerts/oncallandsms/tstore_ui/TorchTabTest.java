/*
 * Covers the torch tab of ViewPagerActivity: the torch button with a flash camera, without camera
 * permission and with no flash camera set up. It also covers the screen light with and without a
 * loaded interstitial, the ScreenActivity slider, colour picker and banner, and
 * PoliceLightActivity's looping sound. The tap helper clicks a view, idles the main looper and
 * returns the next started activity intent, or null if none. tearDown resets
 * StandInAdService.failLoads and AdPolicy.exitRequested because both are static and tests here
 * change them.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAdService;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.TestDevice;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils.VerticalSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The LED TOURCH tab as ViewPagerActivity shows it: torch, screen light and police light.
 */
@RunWith(RobolectricTestRunner.class)
public class TorchTabTest {

    @Before
    public void setUp() {
        TestDevice.sounds();
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        StandInAdService.failLoads(false);
        AdPolicy.exitRequested = false;
    }

    /**
     * Idling after the click lets posted work run, so a start made after a posted delay is still
     * recorded before it is read.
     */
    private static Intent tap(ViewPagerActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void torchTapsTurnItOnAndOffAndDestroyTurnsItOff() throws Exception {
        CameraManager camera = TestDevice.flashCamera(true);
        ActivityController<ViewPagerActivity> controller = TestDevice.mainScreen();
        ImageView torch = controller.get().findViewById(R.id.tourch);

        // Each tap flips the torch mode on the returned camera and swaps the button image.
        torch.performClick();
        assertTrue(TestDevice.torchOn(camera));
        assertEquals(R.drawable.tourch_on, TestDevice.imageOf(torch));
        torch.performClick();
        assertFalse(TestDevice.torchOn(camera));
        assertEquals(R.drawable.tourch_off, TestDevice.imageOf(torch));

        // The torch is left on before the teardown, and it must be off once the activity is
        // destroyed.
        torch.performClick();
        controller.pause().stop().destroy();
        assertFalse(TestDevice.torchOn(camera));
    }

    @Test
    public void torchWithoutCameraPermissionOnlyAsksForIt() throws Exception {
        // With false passed here, the tap only requests CAMERA with request code 20; the torch
        // stays off and the image does not change.
        CameraManager camera = TestDevice.flashCamera(false);
        ViewPagerActivity activity = TestDevice.mainScreen().get();
        ImageView torch = activity.findViewById(R.id.tourch);
        torch.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(TestDevice.torchOn(camera));
        assertEquals(R.drawable.tourch_off, TestDevice.imageOf(torch));
    }

    @Test
    public void torchOnDeviceWithoutFlashShowsError() {
        // Unlike the two tests above, this one calls no TestDevice.flashCamera. The tap shows the
        // error dialog and requests no permission.
        ViewPagerActivity activity = TestDevice.mainScreen().get();
        activity.findViewById(R.id.tourch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Sorry, your device doesn't support flash light!", message.getText().toString());
        assertNull("no permission asked for an absent flash", shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void screenLightShowsLoadedInterstitialFirst() {
        ViewPagerActivity activity = TestDevice.mainScreen().get();
        // After two taps the progress overlay is visible and no activity has started yet, because
        // a loaded interstitial is shown first.
        activity.findViewById(R.id.screen_light).performClick();
        activity.findViewById(R.id.screen_light).performClick();
        View progress = activity.findViewById(R.id.ll_showAdsProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        int shows = StandInAdService.shows;
        // 1000 ms of looper time lets the delayed show run: one show is counted, the overlay
        // hides, and only then does ScreenActivity start.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(shows + 1, StandInAdService.shows);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(ScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenLightWithoutAdOpensAtOnceAndItsBannerSlotHidesTheShimmer() {
        // With ad loads failing, the tap starts ScreenActivity with no delay.
        StandInAdService.failLoads(true);
        Intent screenLight = tap(TestDevice.mainScreen().get(), R.id.screen_light);
        assertEquals(ScreenActivity.class.getName(), screenLight.getComponent().getClassName());

        // The intent from the tap is reused, so the screen opens as it would from the main screen;
        // its banner slot's first child is hidden.
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, screenLight).setup().get();
        ShadowLooper.idleMainLooper();
        FrameLayout slot = screen.findViewById(R.id.adView);
        assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
    }

    @Test
    public void screenLightSliderColourAndBanner() {
        // A stored system brightness of 128 makes the slider start at 50 and a banner AdView fill
        // the slot.
        Settings.System.putInt(TestDevice.app().getContentResolver(), "screen_brightness", 128);
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((FrameLayout) screen.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        VerticalSeekBar slider = screen.findViewById(R.id.vertical_seekbar);
        assertEquals(50, slider.getProgress());
        long now = SystemClock.uptimeMillis();
        // A touch at 20% of the slider's height from the top gives progress 80, so the bar counts
        // from the bottom. The window brightness follows as 0.8.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, slider.getHeight() * 0.2f, 0));
        assertEquals(80, slider.getProgress());
        assertEquals(0.8f, screen.getWindow().getAttributes().screenBrightness, 0.001f);

        // Item 1 of the picker list sets the background to Color.RED.
        screen.findViewById(R.id.iv_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 1, 1);
        assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.rl).getBackground()).getColor());
    }

    @Test
    public void policeLightPlaysLoopingSoundUntilBack() {
        Intent police = tap(TestDevice.mainScreen().get(), R.id.police);
        // Not made visible: under the host, the endless blue-red fade would keep its looper busy.
        PoliceLightActivity activity = Robolectric.buildActivity(PoliceLightActivity.class, police).create().start().resume().get();
        // While resumed, the police screen plays its sound on a loop and animates the blue layout.
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(activity.mediaPlayer.isLooping());
        assertTrue(activity.blueLayout.getAnimation() != null);

        // Back stops the sound and sets AdPolicy.exitRequested, which tearDown clears.
        activity.onBackPressed();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(AdPolicy.exitRequested);
    }
}
