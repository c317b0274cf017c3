// Stand-in for the drama SDK's unlock ad mode (com.bytedance.sdk.djx.model): not the real SDK.
// MODE_SPECIFIC: the host shows the unlock ad itself (IDJXDramaUnlockListener.showCustomAd).
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    MODE_SPECIFIC
}
