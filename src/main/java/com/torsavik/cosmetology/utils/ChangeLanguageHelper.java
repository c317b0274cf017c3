/*
 * Keeps an app-level language choice in static state. init reads the saved choice (default,
 * Chinese or English) and sets country and mLanguage, while changeLanguage switches the choice and
 * saves it. getDefaultLanguage reports whether the resolved country is CN, and getStringById reads
 * strings from the resources captured by init. init must run first, because it sets mResources and
 * mAutoCountry, which getStringById and the default branch of changeLanguage need.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 应用内多语言设置工具
 */
public class ChangeLanguageHelper {
    /**
     * Captured in initResources; getStringById throws NullPointerException if called before that.
     */
    private static Resources mResources;
    /**
     * Starts empty and stays unchanged whenever the resolved country is neither CN nor US.
     */
    private static String mLanguage = "";
    /**
     * System country captured at the end of init, and used by changeLanguage when the default is
     * chosen.
     */
    private static String mAutoCountry;
    private static String country;
    //语言默认，中文，英文
    public static final int LANGUAGE_DEFAULT = 0;
    public static final int LANGUAGE_CHINA = 1;
    public static final int LANGUAGE_ENGLISH = 2;

    public static void initResources(Context context) {
        mResources = context.getResources();
    }

    /**
     * Updates the static state and saves the choice under AppLanguage; an unknown value changes
     * and saves nothing.
     */
    public static void changeLanguage(Context context, int appLanguage) {
        switch (appLanguage) {
            case LANGUAGE_DEFAULT:
                country = mAutoCountry;
                // TW, HK and MO map to CN, e.g. "HK" ends with mLanguage "zh-CN".
                if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {   //如果设备的当前国家位于台湾、香港、澳门
                    country = "CN";
                }
                // Any other country, e.g. "DE", becomes country while mLanguage keeps its previous
                // value.
                if ("CN".equals(country)) {
                    mLanguage = "zh-CN";
                } else if ("US".equals(country)) {
                    mLanguage = "en";
                }
                SPUtils.put(context, "AppLanguage", LANGUAGE_DEFAULT);
                break;
            case LANGUAGE_CHINA:
                mLanguage = "zh-CN";
                country = "CN";
                SPUtils.put(context, "AppLanguage", LANGUAGE_CHINA);
                break;
            case LANGUAGE_ENGLISH:
                mLanguage = "en";
                country = "US";
                SPUtils.put(context, "AppLanguage", LANGUAGE_ENGLISH);
                break;
        }
    }

    /**
     * 初始化资源，并根据保存的设置确定当前语言
     *
     * @param context
     */
    public static void init(Context context) {
        initResources(context);
        // Falls back to LANGUAGE_DEFAULT when no choice has been stored.
        int appLanguage = (int) SPUtils.get(context, "AppLanguage", LANGUAGE_DEFAULT);
        switch (appLanguage) {
            case LANGUAGE_DEFAULT:
                // Reads the resources' locale here, while mAutoCountry below comes from
                // Locale.getDefault(), and the two can differ.
                country = context.getResources().getConfiguration().locale.getCountry();
                //台湾、香港、澳门等地区使用中文
                if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                    country = "CN";
                }
                if ("CN".equals(country)) {
                    mLanguage = "zh-CN";
                } else if ("US".equals(country)) {
                    mLanguage = "en";
                }
                break;
            case LANGUAGE_CHINA:
                country = "CN";
                mLanguage = "zh-CN";
                break;
            case LANGUAGE_ENGLISH:
                country = "US";
                mLanguage = "en";
                break;
            // Unknown saved values follow the default path without the TW/HK/MO mapping, so "HK"
            // leaves mLanguage unchanged.
            default:
                country = context.getResources().getConfiguration().locale.getCountry();
                if ("CN".equals(country)) {
                    mLanguage = "zh-CN";
                } else if ("US".equals(country)) {
                    mLanguage = "en";
                }
                break;
        }
        // Set after the switch, so changeLanguage can rely on it only once init has finished.
        mAutoCountry = Locale.getDefault().getCountry();
    }

    /**
     * 当前国家是否为中国
     *
     * @return
     */
    public static boolean getDefaultLanguage() {
        // True for CN and, under the default choice, also for TW, HK and MO after mapping.
        return "CN".equals(country);
    }

    /**
     * 根据id获取字符串
     *
     * @param id
     * @return
     */
    public static String getStringById(int id) {
        String str;
        if (mLanguage != null && !"".equals(mLanguage)) {
            str = mResources.getString(id, mLanguage);
        } else {
            str = mResources.getString(id, "");
        }
        if (str.length() > 0) {
            return str;
        } else {
            return "";
        }
    }

}
