/*
 * Shows a blinking light image for 3.5 seconds, then opens ViewPagerActivity and finishes itself.
 * A CountDownTimer toggles the image every 100 ms and hides it at the end. Meanwhile a Handler on
 * the same looper posts the navigation after the same 3500 ms, and cancelNavigation clears that
 * handler's messages. The static instance field points at the live splash until onDestroy clears
 * it.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldetor.flashlight.flashAlerts.oncallandsms.R;

public class SplashActivity extends AppCompatActivity {
    public static SplashActivity instance;
    ImageView lightImage;
    Handler handler;

    protected void onCreate(Bundle savedInstanceState) {
        // The flags are set before super.onCreate and setContentView, so the window is full screen
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        instance = this;
        // onCreate runs on the main thread, so this handler posts to the main looper.
        this.handler = new Handler(Looper.myLooper());
        // Blink the light image every tick until the splash ends
        new CountDownTimer(3500,100) {
            boolean visible = true;

            @Override
            public void onFinish() {
                try {
                    if (SplashActivity.this.lightImage != null) {
                        SplashActivity.this.lightImage.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The image is looked up on every tick. The field stays null until the first tick,
                // which is why onFinish checks it.
                SplashActivity.this.lightImage = findViewById(R.id.light);
                if (this.visible) {
                    SplashActivity.this.lightImage.setVisibility(View.INVISIBLE);
                } else {
                    SplashActivity.this.lightImage.setVisibility(View.VISIBLE);
                }
                this.visible = !this.visible;
            }
        }.start();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.navigateToViewPager();
            }
        }, 3500);
    }

    public void navigateToViewPager() {
        startActivity(new Intent(this, ViewPagerActivity.class));
        // Finishing removes the splash from the back stack.
        finish();
    }

    public void cancelNavigation() {
        this.handler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (back) drops the pending navigation and the static reference.
        cancelNavigation();
        instance = null;
        super.onDestroy();
    }
}
