package com.veldetor.flashlight.flashAlerts.oncallandsms;

import android.app.Application;

import com.google.android.gms.ads.n;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model.MyAppOpenManager;

public class mainApplication extends Application {
    private static MyAppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from n.a is only printed, so onCreate still goes on to create the app-open
        // manager.
        try {n.a(this, initializationStatus -> {});}catch (Exception e){e.printStackTrace();}
        appOpenManager = new MyAppOpenManager(this);
    }
}
