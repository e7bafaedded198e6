/* Stand-in for the Google Mobile Ads SDK (not served here): no network, blank ads; see StandInAdService. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A blank banner of its AdSize's height; its listener hears the load's answer. */
public final class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(adSize.heightInPixels(getContext()));
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInAdService.answer(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
