/*
 * Lets the user tune the flash on/off timing used for call alerts and try it out with a six-second
 * test. The two sliders write their progress into onTime and offTime, show it ×10 in the labels,
 * and save it to shared preferences when the user releases the slider. The test button toggles
 * isTesting. Starting a test launches tstore_ServiceMain with action "Turn On", starts a countdown
 * and posts a runnable that stops the service after 6000 ms. Pressing the button again, or leaving
 * the screen, cancels all three. A banner ad is shown only when AdPolicy.shouldShowAds allows it.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services.tstore_ServiceMain;

public class tstore_FlashLightCallSettings extends AppCompatActivity {
    SeekBar onSeekBar, offSeekBar;
    TextView offTimeLabel, onTimeLabel, countdownText;
    Runnable stopTestRunnable;
    Handler stopHandler;
    /**
     * Raw slider progress values. The 100 initial values are overwritten in onCreate by the stored
     * values or the defaults.
     */
    int onTime = 100, offTime = 100;
    /**
     * Test state: initialState (0) means idle and 1 means a test started from this screen is
     * running. The button, the delayed stop runnable and onPause all reset it.
     */
    private int isTesting = 0;
    private SharedPreferences.Editor prefsEditor;
    private AdView adView;
    FrameLayout adContainer;
    RelativeLayout adFrame;
    RelativeLayout shimmerLayout;
    /**
     * Six-second countdown shown during a test. It is created once in onCreate and reused for each
     * test run.
     */
    CountDownTimer testTimer;
    View loadingView;
    TextView testStatusText;
    private final int initialState = 0;

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner, truncating the
     * result. For example, 1080 px at density 2.75 gives 392 dp.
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
     * Puts a new AdView into the container at once, replacing whatever it held. The listener then
     * hides the whole container if loading fails and shows it again once an ad arrives.
     */
    private void loadBannerAd() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Create an ad request.
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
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
                if (adContainer.getVisibility() == View.VISIBLE)
                    adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                if (adContainer.getVisibility() == View.GONE)
                    adContainer.setVisibility(View.VISIBLE);
                // loadingView is only touched when it has been assigned and is visible.
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
                    loadingView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Scans the running services for one whose class name matches tstore_ServiceMain. Any
     * exception is logged and reported as "not running", so callers then skip stopService.
     */
    private boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (tstore_ServiceMain.class.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_call_settings);
        // inflate shimmer banner

        adFrame = findViewById(R.id.adFrame);
        adContainer = findViewById(R.id.adView);
        // The ad frame and both ad loads depend on this policy check. Otherwise the frame is
        // collapsed with GONE.
        if (AdPolicy.shouldShowAds(this)) {
            adFrame.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = (getSystemService(LAYOUT_INFLATER_SERVICE) != null)
                    ? (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
            shimmerLayout =
                    (RelativeLayout) layoutInflater.inflate(R.layout.banner_shrimmer_layout, null);
            adContainer.removeAllViews();
            adContainer.addView(shimmerLayout);
            shimmerLayout.startLayoutAnimation();
            loadBannerAd();
        } else
            adFrame.setVisibility(View.GONE);
        // The defaults 25 and 30 apply until the user first releases a
        // slider.
        SharedPreferences pref = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        prefsEditor = pref.edit();
        onSeekBar = findViewById(R.id.seekBar_on);
        offSeekBar = findViewById(R.id.seekBar_off);
        testStatusText = findViewById(R.id.tv_test_tsting);
        offTimeLabel = findViewById(R.id.off_time_interval);
        onTimeLabel = findViewById(R.id.on_time_interval);
        countdownText = findViewById(R.id.txtval);
        onTime = pref.getInt("onTime", 25);
        offTime = pref.getInt("offTime", 30);
        onSeekBar.setProgress(onTime);
        offSeekBar.setProgress(offTime);
        // Labels show progress ×10. For example, the default 25 is displayed as "250".
        onTimeLabel.setText(String.valueOf(onTime * 10));
        offTimeLabel.setText(String.valueOf(offTime * 10));
        // Counts down over 6000 ms in 1000 ms steps, matching the 6000 ms stop delay below. onTick
        // receives the milliseconds left, and integer division truncates them. For example, 4998
        // ms shows "Testing 4".
        testTimer = new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                countdownText.setText("Testing " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                countdownText.setVisibility(View.GONE);
            }
        };
        // The listeners are attached after the setProgress calls above, so restoring the saved
        // values does not fire them. The field and label update on every change, but preferences
        // are written only on release.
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
                prefsEditor.putInt("onTime", onTime).apply();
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
                prefsEditor.putInt("offTime", offTime).apply();
            }
        });
        findViewById(R.id.testing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A test starts only when idle and the service is not already running. If it is
                // running for another reason, the tap does nothing.
                if (isTesting == initialState) {
                    if (!isServiceRunning()) {
                        isTesting = 1;
                        testStatusText.setText("STOP TESTING");
                        startService(new Intent(tstore_FlashLightCallSettings.this, tstore_ServiceMain.class).setAction("Turn On"));
                        testTimer.start();
                        countdownText.setVisibility(View.VISIBLE);
                        // When the delay expires, the runnable stops the service only if it is
                        // still running. In that case it also returns the button text and state to
                        // idle.
                        stopTestRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (isServiceRunning()) {
                                    testStatusText.setText("TEST SETTINGS");
                                    isTesting = initialState;
                                    stopService(new Intent(tstore_FlashLightCallSettings.this, tstore_ServiceMain.class));
                                }
                            }
                        };
                        // Handler() binds to the looper of the thread that creates it, here the
                        // main thread, so the runnable can update views.
                        stopHandler = new Handler();
                        stopHandler.postDelayed(stopTestRunnable, 6000);
                    }
                } else {
                    // Ending a test early resets the text and cancels the countdown. isTesting
                    // returns to idle and the pending runnable is removed only when the service is
                    // found running.
                    try {
                        testStatusText.setText("TEST SETTINGS");
                        countdownText.setVisibility(View.GONE);
                        if (testTimer != null)
                            testTimer.cancel();
                        if (isServiceRunning()) {
                            isTesting = initialState;
                            stopService(new Intent(tstore_FlashLightCallSettings.this, tstore_ServiceMain.class));
                            try {
                                if (stopHandler != null)
                                    stopHandler.removeCallbacks(stopTestRunnable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes any pending stop runnable so it cannot fire after the activity is gone.
        try {
            if (stopHandler != null) {
                stopHandler.removeCallbacks(stopTestRunnable);
                stopTestRunnable = null;
                stopHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Ends any test when the screen leaves the foreground. It stops tstore_ServiceMain whenever
     * that service is running, whether or not this screen started it.
     */
    protected void onPause() {
        try {
            isTesting = initialState;
            if (isServiceRunning()) {
                stopService(new Intent(tstore_FlashLightCallSettings.this, tstore_ServiceMain.class));
            }
            testStatusText.setText("TEST SETTINGS");
            countdownText.setVisibility(View.GONE);
            if (testTimer != null)
                testTimer.cancel();
            try {
                if (stopHandler != null) {
                    stopHandler.removeCallbacks(stopTestRunnable);
                    stopTestRunnable = null;
                    stopHandler = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            // If a step above throws, it still tries to stop the service before logging.
            if (isServiceRunning())
                stopService(new Intent(tstore_FlashLightCallSettings.this, tstore_ServiceMain.class));
            ex.printStackTrace();
        }
        super.onPause();
    }
}
