// Stand-in for the DCloud ad SDK's rewarded-video load listener (io.dcloud.sdk.core.v3.rew): not the real SDK.
package io.dcloud.sdk.core.v3.rew;

import org.json.JSONArray;

public interface DCRewAOLLoadListener {
    void onRewardAOLLoad();

    void onError(int code, String message, JSONArray failedAdpids);
}
