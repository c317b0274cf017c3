// Stand-in for the DCloud ad SDK's rewarded video (io.dcloud.sdk.core.v3.rew.DCRewAOL): not the real SDK.
// The ad network is the static inventory: putAd(adpid, seconds) says a slot is filled with a video of that
// length. Results come through the main looper, as a network SDK's would. A load result is delivered even
// after destroy (the request is already out); a destroyed or shown ad is no longer valid. A shown video plays
// for its length, then reports play end, reward and close; skip() is the user closing it early.
package io.dcloud.sdk.core.v3.rew;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DCRewAOL {
    public static final int ERROR_NO_FILL = -5002;
    public static final int ERROR_NOT_READY = -5008;
    static final Map<String, Integer> inventory = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable playEnd = this::playEnd;
    private DCloudAOLSlot slot;
    private DCRewAOLListener listener;
    private int videoSeconds;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public DCRewAOL(Activity activity) {
    }

    /** World side: the ad network fills adpid with a video of the given length (seconds). */
    public static void putAd(String adpid, int videoSeconds) {
        inventory.put(adpid, videoSeconds);
    }

    public void load(DCloudAOLSlot slot, DCRewAOLLoadListener loadListener) {
        this.slot = slot;
        main.post(() -> {
            Integer seconds = inventory.get(slot.getAdpid());
            if (seconds == null) {
                loadListener.onError(ERROR_NO_FILL, "no ad for " + slot.getAdpid(), new JSONArray().put(slot.getAdpid()));
                return;
            }
            videoSeconds = seconds;
            loaded = true;
            loadListener.onRewardAOLLoad();
        });
    }

    public boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    public void setRewardAOLListener(DCRewAOLListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (!isValid()) {
            main.post(() -> listener.onShowError(ERROR_NOT_READY, "ad is not ready"));
            return;
        }
        shown = true;
        main.post(() -> listener.onShow());
        main.postDelayed(playEnd, videoSeconds * 1000L);
    }

    /** World side: the user closes the video before it ends, so no reward. */
    public void skip() {
        if (!shown || !main.hasCallbacks(playEnd)) {
            return;
        }
        main.removeCallbacks(playEnd);
        listener.onSkip();
        listener.onClose();
    }

    public void destroy() {
        destroyed = true;
    }

    private void playEnd() {
        listener.onVideoPlayEnd();
        // The reward carries the slot's user id and extra, for the host's server to verify.
        JSONObject extras = new JSONObject();
        try {
            extras.put("adpid", slot.getAdpid());
            extras.putOpt("userId", slot.getUserId());
            extras.putOpt("extra", slot.getExtra());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onReward(extras);
        listener.onClose();
    }
}
