// Stand-in for the drama SDK's unlock method (com.bytedance.sdk.djx.model): not the real SDK.
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockMethod {
    METHOD_AD
}
