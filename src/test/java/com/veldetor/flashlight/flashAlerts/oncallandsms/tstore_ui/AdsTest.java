/*
 * Checks when the main screen shows an app-open ad on coming back to the foreground. It also
 * checks how back on the main screen opens an exit sheet that holds a native ad, and how ad frames
 * and back behave with no active network. Each test reads the static StandInAdService.shows
 * counter first and compares against that baseline, because the counter keeps its value across
 * tests. AdPolicy.exitRequested is static as well, so tearDown clears it after every test.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.StandInAdService;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * App-open ads, the exit sheet with the native ad, and the screens without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        TestDevice.sounds();
        // The grant happens before any activity is built, so every screen in these tests starts
        // with READ_PHONE_STATE already held.
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Without this reset, a test that sets the static flag would leave it set for the next
        // test run in the same process.
        AdPolicy.exitRequested = false;
    }

    /**
     * Takes the main screen through pause, stop, restart and resume, the path of leaving the app
     * and coming back. It then runs the main looper so that work posted on resume has finished
     * before the caller reads the counter.
     */
    private static void leaveAndReturn(ActivityController<ViewPagerActivity> main) {
        main.pause().stop();
        main.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void returningToForegroundShowsAppOpenAdButNotRightAfterBackFromScreenLight() {
        ActivityController<ViewPagerActivity> main = TestDevice.mainScreen();
        // The counter is static and carries over from earlier tests, so every later check is made
        // against this baseline.
        int shows = StandInAdService.shows;
        leaveAndReturn(main);
        assertEquals(shows + 1, StandInAdService.shows);

        // ScreenActivity is built between main's pause and stop, and main restarts only after back
        // is pressed on ScreenActivity, the order of a trip to the screen light inside the app.
        main.pause();
        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class).setup();
        main.stop();
        screen.get().onBackPressed();
        main.restart().resume();
        screen.pause().stop().destroy();
        assertEquals("back to the main screen is no return to the foreground", shows + 1, StandInAdService.shows);

        // The next real leave and return still adds no show, so the skip takes effect once after
        // the screen light and not only on the return from it.
        leaveAndReturn(main);
        assertEquals("skipped once after back from the screen light", shows + 1, StandInAdService.shows);
        // Pressing back on ScreenActivity has not set the exit flag.
        assertFalse(AdPolicy.exitRequested);
        // Once the skip is used up, a return shows again, for two shows above the baseline.
        leaveAndReturn(main);
        assertEquals(shows + 2, StandInAdService.shows);
    }

    @Test
    public void backOpensExitSheetWithNativeAdAndExitCloses() {
        ViewPagerActivity main = TestDevice.mainScreen().get();
        // On the main screen, back opens a sheet and does not finish the activity.
        main.onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        FrameLayout adFrame = sheet.findViewById(R.id.ad_frame);
        // The native ad view is expected as the first child of the sheet's ad frame.
        NativeAdView ad = (NativeAdView) adFrame.getChildAt(0);
        // The shown ad has no icon, so its icon view is GONE, while the body view is INVISIBLE and
        // still takes its space.
        assertEquals("a missing icon is hidden", View.GONE, ad.getIconView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getBodyView().getVisibility());
        assertFalse(main.isFinishing());

        // Tapping the sheet's exit button finishes the activity.
        sheet.findViewById(R.id.txt_exit).performClick();
        assertTrue(main.isFinishing());

        // A second main screen tests the other path: the first back opens the sheet, it is
        // dismissed, and the next back finishes at once.
        ViewPagerActivity other = TestDevice.mainScreen().get();
        other.onBackPressed();
        ShadowDialog.getLatestDialog().dismiss();
        other.onBackPressed();
        assertTrue("back after dismissing the sheet exits", other.isFinishing());
    }

    @Test
    public void withoutNetworkAdFramesHideAndBackExitsAtOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) TestDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before the main screen is built, so the screens see no connection
        // from the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ViewPagerActivity main = TestDevice.mainScreen().get();
        // Both tabs' views are created; each has its own ad frame.
        View alertTab = main.findViewById(R.id.enable_disbale).getRootView();
        // The torch tab's frame is found through the root of the torch button, and the alert tab's
        // frame through the root of the toggle.
        assertEquals(View.GONE, main.findViewById(R.id.tourch).getRootView().findViewById(R.id.adFrame).getVisibility());
        assertEquals(View.GONE, alertTab.findViewById(R.id.adFrame).getVisibility());
        assertEquals(View.GONE, Robolectric.buildActivity(tstore_MainSettingsView.class).setup().get().findViewById(R.id.adFrame).getVisibility());

        // With no network, back shows no sheet at all and finishes right away.
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }
}
