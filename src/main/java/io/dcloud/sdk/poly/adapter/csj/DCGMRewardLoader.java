/*
 * Loads and shows a rewarded video through DCRewAOL, caching the loaded ad for up to 30 minutes so
 * a later show can reuse it. preloadAd records the slot id, user id and extra, and loads when
 * nothing valid is cached. showReward either shows the cached ad or sets pendingShow and loads, so
 * LoadCallback shows the ad once loading finishes. RewardCallback reports show and reward events
 * to rewardListener and eventCallback. These fields are shared with both callbacks, and
 * requestGeneration lets them ignore results from loads started before the config changed or
 * destroy ran.
 */
package io.dcloud.sdk.poly.adapter.csj;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.djx.DJXRewardAdResult;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.rew.DCRewAOL;

import java.lang.ref.WeakReference;

public class DCGMRewardLoader {

    public DCRewAOL rewardAd;
    public WeakReference<Activity> activityRef;
    public String adId;
    public String extra;
    public String userId;
    public DramaRewardAdEventCallback eventCallback;
    public DCGMRewardLoader.RewardAdDramaListener rewardListener;

    /**
     * This is true from loadAd until its callback arrives or releaseAd runs, and it blocks a
     * second concurrent load.
     */
    public boolean loading = false;
    /**
     * This is the time of the last successful load, 0 when nothing is cached, and it is compared
     * against 30 minutes.
     */
    public long loadTime = 0;
    /**
     * showReward sets this when no valid ad is ready, so LoadCallback shows the ad as soon as it
     * loads.
     */
    public boolean pendingShow = false;
    /**
     * 请求代数：广告配置变化或销毁时递增。旧请求的异步回调仍可能晚到，
     * loadAd 时记下当前代数（捕获到回调里），回调入口比对代数不一致就丢弃。
     */
    public int requestGeneration = 0;


    public final void loadAd(Activity activity, final String adId, String userId, String extra) {
        // A request already in flight wins, and this call returns without notifying anyone.
        if (loading) return;
        if (TextUtils.isEmpty(adId)) {
            pendingShow = false;
            if (rewardListener != null) {
                rewardListener.onError();
            }
            return;
        }
        // The previous ad is destroyed before a new one is created, so at most one DCRewAOL is
        // held.
        releaseAd();
        loading = true;
        // 记下发起请求时的代数，回调时用于丢弃过期请求的结果
        final int myGeneration = requestGeneration;
        try {
            rewardAd = new DCRewAOL(activity);
            DCloudAOLSlot.Builder slotBuilder = new DCloudAOLSlot.Builder();
            slotBuilder.adpid(adId);
            if (!TextUtils.isEmpty(extra)) {
                slotBuilder.extra(extra);
            }
            if (!TextUtils.isEmpty(userId)) {
                slotBuilder.userId(userId);
            }
            rewardAd.load(slotBuilder.build(), new LoadCallback(this, myGeneration));
        } catch (Throwable throwable) {
            // A thrown failure is reported like a load error and clears pendingShow, so a waiting
            // show fails immediately.
            loading = false;
            releaseAd();
            if (eventCallback != null) {
                eventCallback.onAdLoadError(-1, TextUtils.isEmpty(throwable.getMessage()) ? "reward ad load fail" : throwable.getMessage());
            }
            pendingShow = false;
            if (rewardListener != null) {
                rewardListener.onError();
            }
        }
    }

    public void destroy() {
        // Bumping the generation makes callbacks from loads still in flight return early instead
        // of writing to the cleared state.
        requestGeneration++;
        releaseAd();
        activityRef = null;
        adId = null;
        userId = null;
        extra = null;
        rewardListener = null;
        eventCallback = null;
        pendingShow = false;
        loading = false;
    }

    public void preloadAd(Activity activity, String adId, String userId, String extra) {
        if (activity == null || TextUtils.isEmpty(adId)) return;
        boolean sameConfig = TextUtils.equals(this.adId, adId)
                && TextUtils.equals(this.userId, userId)
                && TextUtils.equals(this.extra, extra);
        // For example, preloading slot A and then slot B bumps the generation, so A's late
        // onRewardAOLLoad is dropped and B loads fresh.
        if (!sameConfig) {
            // 广告配置变化后，未完成的旧请求不能继续影响新配置
            releaseAd();
            requestGeneration++;
        }
        activityRef = new WeakReference<>(activity);
        this.adId = adId;
        this.userId = userId;
        this.extra = extra;
        boolean needLoad = true;
        // A cached ad under 30 minutes old is kept only while isValid holds; one loaded 10 minutes
        // ago and still valid needs no request.
        if (rewardAd != null && loadTime > 0 && !loading) {
            long elapsed = System.currentTimeMillis() - loadTime;
            if (elapsed < 30 * 60 * 1000L) {
                needLoad = !rewardAd.isValid();
            } else {
                // 超过30分钟，主动释放已过期的广告
                releaseAd();
            }
        }
        if (needLoad && !loading) {
            if (eventCallback != null) {
                eventCallback.onAdRequest();
            }
            loadAd(activity, adId, userId, extra);
        }
    }

    public void setAdEventCallback(DramaRewardAdEventCallback callback) {
        this.eventCallback = callback;
    }

    public void showReward(final Activity activity, DCGMRewardLoader.RewardAdDramaListener listener) {
        if (activity == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // The activity is remembered so LoadCallback can show into it once a pending load
        // completes.
        activityRef = new WeakReference<>(activity);
        this.rewardListener = listener;
        if (TextUtils.isEmpty(adId)) {
            if (this.rewardListener != null) {
                this.rewardListener.onError();
            }
            return;
        }
        boolean valid = false;
        if (rewardAd != null && loadTime > 0 && !loading) {
            long elapsed = System.currentTimeMillis() - loadTime;
            if (elapsed < 30 * 60 * 1000L) {
                valid = rewardAd.isValid();
            } else {
                // 超过30分钟，主动释放已过期的广告
                releaseAd();
            }
        }
        if (valid) {
            DCRewAOL ad = rewardAd;
            if (ad != null) {
                ad.setRewardAOLListener(new RewardCallback(this));
                ad.show(activity);
            } else {
                pendingShow = false;
                if (this.rewardListener != null) {
                    this.rewardListener.onError();
                }
            }
            return;
        }
        // Otherwise the show waits for a load, and if one is already running, its onRewardAOLLoad
        // performs the show.
        pendingShow = true;
        if (!loading) {
            if (eventCallback != null) {
                eventCallback.onAdRequest();
            }
            loadAd(activity, adId, userId, extra);
        }
    }

    /**
     * 释放当前广告对象引用，复位缓存时间和加载状态，供重新预加载或下次展示重建广告对象。
     */
    public final void releaseAd() {
        if (rewardAd != null) {
            try {
                rewardAd.destroy();
            } catch (Exception e) {
            }
            rewardAd = null;
        }
        loadTime = 0;
        loading = false;
    }

    /**
     * This is the result channel for one show (error, reward verification or shown), which
     * RewardCallbackAdapter passes on to the SDK.
     */
    public interface RewardAdDramaListener {
        void onError();

        void onRewardVerify(DJXRewardAdResult djxRewardAdResult);

        void onShow(String data);
    }
}
