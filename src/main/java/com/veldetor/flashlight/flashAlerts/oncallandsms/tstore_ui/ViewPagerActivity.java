/*
 * Hosts the main two-tab screen: a ViewPager holding a flash-alert fragment and a torch fragment,
 * a toolbar, and an exit flow driven by back presses. onCreate requests the phone-state permission
 * when needed, builds the pager and tabs, and starts loading a native ad. The loaded ad is
 * inflated into nativeAdView and shown inside a bottom sheet dialog on the first back press when
 * AdPolicy allows ads. exitPending tracks that first press so the next one closes the task. The
 * held NativeAd is destroyed when it is replaced and in onDestroy.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils.FragmentTabAdapter;

import java.util.Objects;

public class ViewPagerActivity extends AppCompatActivity {
    FrameLayout bottomSheet;
    FragmentTabAdapter pagerAdapter;
    private NativeAdView nativeAdView;
    private BottomSheetBehavior bottomSheetBehavior;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BottomSheetDialog bottomSheetDialog;
    private Toolbar toolbar;
    /**
     * Becomes true after a first back press. It is cleared by the second back press or by the
     * sheet's exit button, but dismissing the sheet does not clear it.
     */
    private boolean exitPending = false;
    /**
     * Holds the most recently loaded ad. This activity owns it and destroys it when it is replaced
     * or in onDestroy.
     */
    private NativeAd nativeAd;
    private final String[] titles = {"FLASH LIGHT ALERT", "LED TOURCH"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Portrait is locked only below API 26.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only READ_PHONE_STATE is checked, but both permissions are requested together. Request
        // code 20 is the code that onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 20);
        }
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.viewPager = findViewById(R.id.my_view_pager);
        this.bottomSheet = findViewById(R.id.bottom_sheet);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheet);
        // The adapter must be on the pager before setupWithViewPager, because the tabs are built
        // from it.
        setupViewPager(this.viewPager);
        this.tabLayout = findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        loadNativeAd();
    }

    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ads));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // A later load replaces the held ad. The earlier one goes through destroy() before its
                // reference is dropped.
                if (ViewPagerActivity.this.nativeAd != null) {
                    ViewPagerActivity.this.nativeAd.destroy();
                }
                ViewPagerActivity.this.nativeAd = nativeAd;
                // A fresh view is inflated for each loaded ad, and it is only shown later by
                // showExitBottomSheet.
                ViewPagerActivity.this.nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.unified_ad_exit, null);
                ViewPagerActivity.this.populateNativeAdView(nativeAd, ViewPagerActivity.this.nativeAdView);
            }
        });
        builder.build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());
        builder.withAdListener(new AdListener() {
        }).build().loadAd(new AdRequest.Builder().build());
    }

    private void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView2) {
        // Registers each asset view with the ad view first. The SDK uses these views for click and
        // impression tracking once setNativeAd is called at the end.
        nativeAdView2.setMediaView(nativeAdView2.findViewById(R.id.media_view_ad));
        nativeAdView2.setHeadlineView(nativeAdView2.findViewById(R.id.ad_headline_txt));
        nativeAdView2.setBodyView(nativeAdView2.findViewById(R.id.ad_body_txt));
        nativeAdView2.setCallToActionView(nativeAdView2.findViewById(R.id.btn_ad_call_toaction));
        nativeAdView2.setIconView(nativeAdView2.findViewById(R.id.nat_Ad_icon));
        nativeAdView2.setAdvertiserView(nativeAdView2.findViewById(R.id.advatisor_ad_txt));
        ((TextView) Objects.requireNonNull(nativeAdView2.getHeadlineView())).setText(nativeAd.getHeadline());
        MediaView mediaView = Objects.requireNonNull(nativeAdView2.getMediaView());
        mediaView.setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));
        // Optional assets that the ad lacks are hidden. A missing body, call to action, media or
        // advertiser keeps its space as INVISIBLE, while a missing icon collapses with GONE.
        if (nativeAd.getBody() == null) {
            Objects.requireNonNull(nativeAdView2.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            nativeAdView2.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView2.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(nativeAdView2.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(nativeAdView2.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) nativeAdView2.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getMediaContent() == null) {
            nativeAdView2.getMediaView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView2.getMediaView().setMediaContent(nativeAd.getMediaContent());
            nativeAdView2.getMediaView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(nativeAdView2.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(nativeAdView2.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView2.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(nativeAdView2.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(nativeAdView2.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            nativeAdView2.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        nativeAdView2.setNativeAd(nativeAd);
    }

    private void setupViewPager(ViewPager viewPager2) {
        // Fragments are added in tab order, each with the given title: index 0 is the flash-alert
        // page and index 1 is the torch page.
        this.pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        this.pagerAdapter.addFragment(new FlashToggleFragment(), "FLASH LIGHT AERT");
        this.pagerAdapter.addFragment(new TorchFragment(), "LED TOURCH");
        viewPager2.setAdapter(this.pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // On the second press, API 16 and up calls finishAffinity, which closes this activity and
        // the ones below it in the task. The flag is then cleared.
        if (this.exitPending) {
            if (Build.VERSION.SDK_INT >= 16) {
                finishAffinity();
            }
            this.exitPending = false;
            return;
        }
        // On the first press, the exit is marked as pending. Then either the sheet is shown or,
        // when there are no ads, the app exits at once.
        this.exitPending = true;
        if (AdPolicy.shouldShowAds(this)) {
            showExitBottomSheet();
        } else {
            finishAffinity();
        }
    }

    private void showExitBottomSheet() {
        Log.d("TAG", "showBottomSheetDialog: ");
        // Collapses the activity's own bottom sheet, if it is open, before the dialog appears.
        if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Log.d("TAG", "showBottomSheetDialog: collasped");
        }
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_layout_bottom_sheet, null);
        FrameLayout adFrame = view.findViewById(R.id.ad_frame);
        // When the prepared ad view has no parent, it is added to the sheet's ad frame, and when
        // it has one, it is detached from that parent. When no ad has loaded yet, a new load is
        // started and this sheet opens without an ad.
        if (this.nativeAdView != null) {
            if (this.nativeAdView.getParent() != null) {
                ((ViewGroup) this.nativeAdView.getParent()).removeView(this.nativeAdView);
            } else {
                adFrame.addView(this.nativeAdView);
            }
        } else {
            loadNativeAd();
        }
        view.findViewById(R.id.txt_exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The explicit exit clears the pending flag, closes the dialog and finishes the
                // activities in the task.
                ViewPagerActivity.this.exitPending = false;
                ViewPagerActivity.this.bottomSheetDialog.dismiss();
                ViewPagerActivity.this.finishAffinity();
            }
        });
        this.bottomSheetDialog = new BottomSheetDialog(this);
        this.bottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= 21) {
            this.bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.bottomSheetDialog.show();
        // The listener is set after show(), and dismissing the dialog drops the activity's
        // reference to it.
        this.bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                ViewPagerActivity.this.bottomSheetDialog = null;
            }
        });
    }

    protected void onDestroy() {
        // Sets the AdPolicy.resumed flag to true here, while onResume and onPause set it to false.
        AdPolicy.resumed = true;
        if (this.nativeAd != null) {
            // Destroys the held native ad along with the activity.
            this.nativeAd.destroy();
        }
        super.onDestroy();
    }

    protected void onResume() {
        AdPolicy.resumed = false;
        super.onResume();
    }

    protected void onPause() {
        AdPolicy.resumed = false;
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 20, from onCreate, is handled here, and other codes go to the default
        // handling. An empty result array, as when the request is cancelled, is ignored.
        if (requestCode != 20) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults != null && grantResults.length != 0) {
            try {
                // Only the first result, READ_PHONE_STATE, is checked, and a grant is only logged.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TAG", "onRequestPermissionsResult: ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
