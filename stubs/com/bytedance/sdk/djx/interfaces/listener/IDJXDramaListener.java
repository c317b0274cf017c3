// Stand-in for the drama SDK's player-event listener (com.bytedance.sdk.djx.interfaces.listener): not the real
// SDK. A base class: a listener overrides the events it wants.
package com.bytedance.sdk.djx.interfaces.listener;

import java.util.Map;

public abstract class IDJXDramaListener {
    public void onDJXVideoPlay(Map<String, Object> info) {
    }

    public void onDJXVideoPause(Map<String, Object> info) {
    }

    public void onDJXVideoContinue(Map<String, Object> info) {
    }

    public void onDJXVideoOver(Map<String, Object> info) {
    }

    public void onDJXVideoCompletion(Map<String, Object> info) {
    }

    public void onDJXPageChange(int position, Map<String, Object> info) {
    }

    public void onDJXRequestFail(int code, String msg, Map<String, Object> info) {
    }

    public void onDJXSeekTo(int position, long offset) {
    }

    public void onDramaSwitch(Map<String, Object> info) {
    }

    public void onDurationChange(long duration) {
    }
}
