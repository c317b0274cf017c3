// Stand-in for the DCloud ad SDK's rewarded-video show listener (io.dcloud.sdk.core.v3.rew): not the real SDK.
package io.dcloud.sdk.core.v3.rew;

import org.json.JSONObject;

public interface DCRewAOLListener {
    void onShow();

    void onShowError(int code, String message);

    void onClick();

    void onVideoPlayEnd();

    void onReward(JSONObject extras);

    void onSkip();

    void onClose();
}
