/*
 * Listens to one shown reward ad and reports each event to the loader's eventCallback and
 * rewardListener. The rewarded and verified flags make onRewardVerify fire once per show: true on
 * onReward, otherwise false on the first skip or close. Closing also discards the used ad and
 * starts preloading the next one.
 */
package io.dcloud.sdk.poly.adapter.csj;

import android.app.Activity;

import com.bytedance.sdk.djx.DJXRewardAdResult;

import io.dcloud.sdk.core.v3.rew.DCRewAOLListener;

import org.json.JSONObject;

class RewardCallback implements DCRewAOLListener {
    public final DCGMRewardLoader loader;
    public boolean rewarded = false;
    public boolean verified = false;

    public RewardCallback(DCGMRewardLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onShow() {
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdShow();
        }
        if (loader.rewardListener != null) {
            loader.rewardListener.onShow(null);
        }
    }

    @Override
    public void onShowError(int code, String errInfo) {
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdShowError(code, errInfo == null ? "" : errInfo);
        }
        if (loader.rewardListener != null) {
            loader.rewardListener.onError();
        }
    }

    @Override
    public void onClick() {
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdClick();
        }
    }

    @Override
    public void onClose() {
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdClose();
        }
        // The shown ad and loadTime are cleared so showReward cannot reuse it, and the preloadAd
        // below then sees no cached ad and loads a new one.
        loader.rewardAd = null;
        loader.loadTime = 0;
        // For example, skip then close sends one false verify, while reward then close sends one
        // true verify and nothing on close.
        if (!rewarded && !verified) {
            verified = true;
            if (loader.rewardListener != null) {
                loader.rewardListener.onRewardVerify(new DJXRewardAdResult(false, null));
            }
        }
        Activity activity = loader.activityRef != null ? loader.activityRef.get() : null;
        if (activity != null) {
            loader.preloadAd(activity, loader.adId, loader.userId, loader.extra);
        }
    }

    @Override
    public void onVideoPlayEnd() {
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdPlayFinish();
        }
    }

    @Override
    public void onSkip() {
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdSkip();
        }
        if (!rewarded && !verified) {
            verified = true;
            if (loader.rewardListener != null) {
                loader.rewardListener.onRewardVerify(new DJXRewardAdResult(false, null));
            }
        }
    }

    @Override
    public void onReward(JSONObject extras) {
        rewarded = true;
        if (loader.eventCallback != null) {
            loader.eventCallback.onAdReward(extras);
        }
        if (!verified) {
            verified = true;
            if (loader.rewardListener != null) {
                loader.rewardListener.onRewardVerify(new DJXRewardAdResult(true, null));
            }
        }
    }
}
