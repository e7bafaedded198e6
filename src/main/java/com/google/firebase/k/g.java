package com.google.firebase.k;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's heartbeat storage, kept in SharedPreferences: the time of the last heartbeat sent for
 * each tag and globally. A heartbeat is due when none was recorded on the same UTC day; answering
 * "due" records the time.
 */
class g {
    private static final String GLOBAL = "fire-global";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static g a;

    private final SharedPreferences b;

    private g(Context context) {
        this.b = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static synchronized g a(Context context) {
        if (a == null) {
            a = new g(context.getApplicationContext());
        }
        return a;
    }

    synchronized boolean d(String tag, long time) {
        return e(tag, time);
    }

    synchronized boolean c(long time) {
        return e(GLOBAL, time);
    }

    private boolean e(String key, long time) {
        if (b.contains(key) && b.getLong(key, 0) / DAY_MILLIS == time / DAY_MILLIS) {
            return false;
        }
        b.edit().putLong(key, time).apply();
        return true;
    }
}
