/*
 * Runs a camera-flash torch screen that also has buttons for the screen light and police light
 * activities. onCreate creates the TorchManager. onCreateView inflates the layout, starts the
 * banner and interstitial loads when AdPolicy.shouldShowAds allows, creates the click sound,
 * registers this fragment as click listener for four images and records whether the device has a
 * flash. onClick dispatches on the view id. A torch tap checks flash support and camera
 * permission, then toggles through TorchManager and the in-memory torchOn flag. A screen-light tap
 * shows a loaded interstitial after one second and opens ScreenActivity from its callbacks, or
 * opens it at once when no ad is loaded. onDestroy turns the flash off, cleans up TorchManager and
 * releases the sound.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils.ChargerReceiver;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils.TorchManager;

import java.util.Objects;

public class TorchFragment extends Fragment implements View.OnClickListener {

    ImageView screenLightButton, touchSettingButton, policeButton;
    /**
     * Static and public, so it is shared across instances and points at the image of the most
     * recently created view.
     */
    public static ImageView torchImage;
    TorchManager flashHelper;
    ChargerReceiver appUtils;
    /**
     * In-memory only and not persisted. A new fragment starts false, and onDestroy turns the flash off so
     * the two stay in step.
     */
    private boolean torchOn;
    private final boolean featureFlag = false;
    private MediaPlayer clickSound;
    static int openCount = 0;
    /**
     * Points at the "charger" preferences file, not "Settings".
     */
    SharedPreferences chargerPrefs;
    /**
     * Set to 1 by the touch-settings tap and to 2 by the screen-light tap.
     */
    int selectedMode = 0;
    /**
     * Stays false until onCreateView has checked FEATURE_CAMERA_FLASH.
     */
    private boolean flashSupported = false;
    RelativeLayout bannerShimmer, adFrame;
    FrameLayout adContainer;
    LinearLayout progressLayout;
    /**
     * Null when nothing is loaded or after an ad has been shown. The load callbacks set it and the
     * show callback clears it.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Converts the screen width to dp, e.g. 1440 px at density 3.5 gives 411 dp after the int cast
     * truncates 411.4.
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

    private AdView bannerAdView;

    /**
     * The callbacks read bannerShimmer and adContainer, so both must be assigned before this is
     * called.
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
                if (bannerShimmer.getVisibility() == RelativeLayout.VISIBLE){
                    bannerShimmer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(){
                // Clears the shimmer placeholder before adding the loaded banner.
                adContainer.removeAllViews();
                adContainer.addView(bannerAdView);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment in onCreate. onDestroy switches the flash off and calls cleanup on it.
        flashHelper = new TorchManager(getActivity());

    }

    /**
     * Shown instead of toggling when the device reports no camera flash.
     */
    private void showNoFlashDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder( getContext());
        dialog.setTitle("Error");
        dialog.setMessage("Sorry, your device doesn't support flash light!");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
            }
        });
        dialog.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_led_tourch, container, false);
        chargerPrefs = Objects.requireNonNull(getContext()).getSharedPreferences("charger", Context.MODE_PRIVATE);

        adFrame = rootView.findViewById(R.id.adFrame);
        adContainer = rootView.findViewById(R.id.adView);
        progressLayout = rootView.findViewById(R.id.ll_showAdsProgress);


        // The interstitial is only requested here, so when ads are off interstitialAd stays null
        // and the screen-light tap opens ScreenActivity directly.
        if (AdPolicy.shouldShowAds(getContext())){
            adFrame.setVisibility(View.VISIBLE);
            // The placeholder is inflated without a parent and shown until the banner callback
            // replaces or hides it.
            bannerShimmer = (RelativeLayout) (Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null ?
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null).
                    inflate(R.layout.banner_shrimmer_layout, null);
            adContainer.removeAllViews();
            adContainer.addView(bannerShimmer);
            bannerShimmer.startLayoutAnimation();
            loadBannerAd();
            loadInterstitialAd();
        }
        else {
            adFrame.setVisibility(View.GONE);
        }

        appUtils = new ChargerReceiver();
        torchImage = rootView.findViewById(R.id.tourch);

        // Releases a player left over from an earlier view of this fragment before creating a new
        // one.
        if (clickSound != null) clickSound.release();
        clickSound = MediaPlayer.create(getContext(), R.raw.click);


        touchSettingButton = rootView.findViewById(R.id.touch_setting);
        screenLightButton = rootView.findViewById(R.id.screen_light);
        policeButton = rootView.findViewById(R.id.police);

        torchImage.setOnClickListener(this);
        touchSettingButton.setOnClickListener(this);
        screenLightButton.setOnClickListener(this);
        policeButton.setOnClickListener(this);

        // Read by the torch tap, so the check must finish before any clicks can arrive.
        flashSupported = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        return rootView;
    }

    /**
     * Every button registered in onCreateView lands here and is told apart by view id. Any other
     * id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tourch:
                if (!flashSupported) {
                    showNoFlashDialog();
                    break;
                }
                // Without CAMERA permission this tap only asks for it with request code 20, and
                // the torch and sound stay unchanged.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                            20);
                } else {
                    // A click still playing starts again from the beginning.
                    if (clickSound.isPlaying()) {
                        if (clickSound != null) {
                            clickSound.seekTo(0);
                        }
                    }

                    if (clickSound != null) {
                        clickSound.start();
                    }

                    // if flashlight is off turn on the flashlight
                    if (!torchOn) {
                        // The flag and image change only after setTorch returns, so an
                        // exception leaves the state as it was.
                        flashHelper.setTorch(true);
                        torchOn = true;
                        torchImage.setImageResource(R.drawable.tourch_on);
                    }

                    // if flaslight is on then turn off the flashlight
                    else {
                        flashHelper.setTorch(false);
                        torchOn = false;
                        torchImage.setImageResource(R.drawable.tourch_off);
                    }
                }

                break;

            // Only records the mode, without starting anything.
            case R.id.touch_setting:
                selectedMode = 1;
                break;

            case R.id.screen_light:

                /* show the interstitial ad, if loaded, and then open the screen light ...*/
                selectedMode = 2;

                if (interstitialAd != null) {
                    // Shown during the one-second wait before the ad appears.
                    progressLayout.setVisibility(LinearLayout.VISIBLE);

                    // Uses the current looper, which is the main one on a click, so run executes
                    // on the UI thread after 1000 ms.
                    android.os.Handler handler = new android.os.Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A second tap within the second finds the ad already shown.
                            if (interstitialAd != null) interstitialAd.show(Objects.requireNonNull(getActivity()));
                            // Hidden whether or not the ad was shown.
                            progressLayout.setVisibility(LinearLayout.GONE);
                        }
                    },1000);

                    // Both the dismissed and failed callbacks open ScreenActivity, so the screen light opens
                    // whether or not the ad shows. Dismissal also starts loading the next interstitial.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            loadInterstitialAd();
                            startActivity(new Intent(getContext(), ScreenActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            Log.d("TAG", "The ad failed to show.");
                            startActivity(new Intent(getContext(), ScreenActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared so a shown ad is never shown twice. Until the reload on dismissal
                            // completes, a tap opens the screen light directly.
                            interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                } else {
                    // Used when no interstitial is loaded, including right after one has been
                    // shown and before the reload finishes.
                    startActivity(new Intent(getContext(), ScreenActivity.class));
                }
                break;

            case R.id.police:
                startActivity(new Intent(getContext(), PoliceLightActivity.class));
                break;
        }
    }

    /**
     * Loads asynchronously and stores the result in interstitialAd, which screen-light taps read.
     */
    public void loadInterstitialAd() {

        String adUnitId = getResources().getString(R.string.interstitial);
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                getContext(),
                adUnitId,
                adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        // A failed load leaves the field null, so taps open the screen light
                        // directly until a later load succeeds.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");
                    }
                });

    }

    @Override
    public void onDestroy() {
 /*
    Turn off the flash, then stop and release the clickSound, if still playing
    */
        try {
            // If setTorch or cleanup throws, the image reset is skipped and the error is only
            // printed. The sound is still stopped and released below.
            flashHelper.setTorch(false);
            flashHelper.cleanup();
            torchImage.setImageResource(R.drawable.tourch_off);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops playback before releasing the player created in onCreateView.
        if (clickSound.isPlaying()) {
            clickSound.stop();
        }
        clickSound.release();

        // Finaly, call the super.onDestroy

        super.onDestroy();
    }
}
