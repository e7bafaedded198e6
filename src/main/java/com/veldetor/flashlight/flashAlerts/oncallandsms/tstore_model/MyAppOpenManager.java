/*
 * Counts started activities to detect a return from the background, and on that change shows a
 * preloaded app-open ad, then loads the next. The constructor registers for activity callbacks and
 * starts the first load. Loads and shows are skipped while AdPolicy reports no network. If no ad
 * is ready at show time, a load starts instead, so that return shows nothing and a later one can.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui.AdPolicy;

/**
 * Shows an app-open ad when the app comes back to the foreground (an activity starts after all
 * had stopped), while AdPolicy allows it.
 */
public class MyAppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private AppOpenAd appOpenAd;
    /**
     * Activities between onActivityStarted and onActivityStopped; zero means none is visible.
     */
    private int startedActivities = 0;
    /**
     * Set when the count reaches zero and cleared on the next first start, so the very first
     * launch, with it still false, shows no ad.
     */
    private boolean inBackground = false;

    public MyAppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        if (!AdPolicy.shouldShowAds(application)) {
            return;
        }
        AppOpenAd.load(application, application.getString(R.string.app_open), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Loading is asynchronous, so a show may find null while a load has not
                        // yet finished.
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        appOpenAd = null;
                    }
                });
    }

    private void showAdIfAllowed(Activity activity) {
        // Back from a light screen skips one app-open ad.
        if (AdPolicy.exitRequested) {
            AdPolicy.exitRequested = false;
            return;
        }
        if (AdPolicy.isExternalActivityOpen || !AdPolicy.shouldShowAds(activity)) {
            return;
        }
        // No ad ready: start a load so a later return to the foreground can show one.
        if (appOpenAd == null) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared once shown, so the same ad object is not shown a second time.
                appOpenAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Loading again after dismissal keeps an ad ready for the next return.
                fetchAd();
            }
        });
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the change from zero to one after a full stop counts; moving between the app's own
        // activities keeps the count above zero.
        if (startedActivities == 1 && inBackground) {
            inBackground = false;
            showAdIfAllowed(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0) {
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
