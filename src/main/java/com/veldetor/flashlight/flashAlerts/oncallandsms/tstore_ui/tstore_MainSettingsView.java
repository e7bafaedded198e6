/*
 * Shows the flash-alert settings screen and saves every change at once to the private
 * SharedPreferences file "Settings". It has three switches (call, SMS and lock), a
 * battery-threshold slider dialog and three check icons for the SMS ringer modes. onCreate finds
 * the views, reads the stored values into fields and the views (loadSettings, loadBatteryInterval,
 * restoreSmsModeIcons), and only then attaches the switch listeners, so restoring the switches
 * does not write preferences. When AdPolicy allows ads, it also loads a banner, and an
 * interstitial that onBackPressed shows before the screen closes.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.kyleduo.switchbutton.SwitchButton;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services.tstore_notificationService;

public class tstore_MainSettingsView extends AppCompatActivity {
    private Toolbar toolbar;
    private InterstitialAd interstitialAd;
    LinearLayout adProgressLayout;

    TextView batteryThresholdText;
    AlertDialog seekBarDialog;

    SwitchButton callSwitch, smsSwitch, lockSwitch;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    ImageView normalCheck, silentCheck, vibrateCheck;


    // notification types
    int smsEnabled = 0;
    /**
     * Each of these holds 0 or 1 and mirrors an int preference: "Fncall", "Fnsms", "Fnot" and
     * "FnLock". For the lock flag the meaning is inverted: 0 means the lock switch is on.
     */
    int callEnabled = 0;
    int notificationEnabled = 0;
    int lockEnabled = 0;

    /**
     * Stored mode string built by saveSmsMode from the three ring flags below. The flags mirror
     * the check icons and are toggled one at a time.
     */
    String smsMode;
    Boolean ringNormal = false, ringVibrate = false, ringSilent = false;
    /**
     * Battery threshold in percent. loadBatteryInterval replaces this initial 15 with the stored
     * value, or with 5 when nothing is stored.
     */
    int batteryInterval = 15;


    private AdView bannerAdView;
    FrameLayout bannerContainer;
    RelativeLayout adFrame;
    FrameLayout nativeAdFrame;
    RelativeLayout bannerShimmer;



    /**
     * Converts the screen width from pixels to density-independent units, which the adaptive
     * banner API expects. For example, 1080 px at density 2.75 gives (int) 392.7 = 392.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds the banner in code rather than in the layout, because the adaptive size can only be
     * worked out at runtime from the display width.
     */
    private void loadBannerAd() {
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getResources().getString(R.string.banner));
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = computeAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure the shimmer placeholder is hidden but left in the container, so the
                // ad frame stays empty.
                if (bannerShimmer.getVisibility() == View.VISIBLE) {
                    bannerShimmer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                // Replaces the shimmer placeholder added in onCreate with the loaded banner.
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerAdView);

            }
        });
    }



    /**
     * Colours each switch from its current checked state, then attaches the listeners that
     * recolour and persist on every later change. It must run after loadSettings, or the initial
     * setChecked calls would fire these listeners and rewrite the preferences.
     */
    private void setupSwitchColors() {
        if (callSwitch.isChecked()) {
            callSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            callSwitch.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        } else {
            callSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        }

        if (smsSwitch.isChecked()) {
            smsSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            smsSwitch.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        } else {
            smsSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        }


        if (lockSwitch.isChecked()) {
            lockSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            lockSwitch.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        } else {
            lockSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        }

        callSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // toggleCallFlash flips callEnabled without looking at isChecked, so it depends on
                // callEnabled already matching the switch. loadSettings sets up that match.
                toggleCallFlash();
                if (isChecked) {
                    callSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    callSwitch.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                } else {
                    callSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                }
            }
        });

        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Android lists the enabled notification listeners as a colon-separated string of
                // flattened component names in this secure setting. A substring match on this
                // app's service name tells whether access has been granted.
                String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                String cn = new ComponentName(tstore_MainSettingsView.this, tstore_notificationService.class).flattenToString();
                boolean enabled = enabledNotificationListeners != null && enabledNotificationListeners.contains(cn);

                if (isChecked) {
                    smsSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    smsSwitch.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));

                    // Without listener access, the system settings page opens with request code
                    // 444. The preference is not written here; onActivityResult checks access
                    // again and sets both the switch and "Fnsms" from the result.
                    if (!enabled) {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        AdPolicy.isExternalActivityOpen = true;
                        startActivityForResult(intent, 444);
                    } else {
                        smsEnabled = 1;
                        smsSwitch.setChecked(true);
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("Fnsms", smsEnabled).apply();
                    }
                } else {
                    smsEnabled = 0;
                    smsSwitch.setChecked(false);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("Fnsms", smsEnabled).apply();
                    smsSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                }
            }
        });

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lockSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    lockSwitch.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    // Stores 0 when the lock switch is on, matching loadSettings, which checks the
                    // switch only when "FnLock" equals 0.
                    lockEnabled = 0;
                    lockSwitch.setChecked(true);

                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("FnLock", lockEnabled).apply();
                } else {
                    lockEnabled = 1;
                    lockSwitch.setChecked(false);

                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("FnLock", lockEnabled).apply();
                    lockSwitch.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                }
            }
        });
    }

    /**
     * Builds a fresh dialog on every call. The slider starts at batteryInterval, and each drag
     * step writes the value straight to "battery_interval", so closing the dialog any other way
     * than OK still keeps the last value.
     */
    private void showBatteryDialog() {
        View view = getLayoutInflater().inflate(R.layout.seekbar_dialogue, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);

        SeekBar seekBar = view.findViewById(R.id.seekBar);

        TextView seekBarText = view.findViewById(R.id.seekBarTxt);


        seekBar.setProgress(batteryInterval);
        // The dialog label and the screen label both show the value followed by a percent sign,
        // for example "15  %" and "15 %".
        seekBarText.setText(batteryInterval + "  %");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                batteryInterval = i;
                seekBarText.setText(i + " %");
                prefsEditor = prefs.edit();
                prefsEditor.putInt("battery_interval", batteryInterval).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        try {
            seekBarDialog = builder.create();
            if (seekBarDialog.getWindow() != null) {
                seekBarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Button selectDialogueBtn = view.findViewById(R.id.ok_setting);

        // The dialog was just created and so is not yet showing; in practice this branch shows it.
        if (seekBarDialog != null && seekBarDialog.isShowing()) {
            seekBarDialog.dismiss();
        } else if (seekBarDialog != null) {
            seekBarDialog.show();
        }
        selectDialogueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only copies the already saved value to the screen label and closes the
                // dialog. The preference was written during the drag.
                batteryThresholdText.setText(batteryInterval + " %");
                seekBarDialog.dismiss();
            }
        });
    }

    /**
     * Each call flips the stored call flag, 1 becoming 0 and 0 becoming 1, and writes it to
     * "Fncall". It also sets the switch to the new value.
     */
    public void toggleCallFlash() {
        if (callEnabled == 0) {
            callEnabled = 1;
            callSwitch.setChecked(true);
            prefsEditor = prefs.edit();
            prefsEditor.putInt("Fncall", callEnabled).apply();
        } else {
            callEnabled = 0;
            callSwitch.setChecked(false);
            prefsEditor = prefs.edit();
            prefsEditor.putInt("Fncall", callEnabled).apply();
        }
    }

    public void loadBatteryInterval() {
        batteryInterval = prefs.getInt("battery_interval", 5);
        batteryThresholdText.setText(batteryInterval + " %");

    }


    /**
     * The defaults matter on first launch: the call flash is on (1), SMS is off (0), and lock is
     * 1, which leaves the lock switch off. Only the switches are set here; the listeners are
     * attached later in setupSwitchColors.
     */
    public void loadSettings() {
        callEnabled = prefs.getInt("Fncall", 1);
        smsEnabled = prefs.getInt("Fnsms", 0);
        notificationEnabled = prefs.getInt("Fnot", 0);
        lockEnabled = prefs.getInt("FnLock", 1);


        Log.d("initGerneralSettings", "initGerneralSettings: " + callEnabled + "       " + smsEnabled + "         " + notificationEnabled + "     " + lockEnabled);

        callSwitch.setChecked(callEnabled != 0);
        smsSwitch.setChecked(smsEnabled != 0);
        lockSwitch.setChecked(lockEnabled == 0);


    }



    /**
     * The loaded ad is kept in interstitialAd. On failure the field is set to null, so
     * onBackPressed falls through to a normal back.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitial) {
                        interstitialAd = interstitial;
                        Log.i("ContentValues", "onAdLoaded");
                    }
                });
    }


    /**
     * The string "null" is the default returned when no mode has been stored. In that case all
     * three modes are checked and "NVS" is saved, and the "NVS" branch below then applies the same
     * state. Each later branch matches one exact string saveSmsMode can produce. The empty string,
     * saved when nothing is selected, matches none of them, so icons and flags keep their current
     * values.
     */
    public void restoreSmsModeIcons() {
        smsMode = prefs.getString("sms_mode", "null");
        if (smsMode.equals("null")) {
            normalCheck.setImageResource(R.drawable.check);
            vibrateCheck.setImageResource(R.drawable.check);
            silentCheck.setImageResource(R.drawable.check);
            ringNormal = true;
            ringVibrate = true;
            ringSilent = true;
            smsMode = "NVS";

            prefsEditor = prefs.edit();
            prefsEditor.putString("sms_mode", smsMode).apply();
        }
        if (smsMode.equals("N")) {
            normalCheck.setImageResource(R.drawable.check);
            vibrateCheck.setImageResource(R.drawable.uncheck);
            silentCheck.setImageResource(R.drawable.uncheck);
            ringNormal = true;
            ringVibrate = false;
            ringSilent = false;
        }
        if (smsMode.equals("V")) {
            normalCheck.setImageResource(R.drawable.uncheck);
            vibrateCheck.setImageResource(R.drawable.check);
            silentCheck.setImageResource(R.drawable.uncheck);
            ringNormal = false;
            ringVibrate = true;
            ringSilent = false;
        }
        if (smsMode.equals("S")) {
            normalCheck.setImageResource(R.drawable.uncheck);
            vibrateCheck.setImageResource(R.drawable.uncheck);
            silentCheck.setImageResource(R.drawable.check);
            ringNormal = false;
            ringVibrate = false;
            ringSilent = true;
        }
        if (smsMode.equals("NV")) {
            normalCheck.setImageResource(R.drawable.check);
            vibrateCheck.setImageResource(R.drawable.check);
            silentCheck.setImageResource(R.drawable.uncheck);
            ringNormal = true;
            ringVibrate = true;
            ringSilent = false;
        }
        if (smsMode.equals("NS")) {
            normalCheck.setImageResource(R.drawable.check);
            vibrateCheck.setImageResource(R.drawable.uncheck);
            silentCheck.setImageResource(R.drawable.check);
            ringNormal = true;
            ringVibrate = false;
            ringSilent = true;
        }
        if (smsMode.equals("VS")) {
            normalCheck.setImageResource(R.drawable.uncheck);
            vibrateCheck.setImageResource(R.drawable.check);
            silentCheck.setImageResource(R.drawable.check);
            ringNormal = false;
            ringVibrate = true;
            ringSilent = true;
        }
        if (smsMode.equals("NVS")) {
            normalCheck.setImageResource(R.drawable.check);
            vibrateCheck.setImageResource(R.drawable.check);
            silentCheck.setImageResource(R.drawable.check);
            ringNormal = true;
            ringVibrate = true;
            ringSilent = true;
        }
    }

    /**
     * Flips one mode's flag and icon, then saves the whole combination. toggleSilentRing and
     * toggleVibrateRing work the same way.
     */
    public void toggleNormalRing() {
        if (ringNormal) {
            normalCheck.setImageResource(R.drawable.uncheck);
            ringNormal = false;
        } else {
            normalCheck.setImageResource(R.drawable.check);
            ringNormal = true;
        }
        saveSmsMode();
    }

    public void toggleSilentRing() {
        if (ringSilent) {
            silentCheck.setImageResource(R.drawable.uncheck);
            ringSilent = false;
        } else {
            silentCheck.setImageResource(R.drawable.check);
            ringSilent = true;
        }
        saveSmsMode();
    }

    /**
     * The checks run in order and later matches overwrite earlier ones, so the most specific
     * combination wins. With normal and silent selected, smsMode becomes "N", then "S", then "NS".
     * With none selected it ends as the empty string.
     */
    public void saveSmsMode() {
        // N, V and S stand for the normal, vibrate and silent ringer modes
        if (ringNormal) smsMode = "N";
        if (ringVibrate) smsMode = "V";
        if (ringSilent) smsMode = "S";
        if (ringNormal & ringVibrate) smsMode = "NV";
        if (ringNormal & ringSilent) smsMode = "NS";
        if (ringVibrate & ringSilent) smsMode = "VS";
        if (ringNormal & ringVibrate & ringSilent) smsMode = "NVS";
        if (!ringNormal & !ringVibrate & !ringSilent) smsMode = "";


        prefsEditor = prefs.edit();
        prefsEditor.putString("sms_mode", smsMode).apply();

    }

    public void toggleVibrateRing() {
        if (ringVibrate) {
            vibrateCheck.setImageResource(R.drawable.uncheck);
            ringVibrate = false;
        } else {
            vibrateCheck.setImageResource(R.drawable.check);
            ringVibrate = true;
        }
        saveSmsMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("onActivityResult", "onActivityResult:        " + requestCode + "            " + resultCode);
        // Runs when the user comes back from the notification listener settings. Access is read
        // again because the result code does not say whether the user granted it.
        if (requestCode == 444) {
            String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            String cn = new ComponentName(tstore_MainSettingsView.this, tstore_notificationService.class).flattenToString();
            boolean enabled = enabledNotificationListeners != null && enabledNotificationListeners.contains(cn);


            if (!enabled) {

                smsEnabled = 0;
                smsSwitch.setChecked(false);
                prefsEditor = prefs.edit();
                prefsEditor.putInt("Fnsms", smsEnabled).apply();

            } else {
                smsEnabled = 1;
                smsSwitch.setChecked(true);
                prefsEditor = prefs.edit();
                prefsEditor.putInt("Fnsms", smsEnabled).apply();
            }

            // Clears the flag set before the settings page was opened.
            AdPolicy.isExternalActivityOpen = false;

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // A loaded interstitial delays leaving the screen. A progress overlay shows for one
        // second, then the ad is shown. When the ad is dismissed, or fails to show, onBackPressed
        // runs again; interstitialAd is null by then, so the else branch closes the screen
        // normally.
        if (interstitialAd != null) {
            adProgressLayout.setVisibility(View.VISIBLE);

            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A second back press within the second finds the ad already shown.
                    if (interstitialAd != null) interstitialAd.show(tstore_MainSettingsView.this);
                    adProgressLayout.setVisibility(View.GONE);

                }
            }, 1000);

            // The callback is attached right away, before the delayed show runs, so every outcome
            // of showing reaches it.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    tstore_MainSettingsView.this.onBackPressed();

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    interstitialAd = null;
                    tstore_MainSettingsView.this.onBackPressed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the ad here means the re-entry from onAdDismissedFullScreenContent
                    // takes the normal back path instead of showing the ad again.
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
        setContentView(R.layout.activity_settings);

        adFrame = findViewById(R.id.adFrame);
        bannerContainer = findViewById(R.id.adView);
        toolbar = findViewById(R.id.toolbar_settings);
        nativeAdFrame = findViewById(R.id.frame_native_ad);
        adProgressLayout = findViewById(R.id.ll_showAdsProgress);

        // With ads on, a shimmer placeholder fills the banner container until loadBannerAd
        // replaces it. The interstitial is loaded early so it can be ready by the time the user
        // presses back.
        if (AdPolicy.shouldShowAds(tstore_MainSettingsView.this)) {
            adFrame.setVisibility(View.VISIBLE);

            LayoutInflater inflater =
                    (getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null) ? (LayoutInflater)
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
            bannerShimmer = (RelativeLayout) inflater.inflate(R.layout.banner_shrimmer_layout, null);
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerShimmer);
            bannerShimmer.startLayoutAnimation();
            loadBannerAd();

            loadInterstitialAd();
        } else {
            adFrame.setVisibility(View.GONE);

        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Asks for phone-state and camera permission together (request code 20) when either one is
        // missing.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(tstore_MainSettingsView.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, 20);
        }


        // prefs and the three switches must be assigned before loadSettings, which reads and sets
        // them.
        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        callSwitch = findViewById(R.id.switchCall);
        smsSwitch = findViewById(R.id.switchSMS);
        lockSwitch = findViewById(R.id.switch_locked);

        batteryThresholdText = findViewById(R.id.txt_battery_threshold);


        loadSettings();


        // The check icons are looked up here; restoreSmsModeIcons and the toggle methods need them
        // before they run.
        normalCheck = findViewById(R.id.chk_normal);
        vibrateCheck = findViewById(R.id.chk_vibrate);
        silentCheck = findViewById(R.id.chk_silent);

        findViewById(R.id.rel_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNormalRing();
            }
        });

        findViewById(R.id.rel_silent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSilentRing();
            }
        });
        findViewById(R.id.rel_vibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVibrateRing();
            }
        });

        // The call and SMS labels open the detailed setting screens for calls and messages.
        findViewById(R.id.txt_calls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(tstore_MainSettingsView.this, tstore_FlashLightCallSettings.class));
            }
        });

        findViewById(R.id.txt_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(tstore_MainSettingsView.this, tstore_MainActivityMessageSettings.class));

            }
        });

        findViewById(R.id.rel_top3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatteryDialog();
            }
        });
        // Run last, so the listeners attach only after the switches hold their stored states, and
        // the battery label and mode icons show the saved values.
        setupSwitchColors();
        loadBatteryInterval();
        restoreSmsModeIcons();
    }

}
