// Stand-in for the drama SDK's player config (com.bytedance.sdk.djx.model.DJXDramaDetailConfig): not the real
// SDK. Free episodes, who answers unlock requests, the back button and the play-event listener.
package com.bytedance.sdk.djx.model;

import android.view.View;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    public final DJXDramaUnlockAdMode adMode;
    public final int freeCount;
    public final IDJXDramaUnlockListener unlockListener;
    public boolean hideBack;
    public View.OnClickListener backListener;
    public IDJXDramaListener listener;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode adMode, int freeCount, IDJXDramaUnlockListener unlockListener) {
        this.adMode = adMode;
        this.freeCount = freeCount;
        this.unlockListener = unlockListener;
    }

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode adMode, int freeCount, IDJXDramaUnlockListener unlockListener) {
        return new DJXDramaDetailConfig(adMode, freeCount, unlockListener);
    }

    /** A null backListener makes the back button go back in the activity. */
    public DJXDramaDetailConfig hideBack(boolean hideBack, View.OnClickListener backListener) {
        this.hideBack = hideBack;
        this.backListener = backListener;
        return this;
    }

    public DJXDramaDetailConfig listener(IDJXDramaListener listener) {
        this.listener = listener;
        return this;
    }
}
