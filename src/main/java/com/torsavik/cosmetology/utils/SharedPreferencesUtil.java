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
        SPUtils.put(sp, key, value);
    }

    public static Object getData(String key, Object defValue) {
        return SPUtils.get(sp, key, defValue);
    }
}
