package io.dcloud.sdk.poly.adapter.csj;

import android.app.Activity;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.Map;

/**
 * The host's SDK-side unlock listener for a DramaDetailPage: it pays for the page's custom ads with a rewarded
 * video from its own DCGMRewardLoader, shown in activity (set before the page's fragment is built).
 */
class HostRewardUnlock implements IDJXDramaUnlockListener, DramaRewardAdController {
    final DCGMRewardLoader rewardLoader = new DCGMRewardLoader();
    final String adpid;
    Activity activity;

    HostRewardUnlock(String adpid) {
        this.adpid = adpid;
    }

    @Override
    public void preloadRewardAd(DramaRewardAdEventCallback callback) {
        rewardLoader.setAdEventCallback(callback);
        rewardLoader.preloadAd(activity, adpid, null, null);
    }

    @Override
    public void setAdEventCallback(DramaRewardAdEventCallback callback) {
        rewardLoader.setAdEventCallback(callback);
    }

    @Override
    public void showCustomAd(DJXDrama drama, CustomAdCallback callback) {
        rewardLoader.showReward(activity, new RewardCallbackAdapter(callback));
    }

    // The page answers the unlock flow itself; only its custom ads come here.
    @Override
    public void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, ?> info) {
    }

    @Override
    public void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus status, Map<String, ?> info) {
    }
}
