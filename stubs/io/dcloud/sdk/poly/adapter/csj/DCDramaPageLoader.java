// Stand-in for the DCloud ad SDK's drama page loader: not the real SDK. DCGMDramaPage names this class
// without an import, so it lives in the adapter's package here. It carries what the host gives a drama
// page: the activity, the ad slot (with its drama config) and the rewarded-video slot id.
package io.dcloud.sdk.poly.adapter.csj;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.module.DCDramaLoader;

public class DCDramaPageLoader extends DCDramaLoader {
    private final DCloudAOLSlot slot;
    private final String rewardAdpid;

    public DCDramaPageLoader(Activity activity, DCloudAOLSlot slot, String rewardAdpid) {
        super(activity);
        this.slot = slot;
        this.rewardAdpid = rewardAdpid;
    }

    public DCloudAOLSlot getSlot() {
        return slot;
    }

    public String getRewardAdpid() {
        return rewardAdpid;
    }
}
