/*
 * Forwards messages to android.util.Log only while isDebug is true. One-argument overloads use the
 * fixed package-name tag. Two-argument overloads take the caller's tag.
 */
package com.torsavik.cosmetology.utils;

public class Log {
    private static final String TAG = "com.torsavik.cosmetology";
    /**
     * Public and mutable: setting it to false at runtime silences every level and overload at
     * once.
     */
    public static boolean isDebug = true;

    /**
     * Throwing here stops even reflective instantiation, so the class is used only through its
     * static methods.
     */
    private Log() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("Cannot be instantiated!");
    }

    public static void d(String msg) {
        if(isDebug)
            android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if(isDebug)
            android.util.Log.e(TAG, msg);
    }

    public static void i(String msg) {
        if(isDebug)
            android.util.Log.i(TAG, msg);
    }

    public static void v(String msg) {
        if(isDebug)
            android.util.Log.v(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if(isDebug)
            android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if(isDebug)
            android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if(isDebug)
            android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if(isDebug)
            android.util.Log.v(tag, msg);
    }
}
