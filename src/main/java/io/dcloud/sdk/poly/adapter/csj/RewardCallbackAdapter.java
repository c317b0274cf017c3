/*
 * Passes a reward show's error, verification result and show notice straight to the DJX SDK's
 * CustomAdCallback, letting the SDK finish the episode unlock that showCustomAd started.
 */
package io.dcloud.sdk.poly.adapter.csj;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

class RewardCallbackAdapter implements DCGMRewardLoader.RewardAdDramaListener {
    public final IDJXDramaUnlockListener.CustomAdCallback callback;

    public RewardCallbackAdapter(IDJXDramaUnlockListener.CustomAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError() {
        callback.onError();
    }

    @Override
    public void onRewardVerify(DJXRewardAdResult djxRewardAdResult) {
        callback.onRewardVerify(djxRewardAdResult);
    }

    @Override
    public void onShow(String info) {
        callback.onShow(info);
    }
}
