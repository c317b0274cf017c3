// Stand-in for the drama SDK's player widget params (com.bytedance.sdk.djx.params): not the real SDK.
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaDetailParams {
    public final long dramaId;
    public final int episode;
    public final DJXDramaDetailConfig config;

    private DJXWidgetDramaDetailParams(long dramaId, int episode, DJXDramaDetailConfig config) {
        this.dramaId = dramaId;
        this.episode = episode;
        this.config = config;
    }

    public static DJXWidgetDramaDetailParams obtain(long dramaId, int episode, DJXDramaDetailConfig config) {
        return new DJXWidgetDramaDetailParams(dramaId, episode, config);
    }
}
