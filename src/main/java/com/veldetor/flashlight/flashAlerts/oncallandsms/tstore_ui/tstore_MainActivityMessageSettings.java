/*
 * Settings screen for SMS flash alerts, with three sliders: on time, off time and flash count.
 * Each slider updates its field and label as it moves and saves to shared preferences on release.
 * The test button starts tstore_messageService with those values as intent extras. No timer runs
 * here; the button returns to idle when the user stops the test, when onPause runs, or when a
 * "Destroyed" MessageEvent arrives over EventBus. EventBus events are received only between
 * onStart and onStop. When ads are allowed, a banner and an interstitial are preloaded, and a back
 * press shows the interstitial before the screen closes.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services.tstore_messageService;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class tstore_MainActivityMessageSettings extends AppCompatActivity {
    SeekBar onSeekBar, offSeekBar, flashCountSeekBar;
    LinearLayout progressLayout;
    TextView offTimeLabel, onTimeLabel, flashCountText;
    /**
     * Raw slider progress. On-time and off-time are shown ×10, while flashCount is shown as is.
     */
    int onTime = 100, offTime = 100, flashCount = 5;
    /**
     * 0 means idle and 1 means a test started here is believed to be running.
     */
    private int isTesting = 0;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds a preloaded interstitial, or null when none is ready. It is set by the load callback
     * and cleared when the ad is shown, fails to show, or fails to load.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    private AdView adView;
    FrameLayout adContainer;

    /**
     * Converts the screen width to dp for the banner. For example, 720 px at density 2.0 gives 360
     * dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width in dp to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The shimmer placeholder stays in the container until onAdLoaded swaps it for the AdView. If
     * loading fails, only the shimmer is hidden.
     */
    private void loadBannerAd() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner));

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Set the ad size on the ad view.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // shimmerLayout is non-null here because loadBannerAd is only called after it has
                // been inflated in onCreate.
                if (shimmerLayout.getVisibility() == View.VISIBLE)
                    shimmerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });
    }

    private boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (tstore_messageService.class.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    RelativeLayout adFrame;
    RelativeLayout shimmerLayout;
    TextView testStatusText;

    /**
     * Loads an interstitial in the background. If loading fails, the field stays null, so back
     * presses fall straight through to the default behaviour.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                this,
                getResources().getString(R.string.interstitial),
                adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("ContentValues", loadAdError.getMessage());
                        interstitialAd = null;

                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");

                    }
                });

    }

    /**
     * With an ad ready, the progress overlay is shown for one second and then the ad is displayed.
     * Dismissing it calls onBackPressed again. By then onAdShowedFullScreenContent has cleared
     * interstitialAd, so the second call reaches super.onBackPressed and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null) {

            progressLayout.setVisibility(View.VISIBLE);
            // Bound to the current thread's looper, which on a back press is the main thread, so
            // the runnable can touch views.
            final Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A second back press within the second finds the ad already shown.
                    if (interstitialAd != null) interstitialAd.show(tstore_MainActivityMessageSettings.this);
                    progressLayout.setVisibility(View.GONE);
                }
            }, 1000);


            // The callback is attached right after the delayed show is posted, so it is already in
            // place when show runs 1000 ms later.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    tstore_MainActivityMessageSettings.this.onBackPressed();


                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    // Drop the ad so the next back press is not redirected to it again.
                    interstitialAd = null;
                    tstore_MainActivityMessageSettings.this.onBackPressed();

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;
                    Log.d("TAG", "The ad was shown.");

                }
            });


        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flsh_sms_sett);
        adFrame = findViewById(R.id.adFrame);
        adContainer = findViewById(R.id.adView);
        progressLayout=findViewById(R.id.ll_showAdsProgress);
        if (AdPolicy.shouldShowAds(this)) {
            adFrame.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater =  (getSystemService(LAYOUT_INFLATER_SERVICE) != null)
                    ? (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
            shimmerLayout =
                   (RelativeLayout) layoutInflater.inflate(R.layout.banner_shrimmer_layout, null);
            adContainer.removeAllViews();
            adContainer.addView(shimmerLayout);
            shimmerLayout.startLayoutAnimation();
            loadBannerAd();
            loadInterstitialAd();
        } else adFrame.setVisibility(View.GONE);

        // This is the same preference file as the call settings screen; the SMS values use their
        // own keys.
        SharedPreferences pref = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        prefsEditor = pref.edit();
        onSeekBar = findViewById(R.id.seekBar_on);
        offSeekBar = findViewById(R.id.seekBar_off);
        flashCountSeekBar = findViewById(R.id.seekBarFlashes);
        testStatusText = findViewById(R.id.tv_test_setting);
        offTimeLabel = findViewById(R.id.off_time_interval);
        onTimeLabel = findViewById(R.id.on_time_interval);
        flashCountText = findViewById(R.id.sms_flash_txt);
        // Defaults used until the user first releases each slider: 30, 25 and 5.
        onTime = pref.getInt("onTimeSMS", 30);
        offTime = pref.getInt("offTimeSMS", 25);
        flashCount = pref.getInt("flashCount", 5);
        onSeekBar.setProgress(onTime);
        offSeekBar.setProgress(offTime);
        flashCountSeekBar.setProgress(flashCount);
        onTimeLabel.setText(String.valueOf(onTime * 10));
        offTimeLabel.setText(String.valueOf(offTime * 10));
        flashCountText.setText(String.valueOf(flashCount));

        // As with the other sliders, these listeners are attached after the setProgress calls, so
        // restoring values does not trigger writes.
        onSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onTime = progress;
                onTimeLabel.setText(String.valueOf(onTime * 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt("onTimeSMS", onTime).apply();
            }
        });

        offSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                offTime = progress;
                offTimeLabel.setText(String.valueOf(offTime * 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt("offTimeSMS", offTime).apply();
            }
        });

        flashCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                flashCount = progress;
                flashCountText.setText(String.valueOf(flashCount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt("flashCount", flashCount).apply();
            }
        });

        findViewById(R.id.testingSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A test starts only when idle and the service is not already running.
                if (isTesting == 0) {
                    if (!isServiceRunning()) {
                        isTesting = 1;
                        testStatusText.setText("STOP TESTING");
                        // The timings are passed as progress ×12, while the labels show ×10. For
                        // example, on-time progress 30 is sent as 360 but displayed as "300".
                        startService(new Intent(tstore_MainActivityMessageSettings.this, tstore_messageService.class).putExtra("onTime", onTime * 12).putExtra("offTime", offTime * 12).

                                putExtra("flashCount", flashCount).setAction("Turn On"));


                    }
                } else {
                    try {
                        testStatusText.setText("TEST SETTINGS");
                        // isTesting is reset here only when the service is found running. If it
                        // has already ended, the "Destroyed" event handles the reset.
                        if (isServiceRunning()) {
                            isTesting = 0;
                            stopService(new Intent(tstore_MainActivityMessageSettings.this, tstore_messageService.class).putExtra("onTime", onTime).putExtra("offTime", offTime).

                                    putExtra("flashCount", flashCount));

                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it can update testStatusText. Only
     * the text "Destroyed" resets the button to idle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        Log.d("onMessageEvent", "onMessageEvent: "+messageEvent.text);
        if (messageEvent.text.equals("Destroyed")) {
            isTesting = 0;
            testStatusText.setText("TEST SETTINGS");
        }
    }


    /**
     * Leaving the screen resets the button and stops tstore_messageService whenever it is running.
     * Any exception is only logged.
     */
    protected void onPause() {
        try {
            testStatusText.setText("TEST SETTINGS");
            isTesting = 0;
            if (isServiceRunning())
                stopService(new Intent(tstore_MainActivityMessageSettings.this, tstore_messageService.class).putExtra("onTime", onTime).putExtra("offTime", offTime).

                        putExtra("flashCount", flashCount));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Registers for EventBus here and unregisters in onStop, so MessageEvents are handled only
     * while the screen is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
