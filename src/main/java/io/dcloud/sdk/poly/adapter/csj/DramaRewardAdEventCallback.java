/*
 * Reward ad lifecycle events, from request through load, show, play, reward, click, skip and
 * close, each with error variants.
 */
package io.dcloud.sdk.poly.adapter.csj;

import org.json.JSONObject;

interface DramaRewardAdEventCallback {
    void onAdRequest();
    void onAdLoad();
    void onAdLoadError(int errCode, String errMsg);
    void onAdShow();
    void onAdShowError(int errCode, String errMsg);
    void onAdClose();
    void onAdPlayFinish();
    void onAdPlayError(int errCode, String errMsg);
    void onAdSkip();
    void onAdReward(JSONObject extras);
    void onAdClick();
}
