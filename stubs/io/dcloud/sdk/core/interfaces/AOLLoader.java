// Stand-in for the DCloud ad SDK's loader listener types (io.dcloud.sdk.core.interfaces.AOLLoader): not the real SDK.
// Only the listeners the drama adapter calls; the host (a test or the example) implements them.
package io.dcloud.sdk.core.interfaces;

import io.dcloud.sdk.core.entry.DCDramaInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Declares five nested callback interfaces that hold only abstract methods, so a class
 * implementing any of them must supply every one of its methods.
 */
public interface AOLLoader {

    interface DramaResultListener {
        void onError(int code, String message);

        void onSuccess(List<DCDramaInfo> dramas, Map<String, Object> extras);
    }

    interface DramaPageLoaderListener {
        void onError(int code, String message);

        void onSuccess();
    }

    interface DramaUnlockListener {
        void unlockStart(DCDramaInfo drama, Map<String, Object> info);

        void showCustomAd(DCDramaInfo drama);

        void unlockEnd(DCDramaInfo drama, boolean success, String error, Map<String, Object> info);
    }

    interface DramaListener {
        void onPlayStart();

        void onPause();

        void onResume();

        void onPlayEnd();

        void onPlayComplete();

        void onPlayError(int code, String message);

        void onSeek(long offset, int value);

        void onProgress(long value);

        void onFullDisplay(int position);

        void onNextPlaylet();
    }

    interface DramaRewardListener {
        void onLoadSuccess();

        void onLoadFail(int code, String message, JSONObject extra);

        void onShow();

        void onShowError(int code, String message);

        void onClick();

        void onReward(JSONObject extras);

        void onSkip();

        void onVideoPlayEnd();

        void onClose();
    }
}
