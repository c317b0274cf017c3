package com.torsavik.cosmetology.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Notch (display cutout) detection.
 */
public class judgeNotchUtils {

    /**
     * True when the screen has a display cutout. From API 29 the display reports it; on API 28 the
     * window insets do, once the window is attached. Before API 28 there is no cutout API: false.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            return cutout != null && !cutout.getBoundingRects().isEmpty();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}
