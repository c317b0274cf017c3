/*
 * Keeps one static application Context for code that has none of its own; getContext returns null
 * until init is called with a non-null context.
 */
package com.torsavik.cosmetology.base;

import android.content.Context;

public class BleContextHolder {
    private static Context sApplicationContext;

    public static Context getContext() {
        return sApplicationContext;
    }

    public static void init(Context context) {
        if (context != null) {
            // Storing the application context rather than the given one keeps no activity alive
            // through this static field.
            sApplicationContext = context.getApplicationContext();
        }
    }


}
