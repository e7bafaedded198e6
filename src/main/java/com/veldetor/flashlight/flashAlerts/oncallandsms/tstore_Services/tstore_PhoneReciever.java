/*
 * Reacts to phone-state broadcasts by starting or stopping tstore_ServiceMain, which blinks the
 * torch while a call rings. onReceive first requires the battery percentage from getBatteryLevel
 * to exceed the stored "battery_interval". On RINGING it reads the lock, screen, on/off and
 * "sms_mode" settings from the "Settings" preferences, matches them against the current ringer
 * mode and calls startFlashService. IDLE or OFFHOOK calls stopFlashService and clears CALL_STATUS.
 * onReceive sets the context field at its top; startFlashService and isServiceRunning read it, so
 * they work only after that assignment.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Iterator;

public class tstore_PhoneReciever extends BroadcastReceiver {
    AudioManager audioManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context;

    /**
     * Returns the battery charge as a whole percent from the sticky ACTION_BATTERY_CHANGED intent,
     * obtained by registering a null receiver. Example: level 57 on scale 100 gives 57, and level
     * 150 on scale 200 gives 75. With no sticky intent, level and scale stay 0, the division by
     * zero throws and the catch returns 0, as it does for any other failure.
     */
    public static int getBatteryLevel(Context c) {
        int level = 0;
        try {
            Intent batteryIntent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int scale = 0;
            if (batteryIntent != null) {
                 level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                 scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            }
            return level * 100 / scale;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Starts the service only when isServiceRunning finds no instance, so a repeated ring
     * broadcast does not launch a second blink loop. On API 26 and above the added extra makes
     * tstore_ServiceMain see non-null extras and call startForeground; the extra's value is not
     * read there, since timing comes from that service's preferences. Below 26 the intent carries
     * only the action.
     */
    private void startFlashService() {
        if (!isServiceRunning()) {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(new Intent(context, tstore_ServiceMain.class).setAction("Turn On").putExtra("onTime", 1));
            } else {
                context.startService(new Intent(context, tstore_ServiceMain.class).setAction("Turn On"));
            }
        }
    }

    /**
     * Reads CALL_STATUS from the "Settings" file, overwriting the shared prefs field as it does
     * so.
     */
    private boolean isCallActive(Context context) {
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return prefs.getBoolean("CALL_STATUS", false);
    }

    /**
     * Scans every running service for one whose class name equals tstore_ServiceMain's; a null
     * ActivityManager or any exception gives false, so the start path then launches the service.
     */
    private boolean isServiceRunning() {
        try {
            ActivityManager activityManager;
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.RunningServiceInfo runningServiceInfo;
                for (Iterator<ActivityManager.RunningServiceInfo> iterator = activityManager.getRunningServices(Integer.MAX_VALUE).iterator(); iterator.hasNext(); ) {
                    runningServiceInfo = iterator.next();
                    if (tstore_ServiceMain.class.getName().equals(runningServiceInfo.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setCallStatus(boolean status, Context context) {
        prefsEditor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("CALL_STATUS", status);
        prefsEditor.apply();
    }

    /**
     * On API 26 and above the service is sent a "Turn Off" action, which makes it switch the torch
     * off, release it and stop itself; below 26 it is stopped directly with stopService. Either
     * way nothing is sent when isServiceRunning finds no instance.
     */
    public void stopFlashService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                if(isServiceRunning()){
                    context.startService(new Intent(context, tstore_ServiceMain.class).setAction("Turn Off"));
                }
            } else {
                if(isServiceRunning()){
                    context.stopService(new Intent(context, tstore_ServiceMain.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        this.context = context;
        Log.d("onReceive", "onReceive: ");
        String lastCallState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int bettryStatus = prefs.getInt("battery_interval", 5);
        Log.d("bettarylevel", "onReceive: " + "       " + bettryStatus + "       " + getBatteryLevel(this.context));
        // Handling goes on only while the charge is strictly above the threshold: with the default
        // 5, a level of 6 proceeds and a level of 5 does nothing, which also skips the stop on
        // IDLE or OFFHOOK.
        if (bettryStatus < getBatteryLevel(this.context)) {
            // Other broadcast actions, and PHONE_STATE intents without a state extra, are ignored.
            if (intent.getAction().equals("android.intent.action.PHONE_STATE") && lastCallState != null) {
                try {
                    KeyguardManager keyguardManager;
                    int ringerMode = 0;
                    if (lastCallState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // CALL_ON is set on every ring; CALL_STATUS is rewritten as true only when
                        // it already reads true.
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("CALL_ON", true);
                        prefsEditor.apply();
                        if (isCallActive(context)) {
                            setCallStatus(true, context);
                        }
                        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

                        // With the defaults (Fncall 1, FnLock 1, on_off "ON", Fscreen 1), FnLock
                        // is not 0, so the lock-screen branch is skipped and the second branch
                        // handles the ring.
                        int systemOn = prefs.getInt("Fncall", 1);
                        int appLock = prefs.getInt("FnLock", 1);
                        String flashState = prefs.getString("on_off", "ON");
                        int screenStatus= prefs.getInt("Fscreen",1);
                        // When FnLock is 0 and Fscreen is 1 or 2, flashing depends only on the
                        // keyguard being active, and Fncall and on_off are not consulted. With the
                        // screen unlocked this branch does nothing, and the else branch is not
                        // tried.
                        if(appLock==0 && (screenStatus==1 ||screenStatus==2  )) {
                            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                                String settinFlash = prefs.getString("sms_mode", "NVS");
                                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                // If the AudioManager is null, ringerMode stays 0, which equals
                                // RINGER_MODE_SILENT, so modes containing S still flash.
                                if (audioManager != null) {
                                    ringerMode = audioManager.getRingerMode();
                                }
                                // sms_mode lists the ringer modes that allow flashing as letters:
                                // N normal, V vibrate, S silent, in the combinations N, V, S, NV,
                                // NS, VS and NVS. The string "null" turns flashing off, and any
                                // other value matches no branch. Example: with "VS", a phone on
                                // vibrate starts the service, and one ringing normally does not.
                                if (!settinFlash.equals("null")) {
                                    if (settinFlash.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                        startFlashService();
                                    } else if (settinFlash.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                        startFlashService();
                                    } else if (settinFlash.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                        startFlashService();
                                    } else if (settinFlash.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                        startFlashService();
                                    } else if (settinFlash.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                        startFlashService();
                                    } else if (settinFlash.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                        startFlashService();
                                    } else if ((ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL) & settinFlash.equals("NVS")) {
                                        startFlashService();
                                    }
                                }
                            }
                        }else if ((systemOn == 1)&((flashState).equals("ON"))) {
                            String settinFlash = prefs.getString("sms_mode", "NVS");
                            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager != null) {
                                ringerMode = audioManager.getRingerMode();
                            }
                            // Same ringer-mode matching as the lock-screen branch above.
                            if (!settinFlash.equals("null")) {
                                if (settinFlash.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                    startFlashService();
                                } else if (settinFlash.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                    startFlashService();
                                } else if (settinFlash.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                    startFlashService();
                                } else if (settinFlash.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                    startFlashService();
                                } else if (settinFlash.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                    startFlashService();
                                } else if (settinFlash.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                    startFlashService();
                                } else if ((ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL) & settinFlash.equals("NVS")) {
                                    startFlashService();
                                }
                            }
                        }
                    } else if (lastCallState.equals(TelephonyManager.EXTRA_STATE_IDLE) || lastCallState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        try {
                            stopFlashService(context);
                            setCallStatus(false, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
