/*
 * Converts dp and sp to whole pixels using the display metrics. The int cast truncates, so 10 dp
 * at density 2.625 gives 26.25, stored as 26.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp to pixels for the current display.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                context.getResources().getDisplayMetrics());
    }
}
