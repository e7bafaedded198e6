/*
 * Drives the launch under Robolectric: it sets up the splash activity, advances the main looper
 * past its wait, then builds the main screen from the intent the splash sent. It checks the
 * phone-state permission request and the tab titles, prints every visible non-empty text in the
 * view tree, and checks that tapping each tab's view moves the pager.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui.SplashActivity;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_ui.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, as Android runs it: the splash runs out and opens the main screen, whose
 * visible texts are printed (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainScreenWithBothTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 3.5 seconds so work the splash scheduled within that
        // time runs; if it waits longer, getNextStartedActivity returns null and the next line
        // fails.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The captured intent is passed in, so the screen starts from exactly what the splash
        // sent.
        Activity main = Robolectric.buildActivity(ViewPagerActivity.class, next).setup().get();
        // Runs tasks posted during setup before the permission request is read.
        ShadowLooper.idleMainLooper();
        assertEquals(20, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("FLASH LIGHT AERT", tabs.getTabAt(0).getText().toString());
        assertEquals("LED TOURCH", tabs.getTabAt(1).getText().toString());

        StringBuilder screen = new StringBuilder("Screen reached: " + main.getClass().getSimpleName() + "\n");
        printTexts(main.getWindow().getDecorView(), screen);
        System.out.println(screen);

        // The user taps each tab's own view; the pager follows.
        ViewPager pager = main.findViewById(R.id.my_view_pager);
        tapTab(tabs, 1);
        assertEquals(1, pager.getCurrentItem());
        tapTab(tabs, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    private static void tapTab(TabLayout tabs, int position) {
        // performClick returns true only when a click listener is attached, so this also checks
        // the tab view handles clicks.
        assertTrue(tabs.getTabAt(position).view.performClick());
        // Selection and pager changes may be posted, so the looper is drained before checking.
        ShadowLooper.idleMainLooper();
        assertTrue(tabs.getTabAt(position).isSelected());
    }

    private static void printTexts(View view, StringBuilder out) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with text is printed, buttons included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Depth-first in child order, so texts print from the decor view down in the order
        // children are held.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
