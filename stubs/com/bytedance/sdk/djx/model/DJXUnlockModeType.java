// Stand-in for the drama SDK's unlock mode type (com.bytedance.sdk.djx.model): not the real SDK.
package com.bytedance.sdk.djx.model;

public enum DJXUnlockModeType {
    UNLOCKTYPE_DEFAULT
}
