package com.torsavik.cosmetology;

import android.content.Context;

/**
 * Bridge to the app that embeds this library (the one that calls MyApplication.onlibrary). The
 * embedding app sets the notice text shown on the home page and registers the listener that
 * receives the reward events.
 */
public class TestTz {

    public interface RewardListener {
        /** A session has ended and its result is shown. */
        void onReward(Context context, String result, String mac, int type);

        /** A session's data has been handed to the upload. */
        void onUpload(Context context, String mac);
    }

    private static String not_scr = "";
    private static RewardListener rewardListener;

    public static String getNot_scr() {
        return not_scr;
    }

    public static void setNot_scr(String text) {
        not_scr = text;
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public static void fireRewardEvent(Context context, String result, String mac, int type) {
        if (rewardListener != null) {
            rewardListener.onReward(context, result, mac, type);
        }
    }

    public static void fireUploadEvent(Context context, String mac) {
        if (rewardListener != null) {
            rewardListener.onUpload(context, mac);
        }
    }
}
