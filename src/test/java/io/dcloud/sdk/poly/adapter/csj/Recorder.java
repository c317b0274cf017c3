/*
 * Test double that stands in for the host on the adapter's listener interfaces and turns each
 * callback into a short string in events, in arrival order, optionally echoed to standard output.
 * Every callback goes through add. The list callback also keeps the dramas and extras it was
 * given, and both reward callbacks keep their JSON, so a test can check the payloads as well as
 * the order.
 */
package io.dcloud.sdk.poly.adapter.csj;

import com.bytedance.sdk.djx.DJXRewardAdResult;

import io.dcloud.sdk.core.entry.DCDramaInfo;
import io.dcloud.sdk.core.interfaces.AOLLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The host's side of every listener the adapter calls: records each call as a short line, in order. */
class Recorder implements AOLLoader.DramaResultListener, AOLLoader.DramaPageLoaderListener,
        AOLLoader.DramaUnlockListener, AOLLoader.DramaRewardListener,
        DCGMRewardLoader.RewardAdDramaListener, DramaRewardAdEventCallback {
    /**
     * Only grows and is never cleared here, so a reused Recorder still holds earlier calls.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Only controls echoing to standard output; events are recorded either way.
     */
    final boolean print;
    /**
     * Null until the first drama list arrives; each later list replaces it and extras.
     */
    List<DCDramaInfo> dramas;
    Map<String, Object> extras;
    /**
     * Whichever of onReward or onAdReward ran last sets this; the event strings "ad reward" and
     * "reward" show which one it was.
     */
    JSONObject reward;

    Recorder(boolean print) {
        this.print = print;
    }

    /**
     * Ids follow list order, e.g. dramas with ids 7 and 9 give [7, 9]; throws NullPointerException
     * if no list has arrived yet.
     */
    List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (DCDramaInfo drama : dramas) {
            ids.add(drama.getDramaId());
        }
        return ids;
    }

    void add(String event) {
        events.add(event);
        if (print) {
            System.out.println("  host hears: " + event);
        }
    }

    // Drama lists and page loading
    @Override public void onSuccess(List<DCDramaInfo> dramas, Map<String, Object> extras) {
        this.dramas = dramas;
        this.extras = extras;
        List<String> titles = new ArrayList<>();
        for (DCDramaInfo drama : dramas) {
            titles.add(drama.getTitle());
        }
        // For titles A and B with total 5 this records "list [A, B] of 5"; a missing "total" key
        // prints "null".
        add("list " + titles + " of " + extras.get("total"));
    }
    /**
     * One method answers every implemented interface that declares onError(int, String).
     */
    @Override public void onError(int code, String message) { add("error " + code + " " + message); }
    /**
     * Overloads the list-taking onSuccess; records only that the page loaded.
     */
    @Override public void onSuccess() { add("page ready"); }

    // Unlocking
    @Override public void unlockStart(DCDramaInfo drama, Map<String, Object> info) { add("unlock start " + drama.getTitle()); }
    @Override public void showCustomAd(DCDramaInfo drama) { add("custom ad for " + drama.getTitle()); }
    @Override public void unlockEnd(DCDramaInfo drama, boolean success, String error, Map<String, Object> info) {
        // Records "unlock end ok" on success, otherwise the error text, which reads "unlock end
        // null" when no error is given.
        add("unlock end " + (success ? "ok" : error));
    }

    // The page's reward-ad listener
    @Override public void onLoadSuccess() { add("ad loaded"); }
    /**
     * Only the code is recorded; the message and extra are dropped.
     */
    @Override public void onLoadFail(int code, String message, JSONObject extra) { add("ad load fail " + code); }
    @Override public void onShow() { add("ad shown"); }
    @Override public void onShowError(int code, String message) { add("ad show error " + code); }
    @Override public void onClick() { add("ad click"); }
    @Override public void onReward(JSONObject extras) { reward = extras; add("ad reward"); }
    @Override public void onSkip() { add("ad skip"); }
    @Override public void onVideoPlayEnd() { add("ad play end"); }
    @Override public void onClose() { add("ad close"); }

    // DCGMRewardLoader's show result
    @Override public void onError() { add("reward error"); }
    /**
     * Records "verify true" or "verify false" from the result's flag.
     */
    @Override public void onRewardVerify(DJXRewardAdResult result) { add("verify " + result.verified); }
    /**
     * Overloads the no-argument onShow, which records "ad shown".
     */
    @Override public void onShow(String data) { add("reward shown"); }

    // DCGMRewardLoader's ad events
    @Override public void onAdRequest() { add("request"); }
    @Override public void onAdLoad() { add("load"); }
    @Override public void onAdLoadError(int errCode, String errMsg) { add("load error " + errCode); }
    @Override public void onAdShow() { add("show"); }
    @Override public void onAdShowError(int errCode, String errMsg) { add("show error " + errCode); }
    @Override public void onAdClose() { add("close"); }
    @Override public void onAdPlayFinish() { add("play finish"); }
    @Override public void onAdPlayError(int errCode, String errMsg) { add("play error " + errCode); }
    @Override public void onAdSkip() { add("skip"); }
    @Override public void onAdReward(JSONObject jsonObject) { reward = jsonObject; add("reward"); }
    @Override public void onAdClick() { add("click"); }
}
