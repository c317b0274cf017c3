// Stand-in for the drama SDK's home widget params (com.bytedance.sdk.djx.params): not the real SDK.
// config is used for every drama opened from the home list.
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaHomeParams {
    public final DJXDramaDetailConfig config;
    public IDJXDramaHomeListener listener;
    public boolean showBackBtn = true;
    public boolean showPageTitle = true;

    private DJXWidgetDramaHomeParams(DJXDramaDetailConfig config) {
        this.config = config;
    }

    public static DJXWidgetDramaHomeParams obtain(DJXDramaDetailConfig config) {
        return new DJXWidgetDramaHomeParams(config);
    }

    public DJXWidgetDramaHomeParams listener(IDJXDramaHomeListener listener) {
        this.listener = listener;
        return this;
    }

    public DJXWidgetDramaHomeParams showBackBtn(boolean show) {
        this.showBackBtn = show;
        return this;
    }

    public DJXWidgetDramaHomeParams showPageTitle(boolean show) {
        this.showPageTitle = show;
        return this;
    }
}
