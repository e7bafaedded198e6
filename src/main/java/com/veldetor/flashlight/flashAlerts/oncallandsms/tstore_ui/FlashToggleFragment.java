/*
 * Shows one on/off toggle image for flash alerts and keeps its state in the "Settings"
 * SharedPreferences file, writing keys such as on_off, changestatus and user_wants with commit on
 * every change. onCreateView inflates the layout, creates the click sound, wires the toggle and
 * settings listeners, then calls applyStartupState. That method treats a stored "onstart" of "0"
 * as the first start and afterwards writes "2". A toggle tap plays the click and runs
 * updateToggleState, which picks the new state from the stored keys and can force OFF and show the
 * battery dialog. When AdPolicy.shouldShowAds allows, a shimmer placeholder is shown and then
 * replaced by an adaptive banner once it loads.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services.tstore_notificationService;

import java.util.Objects;

public class FlashToggleFragment extends Fragment {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageView toggleImage;
    RelativeLayout settingsLayout;
    View rootView;
    /**
     * Holds the last on_off value read by applyStartupState or by the normal-mode branch of
     * updateToggleState.
     */
    String onOffState =null;
    /**
     * Read once in applyStartupState before it stores "2", so for the life of this fragment it
     * keeps the pre-start value and updateToggleState can still tell that this view was created on
     * the first start.
     */
    String onStartState;
    /**
     * Static, so the values are shared by every instance. appOpenCount is reloaded from
     * num_of_app_open in each onCreateView, and clickCount grows by one per toggle tap without
     * ever being reset here.
     */
    static int appOpenCount = 0, clickCount = 0;
    /**
     * Only read in onCreateView to set an initial image, which applyStartupState then overrides.
     */
    Boolean toggleOn = false;
    /**
     * Set to 1 on a settings tap and to 2 on a toggle tap.
     */
    int pendingAction = 0;
    MediaPlayer clickSound;
    RelativeLayout adFrame, bannerShimmer;
    FrameLayout adContainer;
    CardView nativeAdCard;
    ImageView headerImage;

    //banner ad
    private AdView bannerAdView;

    /**
     * Converts the screen width to dp for the adaptive banner, e.g. 1080 px at density 3.0 gives
     * 360 dp. The int cast truncates, so 1080 px at 2.75 gives 392 rather than 392.7. Needs an
     * attached activity.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Both callbacks read bannerShimmer and adContainer, so onCreateView has to assign them before
     * calling this.
     */
    private void loadBannerAd(){
        bannerAdView = new AdView(getContext());
        bannerAdView.setAdUnitId(getResources().getString(R.string.banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        bannerAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new com.google.android.gms.ads.AdListener(){

            @Override
            public void onAdFailedToLoad(LoadAdError adError){
                super.onAdFailedToLoad(adError);
                // On failure only the shimmer placeholder is hidden and the frame stays visible.
                // On success the onAdLoaded callback below swaps the placeholder for the banner.
                if (bannerShimmer.getVisibility() == RelativeLayout.VISIBLE){
                    bannerShimmer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(){
                // Clears the shimmer placeholder so that only the banner remains in the container.
                adContainer.removeAllViews();
                adContainer.addView(bannerAdView);
            }
        });
    }

    /**
     * Decides the state after a tap from three stored keys: low, charger_connect and alert. Only
     * Resources.NotFoundException is caught, so any other failure propagates to the click handler.
     */
    private void updateToggleState() {
        try {
            prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
            String low_state = prefs.getString("low", "OFF");
            String appStartState = prefs.getString("app_start","ON");
            // In low-battery mode, a charger_connect of 1 or 2 lets app_start pick the state. Any
            // other value, including the default 0, forces OFF.
            if (low_state.equals("ON")) {
                int charCond = prefs.getInt("charger_connect", 0);
                if (charCond == 1||charCond == 2) {

                    // app_start defaults to "ON", so a missing key leads to the OFF branch below.
                    if (appStartState.equals("OFF")){
                        toggleImage.setImageResource(R.drawable.toggle_on);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "ON");
                        prefsEditor.putString("changestatus", "ON");
                        prefsEditor.putInt("user_wants", 1);
                        prefsEditor.commit();
                    }
                    else {
                        toggleImage.setImageResource(R.drawable.toggle_off);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "OFF");
                        prefsEditor.putString("changestatus", "OFF");
                        prefsEditor.commit();
                    }



                } else {
                    // The dialog appears only when on_off is already OFF, meaning the toggle was
                    // tapped while disabled. A missing key defaults to "ON", so no dialog is
                    // shown.
                    if (prefs.getString("on_off", "ON").equals("OFF")) {
                        showBatteryAlert();
                    }
                    toggleImage.setImageResource(R.drawable.toggle_off);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("on_off", "OFF");
                    prefsEditor.putString("changestatus", "OFF");
                    prefsEditor.commit();


                }
            } else {
                // In normal mode the toggle flips on_off, but only while alert is "OFF". A missing
                // on_off defaults to "OFF", so the first tap turns it ON.
                onOffState = prefs.getString("on_off", "OFF");
                String alert = prefs.getString("alert", "OFF");
                if (alert != null && "OFF".equals(alert)) {
                    if (onOffState != null && "OFF".equals(onOffState)) {
                        // Only on the first-start view is the notification service started here on
                        // turning ON; on later starts applyStartupState has already started it.
                        if (onStartState!=null && "0".equals(onStartState)){
                            Intent service = new Intent(getContext(), tstore_notificationService.class);
                            getActivity().startService(service);
                        }
                        toggleImage.setImageResource(R.drawable.toggle_on);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "ON");
                        prefsEditor.putInt("user_wants", 1);
                        prefsEditor.commit();

                    } else {
                        toggleImage.setImageResource(R.drawable.toggle_off);

                        prefsEditor = prefs.edit();
                        prefsEditor.putString("on_off", "OFF");
                        prefsEditor.putInt("user_wants", 0);
                        prefsEditor.commit();
                    }
                } else {

                    // Any alert value other than "OFF" forces the toggle OFF and leaves user_wants
                    // unchanged.
                    toggleImage.setImageResource(R.drawable.toggle_off);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("on_off", "OFF");
                    prefsEditor.commit();

                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toggle button state when the view is created: ON on the first start,
     * otherwise from the saved on/off state.
     */
    public void applyStartupState(){
        // Must run after toggleImage is found, because both branches set its image.
        prefs=requireActivity().getSharedPreferences("Settings",Context.MODE_PRIVATE);
        //by default set to ON
        onOffState=prefs.getString("on_off","ON");
        onStartState=prefs.getString("onstart","0");
        // onstart defaults to "0", so a fresh install takes this branch and stores ON together
        // with user_wants 1.
        if (onStartState.equals("0")){

            toggleImage.setImageResource(R.drawable.toggle_on);
            prefsEditor=prefs.edit();
            prefsEditor.putString("on_off","ON");
            prefsEditor.putString("changestatus","ON");
            prefsEditor.putInt("user_wants",1);
            prefsEditor.commit();
        }
        else {

            // Runs on every view creation after the first start, whatever the on/off state is.
            Intent service=new Intent(getContext(),tstore_notificationService.class);
            getActivity().startService(service);
            if ("OFF".equals(onOffState)) {
                prefs.getString("alert", "OFF").equals("ON");
                toggleImage.setImageResource(R.drawable.toggle_off);

            } else {
                toggleImage.setImageResource(R.drawable.toggle_on);
            }
        }

        //set onstart to 2, marking that the first start has been handled

        prefsEditor=prefs.edit();
        prefsEditor.putString("onstart","2");
        prefsEditor.commit();
    }

    public void onToggleClicked() {
        pendingAction = 2;

        // Counted before the sound plays and before the state changes, so a tap is counted even if
        // updateToggleState fails.
        clickCount = clickCount + 1;

        // A click still playing starts again from the beginning.
        if(clickSound.isPlaying()){
            clickSound.seekTo(0);
        }
        clickSound.start();
        updateToggleState();
    }

    //alert dialogue box
    public void showBatteryAlert(){
        // Wraps the context in AppTheme so the appcompat dialog gets a compatible theme. Because
        // it is not cancelable, only the OK button closes it.
        androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(getContext(), R.style.AppTheme)).create();
        alert.setTitle("Alert!!");
        alert.setCancelable(false);
        alert.setIcon(R.drawable.icn_launcher);
        prefs = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Defaults to 20 when unset, which gives a message that reads "...adjusted level i.e 20%
        // Kindly adjust...".
        int i = prefs.getInt("battery_interval", 20); // getting value of battery interval
        String msg = "Button disabled due to battery level reached to adjusted level i.e " + i + "% Kindly adjust your battery level from menu or recharge your mobile battery.";
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_flash_light_alert, container, false);
        // Created for each view; a recreated view releases the earlier one, and onDestroy stops
        // and releases the last.
        if (clickSound != null) clickSound.release();
        clickSound = MediaPlayer.create(getContext(), R.raw.click);

        adFrame = rootView.findViewById(R.id.adFrame);
        adContainer = rootView.findViewById(R.id.adView);
        prefs = requireActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Updates the static counter from prefs each time the view is created.
        appOpenCount = prefs.getInt("num_of_app_open",0);
        toggleImage = rootView.findViewById(R.id.enable_disbale);
        settingsLayout = rootView.findViewById(R.id.settings);

        nativeAdCard = rootView.findViewById(R.id.cardview_native);
        headerImage = rootView.findViewById(R.id.header_image);

        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClicked();
            }
        });


        // This image is only a placeholder, because applyStartupState below sets the real one.
        if (toggleOn) {
            toggleImage.setImageResource(R.drawable.toggle_on);
        } else {
            toggleImage.setImageResource(R.drawable.toggle_off);
        }
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before SettingsView opens.
                pendingAction = 1;
                startActivity(new Intent(getContext(), tstore_MainSettingsView.class));

            }
        });
        // Called after toggleImage and its listener are set up, and before the ad code.
        applyStartupState();

        if (AdPolicy.shouldShowAds(Objects.requireNonNull(getContext()))){
            adFrame.setVisibility(View.VISIBLE);
            // The placeholder is inflated with no parent and added to the container. It has to
            // exist before loadBannerAd, because the failure callback reads its visibility.
            bannerShimmer = (RelativeLayout) (Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null ?
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null).
                    inflate(R.layout.banner_shrimmer_layout, null);
            adContainer.removeAllViews();
            adContainer.addView(bannerShimmer);
            bannerShimmer.startLayoutAnimation();
            loadBannerAd();
        }
        else {
            // When ads are off, the frame is hidden and no ad request is made, so bannerShimmer
            // stays null.
            adFrame.setVisibility(View.GONE);
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any playback before releasing the player created in onCreateView.
        if (clickSound != null){
            clickSound.stop();
        }
        clickSound.release();
    }
}
