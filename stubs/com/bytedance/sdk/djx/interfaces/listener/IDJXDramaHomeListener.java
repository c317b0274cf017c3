// Stand-in for the drama SDK's home widget listener (com.bytedance.sdk.djx.interfaces.listener): not the real SDK.
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.Map;

public interface IDJXDramaHomeListener {
    void onItemClick(DJXDrama drama, Map<String, Object> info);
}
