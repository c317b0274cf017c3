package com.torsavik.cosmetology.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's open activities: each BaseActivity adds itself when created and is taken
 * off when destroyed.
 */
public class AppManagerUtil {
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManagerUtil instance;

    private AppManagerUtil() {
    }

    public static AppManagerUtil getAppManager() {
        if (instance == null) {
            instance = new AppManagerUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Takes the activity off the stack and finishes it, unless it is already finishing or only
     * being recreated for a configuration change.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
                activity.finish();
            }
        }
    }
}
