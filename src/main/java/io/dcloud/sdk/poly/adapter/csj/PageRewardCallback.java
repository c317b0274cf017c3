/*
 * Bridges reward ad events from a DramaRewardAdController to the page's
 * AOLLoader.DramaRewardListener. The listener is read from the page at each event, so one set
 * after preloading still receives later events. A null listener makes every call a no-op.
 */
package io.dcloud.sdk.poly.adapter.csj;

import io.dcloud.sdk.core.interfaces.AOLLoader;

import org.json.JSONObject;

class PageRewardCallback implements DramaRewardAdEventCallback {
    public final DramaDetailPage page;

    public PageRewardCallback(DramaDetailPage page) {
        this.page = page;
    }

    /**
     * Ad requests have no counterpart on the reward listener and are dropped.
     */
    @Override
    public void onAdRequest() {
    }

    @Override
    public void onAdLoad() {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            listener.onLoadSuccess();
        }
    }

    @Override
    public void onAdLoadError(int errCode, String errMsg) {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            // Null messages become empty strings here and in the other error paths. Load failures
            // carry an empty JSON object as the third argument.
            listener.onLoadFail(errCode, errMsg == null ? "" : errMsg, new JSONObject());
        }
    }

    @Override
    public void onAdShow() {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public void onAdClick() {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onAdSkip() {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            listener.onSkip();
        }
    }

    @Override
    public void onAdClose() {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onAdShowError(int errCode, String errMsg) {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            listener.onShowError(errCode, errMsg == null ? "" : errMsg);
        }
    }

    @Override
    public void onAdPlayFinish() {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            // Play finish maps to onVideoPlayEnd.
            listener.onVideoPlayEnd();
        }
    }

    @Override
    public void onAdPlayError(int errCode, String errMsg) {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            // Play errors share onShowError with show errors, so the listener cannot tell them
            // apart by method.
            listener.onShowError(errCode, errMsg == null ? "" : errMsg);
        }
    }

    @Override
    public void onAdReward(JSONObject extras) {
        AOLLoader.DramaRewardListener listener = page.rewardListener;
        if (listener != null) {
            // A null extras object is replaced by an empty one, so onReward never receives null.
            listener.onReward(extras == null ? new JSONObject() : extras);
        }
    }
}
