/*
 * Walks one first run of the app from its launcher screen. It sets up the Host world with two
 * simulated devices in range, agrees to the splash terms, waits out the splash hand-over, jumps to
 * the guide's last page and taps it, then opens the My tab. Host.show prints each step's texts and
 * saves its picture.
 */
package com.torsavik.cosmetology;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.activity.InitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app from its launcher in Robolectric (the host), walks splash (agreeing to its terms dialog), guide and
 * main screen, and prints and pictures each screen under target/screens/.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.world();
        // Two named devices get distinct MACs and are in range before any screen starts.
        SimulatedDevices.putInRange("ZNMM-F", "C0:00:00:00:00:01");
        SimulatedDevices.putInRange("mini3pro", "C0:00:00:00:00:02");
        System.out.println("SmartBeauty stand-in at " + Host.server.baseUrl());

        Activity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        Host.show(splash, "1-splash");
        // On a first run the splash shows its terms dialog, so the latest dialog is that one.
        Dialog terms = ShadowDialog.getLatestDialog();
        Host.show(terms, "1-splash-terms");
        ((CheckBox) terms.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.checkBox2)).setChecked(true);
        terms.findViewById(R.id.clause_submit).performClick();
        Host.idle(100);
        // Together these give 2100 ms, which passes the splash delay; ScreensTest sees nothing
        // started at 1900 ms and the guide by 2000.
        Host.idle(2000);
        Activity guide = Host.follow();
        Host.show(guide, "2-guide");
        ViewPager pager = guide.findViewById(R.id.guide_ViewPager);
        // Jumps to the last page without smooth scrolling: count minus one, so index 2 for the
        // guide's three pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Host.idle(100);
        Host.show(guide, "3-guide-last");
        View last = pager.getChildAt(pager.getChildCount() - 1);
        // A lone ACTION_DOWN at (10, 10) serves as the tap here; follow then starts what the guide
        // asked for.
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Activity main = Host.follow();
        Host.show(main, "4-main-devices");
        // The dashboard tab moves the main pager to item 1, the My page.
        main.findViewById(R.id.navigation_dashboard).performClick();
        Host.idle(100);
        Host.show(main, "5-main-my");
    }
}
