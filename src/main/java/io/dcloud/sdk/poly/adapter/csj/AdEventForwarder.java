/*
 * Relays reward-ad lifecycle events from a DCGMRewardLoader to the drama page's current reward
 * listener. The listener is read from the page at each event, so a listener set after construction
 * still receives them. Every forwarding method does nothing when the page has no listener. Null
 * messages or extras are replaced by an empty string or an empty JSONObject before they are
 * forwarded.
 */
package io.dcloud.sdk.poly.adapter.csj;

import org.json.JSONObject;

class AdEventForwarder implements DramaRewardAdEventCallback {
    /**
     * The page is held rather than its listener, so later setDramaAdListener calls reach
     * forwarders already installed on the reward loader.
     */
    public final DCGMDramaPage page;
    public AdEventForwarder(DCGMDramaPage page) {
        this.page = page;
    }
    @Override
    public void onAdRequest() {

    }

    @Override
    public void onAdLoad() {
        if (page.rewardListener != null) {
            page.rewardListener.onLoadSuccess();
        }
    }

    @Override
    public void onAdLoadError(int code, String message) {
        if (page.rewardListener != null) {
            page.rewardListener.onLoadFail(code, message == null ? "" : message, new JSONObject());
        }
    }

    @Override
    public void onAdShow() {
        if (page.rewardListener != null) {
            page.rewardListener.onShow();
        }
    }

    @Override
    public void onAdClick() {
        if (page.rewardListener != null) {
            page.rewardListener.onClick();
        }
    }

    @Override
    public void onAdReward(JSONObject extras) {
        if (page.rewardListener != null) {
            page.rewardListener.onReward(extras == null ? new JSONObject() : extras);
        }
    }

    @Override
    public void onAdSkip() {
        if (page.rewardListener != null) {
            page.rewardListener.onSkip();
        }
    }

    @Override
    public void onAdPlayFinish() {
        if (page.rewardListener != null) {
            page.rewardListener.onVideoPlayEnd();
        }
    }

    @Override
    public void onAdClose() {
        if (page.rewardListener != null) {
            page.rewardListener.onClose();
        }
    }

    @Override
    public void onAdShowError(int code, String message) {
        if (page.rewardListener != null) {
            page.rewardListener.onShowError(code, message == null ? "" : message);
        }
    }

    @Override
    public void onAdPlayError(int code, String message) {
        // Playback errors reach the listener through onShowError, the same callback used for show
        // failures.
        if (page.rewardListener != null) {
            page.rewardListener.onShowError(code, message == null ? "" : message);
        }
    }
}
