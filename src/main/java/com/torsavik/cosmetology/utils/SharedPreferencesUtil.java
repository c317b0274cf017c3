package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static store for values written on one screen and read on another (location, agreement, chest
 * sticker timer). Callers open it with getInstance under the name of the key they mean to use, and
 * later call putData/getData without a name, so all names share one file: whatever name was
 * opened last, getData reads what putData stored. The name only documents the caller's key.
 * A value is stored and read by the type of the value (putData) or of the default (getData).
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "sp_data";
    private static SharedPreferencesUtil instance;
    private static SharedPreferences sp;

    private SharedPreferencesUtil() {
    }

    /**
     * Opens the shared file through the given context; every call re-opens it, so the store
     * follows the latest application context.
     */
    public static SharedPreferencesUtil getInstance(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object getData(String key, Object defValue) {
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else {
            return sp.getString(key, defValue == null ? null : defValue.toString());
        }
    }
}
