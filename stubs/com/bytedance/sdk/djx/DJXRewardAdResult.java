// Stand-in for the drama SDK's reward result (com.bytedance.sdk.djx.DJXRewardAdResult): not the real SDK.
// verified: the user earned the reward, so the episodes are unlocked.
package com.bytedance.sdk.djx;

import java.util.Map;

public class DJXRewardAdResult {
    public final boolean verified;
    public final Map<String, Object> extra;

    public DJXRewardAdResult(boolean verified, Map<String, Object> extra) {
        this.verified = verified;
        this.extra = extra;
    }
}
