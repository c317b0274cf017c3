/*
 * Receives the outcome of one loadAd request and applies it to the shared DCGMRewardLoader state.
 * It first discards any result whose captured generation no longer matches the loader's. On
 * success it records the load time and, when pendingShow says showReward is waiting, shows the ad
 * into the remembered activity. On failure it clears loading and fails a waiting show.
 */
package io.dcloud.sdk.poly.adapter.csj;

import android.app.Activity;

import io.dcloud.sdk.core.v3.rew.DCRewAOLLoadListener;

import org.json.JSONArray;

class LoadCallback implements DCRewAOLLoadListener {
    public final DCGMRewardLoader loader;
    public final int generation;

    public LoadCallback(DCGMRewardLoader loader, int generation) {
        this.loader = loader;
        this.generation = generation;
    }

    @Override
    public void onError(int errCode, String errMsg, JSONArray failedAdpids) {
        if (generation != loader.requestGeneration) return;
        loader.loading = false;
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdLoadError(errCode, errMsg == null ? "" : errMsg);
        }
        // rewardListener hears the error only when a show is waiting; a failed preload reaches
        // only eventCallback.
        if (loader.pendingShow && loader.rewardListener != null) {
            loader.pendingShow = false;
            loader.rewardListener.onError();
        }
    }

    @Override
    public void onRewardAOLLoad() {
        if (generation != loader.requestGeneration) return;
        loader.loading = false;
        // 重置加载时间，用于30分钟缓存过期判断
        loader.loadTime = System.currentTimeMillis();
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdLoad();
        }
        if (loader.pendingShow) {
            // The activity is weakly held and may have been garbage collected, in which case the
            // waiting show fails.
            Activity activity = loader.activityRef != null ? loader.activityRef.get() : null;
            if (activity != null) {
                if (loader.rewardAd == null) {
                    loader.pendingShow = false;
                    if (loader.rewardListener != null) {
                        loader.rewardListener.onError();
                    }
                } else {
                    loader.rewardAd.setRewardAOLListener(new RewardCallback(loader));
                    loader.rewardAd.show(activity);
                }
            } else {
                if (loader.rewardListener != null) {
                    loader.rewardListener.onError();
                }
            }
            // pendingShow is cleared on every branch, so one load never triggers a second show.
            loader.pendingShow = false;
        }
    }
}
