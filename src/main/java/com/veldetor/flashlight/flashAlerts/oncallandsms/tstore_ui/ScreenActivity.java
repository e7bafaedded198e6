/*
 * Shows a full-screen colour panel whose window brightness and background colour the user can
 * change, with an optional anchored banner ad. The seek bar starts at the current system
 * brightness, and each change sets only this window's brightness. When AdPolicy allows ads, a
 * shimmer placeholder fills the ad container. loadBannerAd's listener then either swaps in the
 * loaded banner or hides the placeholder on failure. When ads are not allowed, the ad frame is
 * hidden.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils.VerticalSeekBar;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model.ColorPickerDialog;

public class ScreenActivity extends AppCompatActivity {
    FrameLayout adContainer;
    RelativeLayout adFrame;
    RelativeLayout bannerLayout;
    /**
     * Holds the last value set from the seek bar, from 0.0 to 1.0.
     */
    float brightness;
    private AdView adView;
    private RelativeLayout rootLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        this.rootLayout = findViewById(R.id.rl);
        this.adFrame = findViewById(R.id.adFrame);
        this.adContainer = findViewById(R.id.adView);
        VerticalSeekBar verticalSeekBar = findViewById(R.id.vertical_seekbar);
        // Stays 0 if the setting cannot be read, so the bar then starts at the bottom.
        int currentBrightness = 0;
        try {
            currentBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // System brightness ranges 0..255, the seek bar 0..100
        verticalSeekBar.setProgress((currentBrightness * 100) / 255);
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress from 0 to 100 maps to a window brightness fraction, so progress 50
                // gives 0.5f. A system value of 128 read at start gives 128*100/255 = 50 in
                // integer math. The system setting itself is not changed.
                ScreenActivity.this.brightness = i / 100.0f;
                WindowManager.LayoutParams lp = ScreenActivity.this.getWindow().getAttributes();
                lp.screenBrightness = ScreenActivity.this.brightness;
                ScreenActivity.this.getWindow().setAttributes(lp);
            }
        });
        findViewById(R.id.iv_color).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ScreenActivity.this.showColorPicker();
            }
        });
        if (AdPolicy.shouldShowAds(this)) {
            this.adFrame.setVisibility(View.VISIBLE);
            // This placeholder is shown while the banner loads, and onAdLoaded replaces it with
            // the ad view.
            this.bannerLayout = (RelativeLayout) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.banner_shrimmer_layout, null);
            this.adContainer.removeAllViews();
            this.adContainer.addView(this.bannerLayout);
            this.bannerLayout.startLayoutAnimation();
            loadBannerAd();
            // Returning here skips hiding the ad frame below.
            return;
        }
        this.adFrame.setVisibility(View.GONE);
    }

    private void showColorPicker() {
        new ColorPickerDialog(this, Color.WHITE, new ColorPickerDialog.ColorListener() {
            @Override
            public void onColorSelected(int i) {
                // Rebuilding the colour with Color.rgb drops the picked alpha, so the background
                // is always fully opaque.
                ScreenActivity.this.rootLayout.setBackgroundColor(Color.rgb(Color.red(i), Color.green(i), Color.blue(i)));
            }
        }).show();
    }

    public void loadBannerAd() {
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getResources().getString(R.string.banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(adRequest);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure the placeholder is hidden but stays in the container, and the frame
                // around it keeps its visibility.
                if (ScreenActivity.this.bannerLayout.getVisibility() == View.VISIBLE) {
                    ScreenActivity.this.bannerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                // Clearing the container first removes the placeholder, so only the banner
                // remains.
                ScreenActivity.this.adContainer.removeAllViews();
                ScreenActivity.this.adContainer.addView(ScreenActivity.this.adView);
            }
        });
    }

    // Banner size for the screen width in dp
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts pixels to dp, so 1080 px at density 3.0 gives 360 dp. It then asks for an
        // adaptive banner of that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    public void onBackPressed() {
        // Sets a flag on AdPolicy before the default back handling.
        AdPolicy.exitRequested = true;
        super.onBackPressed();
    }
}
