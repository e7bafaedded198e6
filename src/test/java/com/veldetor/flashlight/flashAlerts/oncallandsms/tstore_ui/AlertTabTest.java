/*
 * Drives the flash-alert tab of ViewPagerActivity and its settings screens, checking what each tap
 * writes to the "Settings" and "FlashOnCallFun" preferences. It also checks which activities and
 * services each tap starts and what the views show afterwards. The open helper builds an activity
 * and idles the main looper, so posted work is done before any assertion. The drag helper replays
 * a finger drag so that seek bar listeners get start, change and stop in that order. tearDown
 * switches ad-load failure back off because the setting is static and one test turns it on.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.StandInAdService;
import com.kyleduo.switchbutton.SwitchButton;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.TestDevice;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services.tstore_ServiceMain;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services.tstore_messageService;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services.tstore_notificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The FLASH LIGHT ALERT tab as ViewPagerActivity shows it, and its settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertTabTest {
    private Application app;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        app = TestDevice.app();
        TestDevice.sounds();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // Tests use these preferences to seed values before opening a screen and to read back what
        // a tap stored.
        settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // One test makes ad loads fail, and without this reset later tests in the process would
        // load no ads.
        StandInAdService.failLoads(false);
    }

    /**
     * Builds the activity through setup and then idles the main looper, so callers see the screen
     * after its posted work has run.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Takes the next recorded start from the shadow, so two calls in a row return two different
     * starts.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Calls the listener's start and stop tracking callbacks around setProgress, as a real drag
     * would. Without them only onProgressChanged would run, and code in the other two callbacks
     * would be skipped.
     */
    private static void drag(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsToggleOnAndTapsFlipIt() {
        // On a first start with nothing stored, opening the main screen writes on_off "ON",
        // user_wants 1 and onstart "2", and shows the on image.
        ViewPagerActivity main = open(ViewPagerActivity.class);
        ImageView toggle = main.findViewById(R.id.enable_disbale);
        assertEquals(R.drawable.toggle_on, TestDevice.imageOf(toggle));
        assertEquals("ON", settings.getString("on_off", null));
        assertEquals(1, settings.getInt("user_wants", 0));
        assertEquals("2", settings.getString("onstart", null));
        // No service starts on this first start; compare the next test, where onstart is already
        // "2".
        assertNull(shadowOf(app).getNextStartedService());

        // Each tap flips both the stored on_off value and the toggle image.
        toggle.performClick();
        assertEquals("OFF", settings.getString("on_off", null));
        assertEquals(R.drawable.toggle_off, TestDevice.imageOf(toggle));
        toggle.performClick();
        assertEquals("ON", settings.getString("on_off", null));
        assertEquals(R.drawable.toggle_on, TestDevice.imageOf(toggle));

        // With "low" stored as "ON", a tap from the on state still ends at OFF with the off image.
        settings.edit().putString("low", "ON").commit();
        toggle.performClick();
        assertEquals("low battery turns it off", "OFF", settings.getString("on_off", null));
        assertEquals(R.drawable.toggle_off, TestDevice.imageOf(toggle));

        main.findViewById(R.id.settings).performClick();
        assertEquals(tstore_MainSettingsView.class.getName(), startedClass(main));
    }

    @Test
    public void laterStartStartsListenerAndShowsStoredState() {
        // Seeding onstart "2" makes this a later start: opening then starts
        // tstore_notificationService and shows the stored OFF as the off image.
        settings.edit().putString("onstart", "2").putString("on_off", "OFF").commit();
        ViewPagerActivity main = open(ViewPagerActivity.class);
        assertEquals(tstore_notificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.toggle_off, TestDevice.imageOf(main.findViewById(R.id.enable_disbale)));
    }

    @Test
    public void callAndLockSwitchesStoreAndLockIsRestoredOnReopen() {
        // With nothing stored, the call switch starts checked and the lock switch starts
        // unchecked.
        tstore_MainSettingsView screen = open(tstore_MainSettingsView.class);
        SwitchButton call = screen.findViewById(R.id.switchCall);
        SwitchButton lock = screen.findViewById(R.id.switch_locked);
        assertTrue(call.isChecked());
        assertFalse("nothing stored: the receivers' FnLock 1", lock.isChecked());

        // Reads default to -1 here, so a key that was never written fails the check instead of
        // passing as 0.
        call.toggle();
        assertEquals(0, settings.getInt("Fncall", -1));
        lock.toggle();
        assertEquals(0, settings.getInt("FnLock", -1));
        // A freshly opened screen shows FnLock 0 as checked and FnLock 1 as unchecked, so the
        // stored value is the opposite of the switch.
        assertTrue(((SwitchButton) open(tstore_MainSettingsView.class).findViewById(R.id.switch_locked)).isChecked());

        settings.edit().putInt("FnLock", 1).commit();
        assertFalse(((SwitchButton) open(tstore_MainSettingsView.class).findViewById(R.id.switch_locked)).isChecked());
    }

    @Test
    public void smsSwitchAsksForNotificationAccessWhenMissing() {
        // With this app not listed as a notification listener, turning SMS on starts the listener
        // settings for result with code 444 and stores nothing yet.
        tstore_MainSettingsView screen = open(tstore_MainSettingsView.class);
        ((SwitchButton) screen.findViewById(R.id.switchSMS)).toggle();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.getAction());
        assertEquals(444, request.requestCode);
        assertEquals(0, settings.getInt("Fnsms", 0));

        // Listing tstore_notificationService as enabled before the result arrives makes the result
        // handler find access granted. It then stores Fnsms 1 and checks the switch.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, tstore_notificationService.class).flattenToString());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(1, settings.getInt("Fnsms", 0));
        assertTrue(((SwitchButton) screen.findViewById(R.id.switchSMS)).isChecked());
        // AdPolicy.isExternalActivityOpen is false once the result has come back.
        assertFalse(AdPolicy.isExternalActivityOpen);
    }

    @Test
    public void smsSwitchWithNotificationAccessStoresAtOnce() {
        // With access already listed before the screen opens, the toggle stores Fnsms 1 at once
        // and asks for nothing.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, tstore_notificationService.class).flattenToString());
        tstore_MainSettingsView screen = open(tstore_MainSettingsView.class);
        ((SwitchButton) screen.findViewById(R.id.switchSMS)).toggle();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(1, settings.getInt("Fnsms", 0));
    }

    @Test
    public void ringModesBatteryDialogRowsAndUpArrow() {
        // Ad loads fail for this test so that the screen's own rows and dialog are checked without
        // a loaded ad.
        StandInAdService.failLoads(true);
        tstore_MainSettingsView screen = open(tstore_MainSettingsView.class);
        // With no mode stored, the screen writes "NVS" and shows the normal row checked.
        assertEquals("no stored mode: all three", "NVS", settings.getString("sms_mode", null));
        assertEquals(R.drawable.check, TestDevice.imageOf(screen.findViewById(R.id.chk_normal)));

        // Each of these rows holds one letter. Tapping normal and then vibrate leaves "S", and
        // tapping silent leaves the empty string, so a tap on an active mode removes its letter.
        screen.findViewById(R.id.rel_normal).performClick();
        screen.findViewById(R.id.rel_vibrate).performClick();
        assertEquals("S", settings.getString("sms_mode", null));
        assertEquals(R.drawable.uncheck, TestDevice.imageOf(screen.findViewById(R.id.chk_vibrate)));
        screen.findViewById(R.id.rel_silent).performClick();
        assertEquals("", settings.getString("sms_mode", null));

        screen.findViewById(R.id.rel_top3).performClick();
        // The dialog's seek bar stores battery_interval on a plain setProgress, before OK is
        // tapped. OK then shows 30 on the row as "30 %".
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(30);
        assertEquals(30, settings.getInt("battery_interval", 0));
        dialog.findViewById(R.id.ok_setting).performClick();
        assertEquals("30 %", text(screen, R.id.txt_battery_threshold));

        // Each tap is read back at once, so the two rows are checked against two separate starts.
        screen.findViewById(R.id.txt_calls).performClick();
        assertEquals(tstore_FlashLightCallSettings.class.getName(), startedClass(screen));
        screen.findViewById(R.id.txt_sms).performClick();
        assertEquals(tstore_MainActivityMessageSettings.class.getName(), startedClass(screen));

        // The up arrow is reached as the toolbar's ImageButton child; clicking it finishes the
        // screen.
        Toolbar toolbar = screen.findViewById(R.id.toolbar_settings);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callFlashSettingsStoreSlidersAndRunATest() {
        // A controller is kept here, not just the activity, so the test can pause the screen
        // later.
        ActivityController<tstore_FlashLightCallSettings> controller = Robolectric.buildActivity(tstore_FlashLightCallSettings.class).setup();
        tstore_FlashLightCallSettings screen = controller.get();
        SharedPreferences flash = app.getSharedPreferences("FlashOnCallFun", Context.MODE_PRIVATE);
        assertEquals("250", text(screen, R.id.on_time_interval));
        // The screen shows each slider value times ten: 40 shows "400" and 20 shows "200".
        drag(screen.findViewById(R.id.seekBar_on), 40);
        drag(screen.findViewById(R.id.seekBar_off), 20);
        assertEquals(40, flash.getInt("onTime", 0));
        assertEquals(20, flash.getInt("offTime", 0));
        assertEquals("400", text(screen, R.id.on_time_interval));
        assertEquals("200", text(screen, R.id.off_time_interval));

        // Tapping test starts tstore_ServiceMain with action "Turn On", relabels the button "STOP
        // TESTING" and shows txtval.
        View test = screen.findViewById(R.id.testing);
        test.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(tstore_ServiceMain.class.getName(), started.getComponent().getClassName());
        assertEquals("Turn On", started.getAction());
        assertEquals("STOP TESTING", text(screen, R.id.tv_test_tsting));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtval).getVisibility());
        TestDevice.running(tstore_ServiceMain.class);

        // After 6000 ms of looper time the test stops tstore_ServiceMain by itself and the label
        // returns to "TEST SETTINGS".
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals(tstore_ServiceMain.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("TEST SETTINGS", text(screen, R.id.tv_test_tsting));

        // Before each tap, TestDevice.running is set with no class or with tstore_ServiceMain. The
        // stops asserted below each follow a tap or pause made after tstore_ServiceMain was named.
        TestDevice.running();
        test.performClick();
        TestDevice.running(tstore_ServiceMain.class);
        test.performClick();
        assertEquals("second tap stops", tstore_ServiceMain.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        TestDevice.running();
        test.performClick();
        TestDevice.running(tstore_ServiceMain.class);
        // Pausing the screen while a test runs stops the service.
        controller.pause();
        assertEquals("leaving stops", tstore_ServiceMain.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void smsFlashSettingsTestEndsOnDestroyedAndBackShowsAdFirst() {
        // The SMS screen stores its three sliders under onTimeSMS, offTimeSMS and flashCount, and
        // shows the two intervals as value times ten.
        tstore_MainActivityMessageSettings screen = open(tstore_MainActivityMessageSettings.class);
        SharedPreferences flash = app.getSharedPreferences("FlashOnCallFun", Context.MODE_PRIVATE);
        drag(screen.findViewById(R.id.seekBar_on), 10);
        drag(screen.findViewById(R.id.seekBar_off), 5);
        drag(screen.findViewById(R.id.seekBarFlashes), 2);
        assertEquals(10, flash.getInt("onTimeSMS", 0));
        assertEquals(5, flash.getInt("offTimeSMS", 0));
        assertEquals(2, flash.getInt("flashCount", 0));
        assertEquals("100", text(screen, R.id.on_time_interval));
        assertEquals("50", text(screen, R.id.off_time_interval));

        // The test intent carries onTime 120 and offTime 60 for slider values 10 and 5, not the
        // shown 100 and 50, while flashCount passes 2 unchanged.
        screen.findViewById(R.id.testingSms).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(120, started.getIntExtra("onTime", 0));
        assertEquals(60, started.getIntExtra("offTime", 0));
        assertEquals(2, started.getIntExtra("flashCount", 0));
        assertEquals("STOP TESTING", text(screen, R.id.tv_test_setting));

        // Running tstore_messageService through create, start and destroy with the same intent
        // lets the screen see the service end, and the label goes back.
        ServiceController<tstore_messageService> service = Robolectric.buildService(tstore_messageService.class, started).create().startCommand(0, 1);
        service.destroy();
        assertEquals("TEST SETTINGS", text(screen, R.id.tv_test_setting));

        // After two back presses the screen has not finished and the ad progress view shows. After
        // 1000 ms of looper time one ad has been shown and only then does the screen finish.
        int shows = StandInAdService.shows;
        screen.onBackPressed();
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_showAdsProgress).getVisibility());
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(shows + 1, StandInAdService.shows);
        assertTrue(screen.isFinishing());
    }
}
