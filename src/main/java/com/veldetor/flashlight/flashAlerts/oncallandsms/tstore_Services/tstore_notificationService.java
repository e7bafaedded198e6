/*
 * Watches notifications posted on the device and, when one comes from the default SMS app, decides
 * from saved settings and the current ringer mode whether to start tstore_messageService with the
 * action "Turn On". Each posted notification re-reads the "Settings" preferences, resolves the
 * default SMS package, and then takes one of two gates. The first gate needs FnLock 0, Fscreen 1
 * or 2, and a locked keyguard. Every other combination needs only on_off set to "ON". Both gates
 * then match sms_mode against the ringer mode. The service is started only if no instance of it is
 * already running, and each removed notification sends a "list" broadcast.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * File Name	: tstore_notificationService
 */

public class tstore_notificationService extends NotificationListenerService {

    /**
     * Application context set in onCreate; every other method reads it, so it must run before any
     * notification callback.
     */
    private Context context;
    /**
     * Kept as a field across notifications, so a failed lookup in onNotificationPosted leaves the
     * package found for the previous notification in place.
     */
    String defaultSmsPackage = null;
    private AudioManager audioManager;
    SharedPreferences prefs;

    /**
     * Checking first keeps repeated SMS notifications from sending a second start request to a
     * service that is already running.
     */
    private void startMessageService() {
        if (!isMessageServiceRunning())
            context.startService(new Intent(context, tstore_messageService.class).setAction("Turn On"));
    }

    /**
     * Resolves the package from the "sms_default_application" secure setting by asking
     * PackageManager for that package's launch intent and the activity it resolves to; used only
     * below API 19.
     */
    public static String getDefaultSmsApp(Context context) {
        String defaultApplication = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        PackageManager applicationManager = context.getApplicationContext().getPackageManager();
        ResolveInfo resolveInfo = null;
        Intent intent = applicationManager.getLaunchIntentForPackage(defaultApplication);
        if (intent != null)
            resolveInfo = applicationManager.resolveActivity(intent, 0);
        String defaultApplicationName = resolveInfo.activityInfo.packageName;
        return defaultApplicationName;
    }

    /**
     * Scans every running service the ActivityManager reports and compares full class names, so a
     * service with the same simple name in another package does not match.
     */
    private boolean isMessageServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (tstore_messageService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        Log.i("music", "onDestroy: c");
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Read again on every notification, so changes to the settings take effect without
        // restarting the listener.
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String sbnPackageName = sbn.getPackageName();
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
            } else {
                defaultSmsPackage = getDefaultSmsApp(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Notifications from any other package are ignored; if no default SMS package was
            // found the field is null and equals returns false.
            if (sbnPackageName.equals(defaultSmsPackage)) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                int fnLock = prefs.getInt("FnLock", 1);
                String smsMode = prefs.getString("sms_mode", "NVS");
                // Stays 0 when no AudioManager is available, and 0 is the value of
                // RINGER_MODE_SILENT, so that case is handled as silent.
                int mode = 0;
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    mode = audioManager.getRingerMode();
                }
                int Fscreen = prefs.getInt("Fscreen", 1);
                String onOff = prefs.getString("on_off", "ON");

                // Locked-screen gate: for example, FnLock 0, Fscreen 2, a locked keyguard,
                // sms_mode "NV" and ringer vibrate start the service, while the same settings on
                // an unlocked screen start nothing.
                if (fnLock == 0 && (Fscreen == 1 || Fscreen == 2)) {
                    if (keyguardManager != null) {
                        if (keyguardManager.inKeyguardRestrictedInputMode()) {
                            // The literal string "null" stored in sms_mode turns SMS flashing off;
                            // the letters N, V and S pair with the normal, vibrate and silent
                            // ringer modes.
                            if (!smsMode.equals("null")) {
                                if (smsMode.equals("N") & mode == AudioManager.RINGER_MODE_NORMAL) {
                                    startMessageService();
                                } else if (smsMode.equals("V") & mode == AudioManager.RINGER_MODE_VIBRATE) {
                                    startMessageService();
                                } else if (smsMode.equals("S") & mode == AudioManager.RINGER_MODE_SILENT) {
                                    startMessageService();
                                } else if (smsMode.equals("NV") & (mode == AudioManager.RINGER_MODE_NORMAL | mode == AudioManager.RINGER_MODE_VIBRATE)) {
                                    startMessageService();
                                } else if (smsMode.equals("NS") & (mode == AudioManager.RINGER_MODE_NORMAL | mode == AudioManager.RINGER_MODE_SILENT)) {
                                    startMessageService();
                                } else if (smsMode.equals("VS") & (mode == AudioManager.RINGER_MODE_VIBRATE | mode == AudioManager.RINGER_MODE_SILENT)) {
                                    startMessageService();
                                } else if (smsMode.equals("NVS") & (mode == AudioManager.RINGER_MODE_SILENT | mode == AudioManager.RINGER_MODE_VIBRATE | mode == AudioManager.RINGER_MODE_NORMAL)) {
                                    startMessageService();
                                }
                            }
                        }
                    }
                } else {
                    // Reached for every FnLock and Fscreen combination other than the
                    // locked-screen one, and here the lock state is not checked at all.
                    if (onOff.equals("ON")) {
                        if (!smsMode.equals("null")) {
                            if (smsMode.equals("N") & mode == AudioManager.RINGER_MODE_NORMAL) {
                                startMessageService();
                            } else if (smsMode.equals("V") & mode == AudioManager.RINGER_MODE_VIBRATE) {
                                startMessageService();
                            } else if (smsMode.equals("S") & mode == AudioManager.RINGER_MODE_SILENT) {
                                startMessageService();
                            } else if (smsMode.equals("NV") & (mode == AudioManager.RINGER_MODE_NORMAL | mode == AudioManager.RINGER_MODE_VIBRATE)) {
                                startMessageService();
                            } else if (smsMode.equals("NS") & (mode == AudioManager.RINGER_MODE_NORMAL | mode == AudioManager.RINGER_MODE_SILENT)) {
                                startMessageService();
                            } else if (smsMode.equals("VS") & (mode == AudioManager.RINGER_MODE_SILENT | mode == AudioManager.RINGER_MODE_VIBRATE)) {
                                startMessageService();
                            } else if (smsMode.equals("NVS") & (mode == AudioManager.RINGER_MODE_VIBRATE | mode == AudioManager.RINGER_MODE_SILENT | mode == AudioManager.RINGER_MODE_NORMAL)) {
                                startMessageService();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Sent on every removal, whatever package posted the notification, with the extra
        // "command" set to "list".
        Intent i = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
        i.putExtra("command", "list");
        sendBroadcast(i);
        super.onNotificationRemoved(sbn);
    }
}
