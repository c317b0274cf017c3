/*
 * Chooses the app locale from a stored preference index and applies it. applyChange updates a
 * context's existing resources in place. wrapContext instead returns a new context built from the
 * altered configuration. Both methods also replace the process-wide default LocaleList, so later
 * default-locale lookups follow the same choice.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {


    /**
     * 更改语言
     *
     * @param context 上下文
     */

    public static void applyChange(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLocale(context);
        // setLocale alone could leave extra entries from the previous list, so setLocales right
        // after narrows the list to exactly the chosen locale.
        config.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        resources.updateConfiguration(config, displayMetrics);
    }

    public static Locale getSetLocale(Context context) {
        Locale locale = null;
        // The stored value must be an Integer, or the cast throws ClassCastException. If nothing
        // is stored, the index is 0.
        int selectedLanguageIndex = (Integer) SPUtils.get(context, "AppLanguage", 0);
        switch (selectedLanguageIndex) {
            case 0:
                // Resources.getSystem() reflects the device setting rather than this app's
                // override, so index 0 follows the system's first locale.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                break;
            case 1:
                locale = Locale.CHINA;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            // Indexes other than 0 and 1 all fall back to English.
            default:
                locale = Locale.ENGLISH;
        }

        return locale;
    }

    public static Context wrapContext(Context context) {
        Resources resources = context.getResources();
        Locale locale = getSetLocale(context);
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);

        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        // Callers use the returned context for localized resources.
        return context.createConfigurationContext(config);
    }
}
