package io.dcloud.sdk.poly.adapter.csj;

import android.app.Activity;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.Map;

/**
 * The SDK unlock listener that a host hands to a DramaDetailPage (setDramaUnlockListener or
 * DramaService.openDramaDetailPage). It pays for the page's custom ads with a rewarded video from
 * its own DCGMRewardLoader, shown in activity, as DCGMDramaPage does for the home widget.
 */
public class DramaRewardUnlockListener implements IDJXDramaUnlockListener, DramaRewardAdController {
    public final DCGMRewardLoader rewardLoader = new DCGMRewardLoader();
    public final Activity activity;
    public final String adpid;
    public final String userId;
    public final String extra;

    public DramaRewardUnlockListener(Activity activity, String adpid, String userId, String extra) {
        this.activity = activity;
        this.adpid = adpid;
        this.userId = userId;
        this.extra = extra;
    }

    @Override
    public void preloadRewardAd(DramaRewardAdEventCallback callback) {
        rewardLoader.setAdEventCallback(callback);
        rewardLoader.preloadAd(activity, adpid, userId, extra);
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
