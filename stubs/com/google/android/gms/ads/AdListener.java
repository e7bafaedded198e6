/* Stand-in for the Google Mobile Ads SDK (not served here): no network, blank ads; see StandInAdService. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
