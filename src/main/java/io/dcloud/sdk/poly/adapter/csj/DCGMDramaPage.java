/*
 * Builds a drama home widget from the DJX SDK and connects its episode unlock flow to a reward ad
 * shown by DCGMRewardLoader. Loading is deferred: the first getFragment call runs loadDrama, which
 * resolves the free and lock episode counts, creates the widget and starts preloading the reward
 * ad, then reports the outcome to the listener set with setLoadListener. When the SDK asks for an
 * unlock, unlockFlowStart confirms an ad unlock of lockCount episodes and showCustomAd plays the
 * reward ad. The result goes back through RewardCallbackAdapter, and AdEventForwarder relays ad
 * events to rewardListener. destroy releases the widget and reward loader, so the next getFragment
 * rebuilds both.
 */
package io.dcloud.sdk.poly.adapter.csj;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

import io.dcloud.sdk.core.entry.DCDramaInfo;
import io.dcloud.sdk.core.interfaces.AOLLoader;
import io.dcloud.sdk.core.module.DCDramaLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DCGMDramaPage implements DCDramaLoader.AOLDramaPage, IDJXDramaUnlockListener {
    public final DCDramaPageLoader loader;
    public final String userId;
    public final String extra;
    public DCGMRewardLoader rewardLoader;
    public IDJXWidget widget;
    public Fragment fragment;
    public AOLLoader.DramaPageLoaderListener loadListener;
    public AOLLoader.DramaRewardListener rewardListener;
    public AOLLoader.DramaUnlockListener unlockListener;
    /**
     * These are the effective counts used when building the SDK config; both start at 1 and
     * loadDrama recomputes them.
     */
    public int lockCount = 1;
    public int freeCount = 1;
    /**
     * These hold the constructor values. The single-argument constructor passes -1, and only
     * values above 0 override the slot's drama config.
     */
    public final int freeCountOverride;
    public final int lockCountOverride;
    public boolean hideBack = false;
    /**
     * This is set before loadDrama runs, so a failed load is not retried by later getFragment
     * calls until destroy clears it.
     */
    public boolean pageLoaded = false;
    public DCGMDramaPage(DCDramaPageLoader loader) {
        this(loader, -1, -1, null, null);
    }

    public DCGMDramaPage(DCDramaPageLoader loader, int freeCount, int lockCount, String userId, String extra) {
        this.loader = loader;
        this.userId = userId;
        this.extra = extra;
        this.freeCountOverride = freeCount;
        this.lockCountOverride = lockCount;
        rewardLoader = new DCGMRewardLoader();
    }

    public void destroy() {
        if (widget != null) {
            widget.destroy();
            widget = null;
        }
        if (rewardLoader != null) {
            rewardLoader.destroy();
            rewardLoader = null;
        }
        fragment = null;
        pageLoaded = false;
    }


    @Override
    public void setHideBack(boolean hidden) {
        // The back button setting is fixed when the widget is created, so a change tears the page
        // down and the next getFragment rebuilds it with the new setting.
        if (this.hideBack != hidden) {
            destroy();
        }
        this.hideBack = hidden;
    }

    @Override
    public Fragment getFragment() {
        // 延迟加载：首次获取时才请求 SDK
        if (!pageLoaded) {
            pageLoaded = true;
            loadDrama(loadListener);
        }
        // This is null when loadDrama reported an error.
        return fragment;
    }

    public Fragment getDramaPage() {
        return getFragment();
    }

    @Override
    public void setLoadListener(AOLLoader.DramaPageLoaderListener listener) {
        this.loadListener = listener;
    }

    public void loadDrama(AOLLoader.DramaPageLoaderListener listener) {
        // destroy nulls the reward loader, so a reload after destroy needs a new one.
        if (rewardLoader == null) {
            rewardLoader = new DCGMRewardLoader();
        }
        // freeCount is reset so that a missing slot config falls back to 1 instead of a previous
        // value. For example, override -1 with slot free count 3 gives 3, while override 2 gives 2
        // whatever the slot says.
        freeCount = 1;
        // 构造时传入的数量大于 0 时优先，否则读取广告位的短剧配置
        if (freeCountOverride > 0) {
            freeCount = freeCountOverride;
        } else if (loader.getSlot() != null) {
            if (loader.getSlot().getDramaConfig() != null) {
                freeCount = loader.getSlot().getDramaConfig().getFreeCount();
            }
        }
        // lockCount is not reset first, so with no override and no slot config it keeps its
        // previous value, which is initially 1.
        if (lockCountOverride > 0) {
            lockCount = lockCountOverride;
        } else if (loader.getSlot() != null) {
            if (loader.getSlot().getDramaConfig() != null) {
                lockCount = loader.getSlot().getDramaConfig().getLockCount();
            }
        }
        final String slotId = loader.getRewardAdpid();
        // Without a reward slot id the load fails with -5001 before any widget is created.
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onError(-5001, "激励视频广告位为空");
            }
            return;
        }
        try {
            // The page passes itself as the unlock listener, so the SDK's unlock callbacks arrive
            // at showCustomAd, unlockFlowStart and unlockFlowEnd below; freeCount is the free
            // episode count given to the config.
            DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, freeCount, this);
            rewardLoader.setAdEventCallback(new AdEventForwarder(this));
            widget = DJXSdk.factory().createDramaHome(DJXWidgetDramaHomeParams.obtain(config)
                    .listener(new IDJXDramaHomeListener() {
                        @Override
                        public void onItemClick(DJXDrama drama, Map<String, Object> map) {
                            // Each item tap preloads again. preloadAd skips the request when a
                            // valid ad loaded less than 30 minutes ago is cached.
                            if (rewardLoader != null) {
                                rewardLoader.preloadAd(loader.getActivity(), slotId, userId, extra);
                            }
                        }
                    })
                    .showBackBtn(!hideBack).showPageTitle(false));
        } catch (Throwable e) {
            // Anything thrown while building the config or widget is reported as -5051 with the
            // exception message appended.
            if (listener != null) {
                listener.onError(-5051, "广告加载异常，请稍后重试" + e.getMessage());
            }
            return;
        }
        if (widget == null) {
            if (listener != null) {
                listener.onError(-5051, "广告加载异常，请稍后重试");
            }
            return;
        }
        fragment = widget.getFragment();
        // Preloading right after creating the widget lets the first unlock show a cached ad
        // instead of waiting for a load.
        rewardLoader.preloadAd(loader.getActivity(), slotId, userId, extra);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void setDramaListener(AOLLoader.DramaListener listener) {

    }

    @Override
    public void setDramaAdListener(AOLLoader.DramaRewardListener adListener) {
        this.rewardListener = adListener;
    }

    @Override
    public void setDramaUnlockListener(AOLLoader.DramaUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * Copies the DJX drama fields into the platform's DCDramaInfo. groupId is narrowed to int, so
     * values outside int range wrap.
     */
    public static DCDramaInfo toDramaInfo(DJXDrama drama) {
        DCDramaInfo info = new DCDramaInfo();
        info.setDramaId(drama.id);
        info.setTitle(drama.title);
        info.setCoverUrl(drama.coverImage);
        info.setDesc(drama.desc);
        info.setCategoryId(drama.typeId);
        info.setCategoryName(drama.type);
        info.setCurrentEpisode(drama.index);
        info.setTotalEpisodes(drama.total);
        info.setGroupId((int) drama.groupId);
        info.setUnlockIndex(drama.unlockIndex);
        info.setStyleType(drama.styleType);
        return info;
    }

    @Override
    public void showCustomAd(DJXDrama drama, CustomAdCallback callback) {
        // The unlock listener is told before any check, so it hears about the request even when
        // the ad then fails through callback.onError.
        if (unlockListener != null) {
            unlockListener.showCustomAd(toDramaInfo(drama));
        }
        if (loader == null) {
            callback.onError();
            return;
        }
        if (rewardLoader == null) {
            callback.onError();
            return;
        }
        // The forwarder is reinstalled before each show so that this show's ad events reach
        // rewardListener.
        rewardLoader.setAdEventCallback(new AdEventForwarder(this));
        rewardLoader.showReward(loader.getActivity(), new RewardCallbackAdapter(callback));
    }

    @Override
    public void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus unlockErrorStatus, Map<String, ?> map) {
        if (unlockListener != null) {
            DCDramaInfo info = toDramaInfo(drama);
            // A null status counts as success. The result map carries the status text under
            // "error" and a copy of the SDK map under "extraInfo", each replaced by an empty map
            // when absent.
            boolean success = unlockErrorStatus == null;
            String code = unlockErrorStatus == null ? null : unlockErrorStatus.name();
            HashMap<String, Object> result = new HashMap<>();
            result.put("error", unlockErrorStatus == null ? Collections.emptyMap() : unlockErrorStatus.toString());
            result.put("extraInfo", (null == map || map.isEmpty()) ?
                    Collections.emptyMap() : new HashMap<>(map));
            unlockListener.unlockEnd(info, success, code, result);
        }
    }

    @Override
    public void unlockFlowStart(DJXDrama drama, UnlockCallback unlockCallback, Map<String, ?> map) {
        if (unlockListener != null) {
            DCDramaInfo info = toDramaInfo(drama);
            HashMap<String, Object> params = new HashMap<>();
            params.put("extraInfo", (null == map || map.isEmpty()) ?
                    Collections.emptyMap() : new HashMap<>(map));
            unlockListener.unlockStart(info, params);
        }
        // An ad unlock of lockCount episodes is confirmed unconditionally, even with no unlock
        // listener; the listener only observes the start.
        unlockCallback.onConfirm(
                new DJXDramaUnlockInfo(drama.id, lockCount, DJXDramaUnlockMethod.METHOD_AD, false, null, false, DJXUnlockModeType.UNLOCKTYPE_DEFAULT));
    }
}
