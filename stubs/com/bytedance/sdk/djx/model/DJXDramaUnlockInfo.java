// Stand-in for the drama SDK's unlock answer (com.bytedance.sdk.djx.model.DJXDramaUnlockInfo): not the real
// SDK. The host's answer to an unlock request: how many episodes, from the locked one on, to unlock and how.
// This stand-in acts on dramaId, unlockCount and method; the other values are kept as given.
package com.bytedance.sdk.djx.model;

public class DJXDramaUnlockInfo {
    public final long dramaId;
    public final int unlockCount;
    public final DJXDramaUnlockMethod method;
    public final boolean cancelUnlock;
    public final Object extra;
    public final boolean autoUnlock;
    public final DJXUnlockModeType modeType;

    public DJXDramaUnlockInfo(long dramaId, int unlockCount, DJXDramaUnlockMethod method, boolean cancelUnlock,
                              Object extra, boolean autoUnlock, DJXUnlockModeType modeType) {
        this.dramaId = dramaId;
        this.unlockCount = unlockCount;
        this.method = method;
        this.cancelUnlock = cancelUnlock;
        this.extra = extra;
        this.autoUnlock = autoUnlock;
        this.modeType = modeType;
    }
}
