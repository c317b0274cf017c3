/*
 * Lets a page preload a reward ad and receive its events.
 */
package io.dcloud.sdk.poly.adapter.csj;

interface DramaRewardAdController {
    void preloadRewardAd(DramaRewardAdEventCallback callback);
    void setAdEventCallback(DramaRewardAdEventCallback callback);
}
