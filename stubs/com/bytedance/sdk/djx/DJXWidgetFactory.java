// Stand-in for the drama SDK's widget factory (returned by DJXSdk.factory()): not the real SDK.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

public class DJXWidgetFactory {

    public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
        return new DJXDramaPlayer(params.dramaId, params.episode, params.config);
    }

    public IDJXWidget createDramaHome(DJXWidgetDramaHomeParams params) {
        return new DJXDramaHome(params);
    }
}
