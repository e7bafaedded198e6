/*
 * Exercises the call and SMS flash paths under Robolectric. Phone-state broadcasts and posted
 * notifications are judged by the service intents they start. The two flash services are also
 * started directly while a loop samples the shadow camera's torch state in real time. Setup gives
 * every test a flash camera with the camera permission and an 80 % battery; settings go into the
 * Settings and FlashOnCallFun preference files. Timing tests use real sleeps and wide margins
 * without idling the main looper, so they expect the blinking to proceed in wall-clock time.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.veldetor.flashlight.flashAlerts.oncallandsms.TestDevice;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Flash alerts in the background: the call receiver, the call flash, the SMS listener and the SMS
 * flash, driven as Android drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashAlertServicesTest {
    private static final String SMS_APP = "com.example.sms";
    private Application app;
    private CameraManager camera;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.app();
        // true grants CAMERA; 80 % keeps the battery above the 5 % threshold the ring tests rely
        // on.
        camera = TestDevice.flashCamera(true);
        TestDevice.battery(80);
    }

    private void ring(String state) {
        // Sends the phone-state broadcast and drains the main looper so registered receivers run
        // before the caller reads started services.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        // Pops the oldest recorded service start; null when none remains, which the tests use to
        // assert nothing started.
        return shadowOf(app).getNextStartedService();
    }

    private void locked(boolean locked) {
        // Sets what KeyguardManager.inKeyguardRestrictedInputMode returns.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
    }

    private void settings(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        // Only Integer and String values are handled; anything else fails the String cast.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the next broadcast already sees the value.
        editor.commit();
    }

    @Test
    public void ringingCallWithDefaultSettingsStartsCallFlash() {
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        Intent started = nextStarted();
        assertEquals(tstore_ServiceMain.class.getName(), started.getComponent().getClassName());
        assertEquals("Turn On", started.getAction());
        // With no settings stored, a ringing call is expected to start the call flash with an
        // onTime extra of 1.
        assertEquals(1, started.getIntExtra("onTime", 0));
    }

    @Test
    public void idleOrOffHookStopsARunningCallFlash() {
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull("nothing runs, nothing to stop", nextStarted());
        // Reporting the service as running is what makes the off-hook state expected to send Turn
        // Off.
        TestDevice.running(tstore_ServiceMain.class);
        ring(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals("Turn Off", nextStarted().getAction());
    }

    @Test
    public void rulesThatStartNoCallFlash() {
        TestDevice.battery(5);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull("battery at the default 5 % threshold", nextStarted());

        TestDevice.battery(80);
        settings("sms_mode", "S");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull("silent-only mode while the ringer is normal", nextStarted());
        // With mode NV and the same normal ringer, a start is expected.
        settings("sms_mode", "NV");
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertNotNull(nextStarted());
    }

    @Test
    public void lockOnlyModeFlashesOnlyWhileLocked() {
        // FnLock 0 with on_off OFF: the only flash expected is while the device is locked.
        settings("FnLock", 0);
        settings("on_off", "OFF");
        locked(false);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(nextStarted());
        locked(true);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertNotNull("on_off is not consulted in lock-only mode", nextStarted());
    }

    /** Runs of the torch's state while it blinks: {lit ms, dark ms} at their longest. */
    private long[] longestRuns(long millis) throws InterruptedException {
        // Index 0 holds the longest lit run, index 1 the longest dark run.
        long[] longest = new long[2];
        boolean state = TestDevice.torchOn(camera);
        long since = System.nanoTime();
        long end = since + millis * 1_000_000L;
        // The first change ends a run that began before sampling did, so its length is dropped.
        boolean first = true;
        while (System.nanoTime() < end) {
            boolean now = TestDevice.torchOn(camera);
            if (now != state) {
                // Run length in ms; with 1 ms sleeps between samples it is accurate to a few ms.
                long run = (System.nanoTime() - since) / 1_000_000L;
                if (!first) {
                    int i = state ? 0 : 1;
                    longest[i] = Math.max(longest[i], run);
                }
                first = false;
                state = now;
                since = System.nanoTime();
            }
            Thread.sleep(1);
        }
        // A run still going when time runs out is not counted.
        return longest;
    }

    @Test
    public void callFlashKeepsTorchLitForTheOnTimeUntilStopped() throws Exception {
        // Stored units of 12 ms: 40 × 12 = 480 ms lit, 3 × 12 = 36 ms dark.
        app.getSharedPreferences("FlashOnCallFun", Context.MODE_PRIVATE).edit()
                .putInt("onTime", 40).putInt("offTime", 3).commit();
        // The intent's onTime extra only starts the service; the asserted timing matches the
        // stored settings instead.
        ServiceController<tstore_ServiceMain> controller = Robolectric.buildService(tstore_ServiceMain.class,
                new Intent(app, tstore_ServiceMain.class).setAction("Turn On").putExtra("onTime", 1)).create().startCommand(0, 1);
        // A foreground notification must already be posted when the start command returns.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        long[] runs = longestRuns(1500);
        // 350 ms leaves room below 480 for polling and thread delays; the dark bound under 300
        // shows the lit and dark phases are not swapped.
        assertTrue("lit " + runs[0] + " ms, on time 480 ms", runs[0] >= 350);
        assertTrue("dark " + runs[1] + " ms, off time 36 ms", runs[1] > 0 && runs[1] < 300);

        controller.destroy();
        // 600 ms is longer than one 480 ms lit phase, so the torch must be off even if the blink
        // loop only stops at the end of a phase.
        Thread.sleep(600);
        assertFalse(TestDevice.torchOn(camera));
    }

    private void awaitLit() throws InterruptedException {
        // Waits at most two seconds of wall time for the first lit sample.
        long end = System.currentTimeMillis() + 2000;
        while (!TestDevice.torchOn(camera) && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        assertTrue("lit", TestDevice.torchOn(camera));
    }

    /** Both flash services, each started as its settings screen's test starts it. */
    private static final List<Class<? extends Service>> FLASHES = Arrays.asList(tstore_ServiceMain.class, tstore_messageService.class);

    /** On and off times in the stored units of 12 ms, for the call flash's settings and the SMS test's extras. */
    private ServiceController<? extends Service> flashing(Class<? extends Service> service, int onTime, int offTime) {
        // The stored values are raw unit counts, while the extras carry the same times multiplied
        // by 12, so 5 becomes 60 ms; flashCount 50 keeps the SMS flash blinking through the test.
        app.getSharedPreferences("FlashOnCallFun", Context.MODE_PRIVATE).edit()
                .putInt("onTime", onTime).putInt("offTime", offTime).commit();
        return Robolectric.buildService(service, new Intent(app, service).setAction("Turn On").putExtra("onTime", onTime * 12)
                .putExtra("offTime", offTime * 12).putExtra("flashCount", 50)).create().startCommand(0, 1);
    }

    @Test
    public void turnOffEndsBlinkingOfBothFlashes() throws Exception {
        for (Class<? extends Service> service : FLASHES) {
            // 60 ms lit and 60 ms dark give many changes during the watch below.
            ServiceController<? extends Service> controller = flashing(service, 5, 5);
            awaitLit();
            // Delivers Turn Off as a second start command to the same service instance, the way
            // the system would.
            controller.withIntent(new Intent(app, service).setAction("Turn Off")).startCommand(0, 2);
            assertTrue(service.getSimpleName(), shadowOf(controller.get()).isStoppedBySelf());
            // Grace for a blink already in progress before the torch is watched for half a second.
            Thread.sleep(150);
            for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(1)) {
                assertFalse(service.getSimpleName() + " blinks on", TestDevice.torchOn(camera));
            }
            controller.destroy();
        }
    }

    @Test
    public void secondStartWhileLitKeepsOneTorchThatStopTurnsOff() throws Exception {
        for (Class<? extends Service> service : FLASHES) {
            // A 480 ms lit phase makes it likely the second start arrives while the torch is on.
            ServiceController<? extends Service> controller = flashing(service, 40, 3);
            awaitLit();
            // Re-delivers the same Turn On intent with a new start id.
            controller.startCommand(0, 2);
            controller.destroy();
            // Checked right after destroy, with no wait.
            assertFalse(service.getSimpleName(), TestDevice.torchOn(camera));
        }
    }

    @Test
    public void smsFromDefaultSmsAppStartsSmsFlash() {
        // The listener is expected to compare each poster's package with the default SMS package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        tstore_notificationService listener = Robolectric.buildService(tstore_notificationService.class).create().get();

        listener.onNotificationPosted(notification("com.example.chat"));
        assertNull("another app's notification", nextStarted());

        listener.onNotificationPosted(notification(SMS_APP));
        Intent started = nextStarted();
        assertEquals(tstore_messageService.class.getName(), started.getComponent().getClassName());
        assertEquals("Turn On", started.getAction());

        // Removing a notification is expected to broadcast a list command on the listener's
        // action.
        listener.onNotificationRemoved(notification(SMS_APP));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest recorded broadcast is the one sent from onNotificationRemoved.
        Intent removed = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.noti.NOTIFICATION_LISTENER_SERVICE", removed.getAction());
        assertEquals("list", removed.getStringExtra("command"));
    }

    private StatusBarNotification notification(String pkg) {
        // Channel and content do not matter; only the package differs between the calls.
        Notification notification = new Notification.Builder(app, "sms").build();
        // Package and op package are both pkg, id 1, no tag, this process's uid and user, posted
        // now.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * Texts posted on the default EventBus while this test instance is registered.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus finds this method by its annotation and parameter type once register(this) runs.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.text);
    }

    @Test
    public void smsFlashBlinksFlashCountTimesThenPostsDestroyed() throws Exception {
        // 60 ms lit, 60 ms dark, three flashes.
        ServiceController<tstore_messageService> controller = Robolectric.buildService(tstore_messageService.class,
                new Intent(app, tstore_messageService.class).setAction("Turn On")
                        .putExtra("onTime", 60).putExtra("offTime", 60).putExtra("flashCount", 3)).create().startCommand(0, 1);
        int blinks = 0;
        boolean lit = false;
        long end = System.currentTimeMillis() + 2000;
        // Counts off-to-on changes until the service stops itself or two seconds pass.
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            boolean now = TestDevice.torchOn(camera);
            if (now && !lit) {
                blinks++;
            }
            lit = now;
            Thread.sleep(1);
        }
        // The stop must come from the service itself after its last flash, not from the test.
        assertTrue("stopped itself", shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(3, blinks);

        // Registering only around destroy captures just the event posted when the service ends;
        // unregistering in finally keeps this instance off the default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            controller.destroy();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Exactly one event, Destroyed, and the torch is left off.
        assertEquals(Collections.singletonList("Destroyed"), events);
        assertFalse(TestDevice.torchOn(camera));
    }
}
