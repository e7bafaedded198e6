/*
 * Plays a looping siren sound and alternates fades of a blue and a red panel while the screen is
 * open. onCreate starts the sound and the animation chain. onPause, onStop and onBackPressed stop
 * playback, and onDestroy also releases the player. Playback is started only in onCreate, so once
 * stopped it does not resume when the activity comes back to the foreground.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.veldetor.flashlight.flashAlerts.oncallandsms.R;

public class PoliceLightActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    LinearLayout blueLayout;
    LinearLayout redLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police);
        // The player is created for each activity instance, and the activity owns it until
        // onDestroy releases it.
        this.mediaPlayer = MediaPlayer.create(this, R.raw.police);
        this.mediaPlayer.start();
        this.mediaPlayer.setLooping(true);
        this.blueLayout = findViewById(R.id.ll_blue);
        this.redLayout = findViewById(R.id.ll_red);
        startBlinkAnimation();
    }

    // The blue and red layouts fade in one after the other, endlessly.
    public void startBlinkAnimation() {
        final Animation blueAnimation = new AlphaAnimation(0.0f, 1.0f);
        blueAnimation.setDuration(100);
        this.blueLayout.startAnimation(blueAnimation);
        final Animation redAnimation = new AlphaAnimation(0.0f, 1.0f);
        redAnimation.setDuration(100);
        // The listeners are attached after the blue animation has been started. This still works
        // because the animation only begins running on the next drawn frame. Each animation's end
        // starts the other colour, so one blue-then-red cycle takes about 200 ms.
        blueAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                PoliceLightActivity.this.redLayout.startAnimation(redAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
        });
        redAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                PoliceLightActivity.this.blueLayout.startAnimation(blueAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        // Sets a flag on AdPolicy before the normal back handling finishes the activity.
        AdPolicy.exitRequested = true;
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
    }

    protected void onPause() {
        super.onPause();
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        // Release comes after stop, and the player cannot be used after this.
        this.mediaPlayer.release();
    }
}
