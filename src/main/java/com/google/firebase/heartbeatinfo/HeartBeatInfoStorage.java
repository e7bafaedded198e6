package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's heartbeat storage, kept in SharedPreferences: the time of the last heartbeat sent for
 * each tag and globally. A heartbeat is due when none was recorded on the same UTC day; answering
 * "due" records the time.
 */
class HeartBeatInfoStorage {
    private static final String GLOBAL = "fire-global";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static HeartBeatInfoStorage instance;

    private final SharedPreferences sharedPreferences;

    private HeartBeatInfoStorage(Context context) {
        this.sharedPreferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static synchronized HeartBeatInfoStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatInfoStorage(context.getApplicationContext());
        }
        return instance;
    }

    synchronized boolean shouldSendSdkHeartBeat(String tag, long time) {
        return shouldSend(tag, time);
    }

    synchronized boolean shouldSendGlobalHeartBeat(long time) {
        return shouldSend(GLOBAL, time);
    }

    private boolean shouldSend(String key, long time) {
        if (sharedPreferences.contains(key) && sharedPreferences.getLong(key, 0) / DAY_MILLIS == time / DAY_MILLIS) {
            return false;
        }
        sharedPreferences.edit().putLong(key, time).apply();
        return true;
    }
}
