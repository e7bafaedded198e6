package com.veldetor.flashlight.flashAlerts.oncallandsms;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model.MyAppOpenManager;

public class mainApplication extends Application {
    private static MyAppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from MobileAds.initialize is only printed, so onCreate still goes on to create the app-open
        // manager.
        try {MobileAds.initialize(this, initializationStatus -> {});}catch (Exception e){e.printStackTrace();}
        appOpenManager = new MyAppOpenManager(this);
    }
}
