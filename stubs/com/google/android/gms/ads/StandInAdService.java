/* Stand-in for the Google Mobile Ads SDK (not served here): no network, blank ads; see StandInAdService. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in's ad service. Every load answers on the main thread with a blank ad, or with a
 * LoadAdError after failLoads(true), a call for tests only. A full-screen ad's show() reports
 * shown, then dismissed, and is counted in shows.
 */
public final class StandInAdService {
    private static boolean failing = false;
    public static int shows = 0;

    private StandInAdService() {
    }

    public static void failLoads(boolean fail) {
        failing = fail;
    }

    public static <T> void load(T ad, AdLoadCallback<T> callback) {
        answer(() -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }

    static void answer(Runnable loaded, java.util.function.Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failing) {
                failed.accept(new LoadAdError("No ad from the stand-in ad service."));
            } else {
                loaded.run();
            }
        });
    }

    /** A full-screen ad (interstitial, app-open) of the stand-in. */
    public abstract static class FullScreenAd {
        private FullScreenContentCallback callback;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        public void show(Activity activity) {
            shows++;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
            }
        }
    }
}
