// Stand-in for the drama SDK's unlock listener (com.bytedance.sdk.djx.interfaces.listener): not the real SDK.
// The player asks it when a locked episode comes up: unlockFlowStart (answer through UnlockCallback), then
// showCustomAd for the ad that pays for it, then unlockFlowEnd (status null when the episodes were unlocked).
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;

import java.util.Map;

public interface IDJXDramaUnlockListener {
    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, ?> recommendPositionInfo);

    void showCustomAd(DJXDrama drama, CustomAdCallback callback);

    void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus status, Map<String, ?> recommendPositionInfo);

    interface UnlockCallback {
        void onConfirm(DJXDramaUnlockInfo info);
    }

    interface CustomAdCallback {
        void onShow(String info);

        void onError();

        void onRewardVerify(DJXRewardAdResult result);
    }

    enum UnlockErrorStatus {
        AD_ERROR,
        REWARD_NOT_VERIFIED
    }
}
