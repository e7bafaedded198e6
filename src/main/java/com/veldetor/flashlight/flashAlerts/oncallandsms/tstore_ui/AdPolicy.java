package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * When ads may be shown, and the flags the screens set for the app-open ad.
 */
public class AdPolicy {
    /**
     * Set when the user leaves a light screen with back; the next app-open ad is skipped once.
     */
    public static boolean exitRequested = false;
    public static boolean resumed = false;
    /**
     * Set while a system screen opened by the app is in front; no app-open ad shows meanwhile.
     */
    public static boolean isExternalActivityOpen = false;

    /**
     * Ads are shown only while the device has an active network connection.
     */
    public static boolean shouldShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
