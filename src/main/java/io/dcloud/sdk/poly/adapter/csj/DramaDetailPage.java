/*
 * Wraps one drama detail screen of the DJX SDK behind the DCDramaLoader.AOLDramaPage contract, and
 * also acts as the SDK's unlock listener. Settings from the constructor and setters turn into a
 * widget only when getFragment is called. Each setter for dramaId, episode, freeCount, hideBack
 * and unlockCount destroys the current widget when the value changes, so the next getFragment
 * builds a fresh one. open registers the page in DramaService.detailPages under a random session
 * id and starts DCGMDramaDetailActivity with that id. SDK unlock, custom-ad and playback callbacks
 * are turned into DCDramaInfo and forwarded to whichever AOLLoader listeners are set when each
 * event fires.
 */
package io.dcloud.sdk.poly.adapter.csj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import io.dcloud.sdk.core.entry.DCDramaInfo;
import io.dcloud.sdk.core.interfaces.AOLLoader;
import io.dcloud.sdk.core.module.DCDramaLoader;
import io.dcloud.sdk.core.util.AOLErrorUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DramaDetailPage implements DCDramaLoader.AOLDramaPage, IDJXDramaUnlockListener {

    /**
     * Handed to the SDK config in getFragment. It reads dramaListener at event time, so
     * setDramaListener may be called before or after the widget exists.
     */
    public final IDJXDramaListener playEventListener = new DramaPlayEventListener();
    public long dramaId;
    public int episode;
    /**
     * Passed as the free count to DJXDramaDetailConfig.obtain, so it only takes effect on the next
     * widget build.
     */
    public int freeCount;
    /**
     * Sent as the count in the DJXDramaUnlockInfo that unlockFlowStart confirms; it is not part of
     * the widget config.
     */
    public int unlockCount;
    public boolean hideBack = false;

    public IDJXWidget widget;
    public Fragment fragment;
    /**
     * Becomes true once getFragment has tried to build the widget, even if that attempt failed. It
     * stays true until destroy resets it, so after a failed build later calls return null instead
     * of retrying.
     */
    public boolean fragmentReady;

    /**
     * SDK-level listener that actually shows custom ads. When it also implements
     * DramaRewardAdController, the page preloads and routes reward ad events through a
     * PageRewardCallback.
     */
    public IDJXDramaUnlockListener djxUnlockListener;
    public AOLLoader.DramaUnlockListener unlockListener;
    public AOLLoader.DramaPageLoaderListener pageLoaderListener;
    public AOLLoader.DramaListener dramaListener;
    public AOLLoader.DramaRewardListener rewardListener;

    public DramaDetailPage(long dramaId, int episode, int freeCount, int unlockCount) {
        this.dramaId = dramaId;
        this.episode = episode;
        this.freeCount = freeCount;
        this.unlockCount = unlockCount;
    }

    /**
     * Copies DJXDrama fields one to one, taking coverImage as is and leaving duration unset.
     * DramaService.toDramaInfo is the variant with cover fallback, a groupId range check and
     * duration.
     */
    public static DCDramaInfo toDramaInfo(DJXDrama djxDrama) {
        DCDramaInfo dramaInfo = new DCDramaInfo();
        dramaInfo.setDramaId(djxDrama.id);
        dramaInfo.setTitle(djxDrama.title);
        dramaInfo.setCoverUrl(djxDrama.coverImage);
        dramaInfo.setDesc(djxDrama.desc);

        dramaInfo.setCategoryId(djxDrama.typeId);
        dramaInfo.setCategoryName(djxDrama.type);

        dramaInfo.setCurrentEpisode(djxDrama.index);
        dramaInfo.setTotalEpisodes(djxDrama.total);
        dramaInfo.setGroupId((int) djxDrama.groupId);
        dramaInfo.setUnlockIndex(djxDrama.unlockIndex);
        dramaInfo.setStyleType(djxDrama.styleType);
        return dramaInfo;
    }

    @Override
    public void destroy() {
        // Releases the SDK widget and clears the cached fragment. The setters and
        // DramaService.releaseSession call this, and the next getFragment then builds again.
        if (widget != null) {
            widget.destroy();
            widget = null;
        }
        fragment = null;
        fragmentReady = false;
    }

    public long getDramaId() {
        return dramaId;
    }

    public int getEpisode() {
        return episode;
    }

    @Override
    public Fragment getFragment() {
        if (fragmentReady) {
            return fragment;
        }
        fragmentReady = true;
        Fragment resultFragment = null;
        try {
            // Passing this page as the unlock listener makes the SDK's unlock callbacks arrive in
            // the overridden methods below.
            DJXDramaDetailConfig config =
                    DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, freeCount, this);
            config.hideBack(hideBack, null);
            config.listener(playEventListener);
            widget = DJXSdk.factory()
                    .createDramaDetail(DJXWidgetDramaDetailParams.obtain(dramaId, episode, config));
            // A null widget from the factory counts as failure, the same as an exception, and
            // yields a null fragment.
            resultFragment = widget == null ? null : widget.getFragment();
            fragment = resultFragment;
            if (pageLoaderListener != null) {
                if (resultFragment != null) {
                    pageLoaderListener.onSuccess();
                    // A reward ad is preloaded only once a fragment exists, with or without a load
                    // listener, as the else-if branch below shows.
                    if (djxUnlockListener instanceof DramaRewardAdController) {
                        ((DramaRewardAdController) djxUnlockListener).preloadRewardAd(new PageRewardCallback(this));
                    }
                } else {
                    // Reported when the factory returned no fragment. The catch below reports the
                    // same code with the exception message appended.
                    pageLoaderListener.onError(-5051, "广告加载异常，请稍后重试");
                }
            } else if (resultFragment != null && djxUnlockListener instanceof DramaRewardAdController) {
                ((DramaRewardAdController) djxUnlockListener).preloadRewardAd(new PageRewardCallback(this));
            }
        } catch (Throwable throwable) {
            // Any Throwable from the SDK is caught, so callers get null instead of a crash.
            fragment = null;
            if (pageLoaderListener != null) {
                pageLoaderListener.onError(-5051, "广告加载异常，请稍后重试" + throwable.getMessage());
            }
        }
        return fragment;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public int getUnlockCount() {
        return unlockCount;
    }

    public void open(Context context) {
        if (context == null) {
            if (pageLoaderListener != null) {
                pageLoaderListener.onError(-5014, AOLErrorUtil.getErrorMsg(-5014));
            }
            return;
        }

        // A fresh UUID on each call gives every launched activity its own registry key, so opening
        // the same page twice adds two entries.
        String sessionId = UUID.randomUUID().toString();
        // The map is static and shared, so the write is guarded by its own monitor. The entry
        // stays until DramaService.releaseSession removes it.
        synchronized (DramaService.detailPages) {
            DramaService.detailPages.put(sessionId, this);
        }

        Intent intent = new Intent(context, DCGMDramaDetailActivity.class);
        intent.putExtra(DCGMDramaDetailActivity.EXTRA_SESSION_ID, sessionId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void setDramaAdListener(AOLLoader.DramaRewardListener adListener) {
        this.rewardListener = adListener;
    }

    public DramaDetailPage setDramaId(long dramaId) {
        // Only a real change discards the widget; setting the same id keeps the built fragment.
        // The other config setters follow the same rule.
        if (this.dramaId != dramaId) {
            destroy();
        }
        this.dramaId = dramaId;
        return this;
    }

    @Override
    public void setDramaListener(AOLLoader.DramaListener listener) {
        this.dramaListener = listener;
    }

    public DramaDetailPage setDramaUnlockListener(IDJXDramaUnlockListener dramaUnlockListener) {
        this.djxUnlockListener = dramaUnlockListener;
        return this;
    }

    public DramaDetailPage setEpisode(int episode) {
        if (this.episode != episode) {
            destroy();
        }
        this.episode = episode;
        return this;
    }

    public DramaDetailPage setFreeCount(int freeCount) {
        if (this.freeCount != freeCount) {
            destroy();
        }
        this.freeCount = freeCount;
        return this;
    }

    @Override
    public void setHideBack(boolean hideBack) {
        // hideBack is applied to the config only inside getFragment, so changing it alone also
        // forces a rebuild.
        if (this.hideBack != hideBack) {
            destroy();
        }
        this.hideBack = hideBack;
    }

    @Override
    public void setLoadListener(AOLLoader.DramaPageLoaderListener listener) {
        this.pageLoaderListener = listener;
    }

    public DramaDetailPage setPageLoaderListener(AOLLoader.DramaPageLoaderListener listener) {
        this.setLoadListener(listener);
        return this;
    }

    public DramaDetailPage setUnlockCount(int unlockCount) {
        if (this.unlockCount != unlockCount) {
            destroy();
        }
        this.unlockCount = unlockCount;
        return this;
    }

    @Override
    public void showCustomAd(DJXDrama drama, CustomAdCallback callback) {
        // The AOLLoader listener is told first, with a DCDramaInfo copy; the SDK callback itself
        // is still driven by djxUnlockListener below.
        if (unlockListener != null) {
            unlockListener.showCustomAd(toDramaInfo(drama));
        }
        // For a DramaRewardAdController, reward events reach rewardListener through
        // PageRewardCallback, so the wrapper below skips its own forwarding; otherwise
        // rewardListener would hear show and reward twice.
        boolean controlledRewardAd = djxUnlockListener instanceof DramaRewardAdController;
        if (controlledRewardAd) {
            ((DramaRewardAdController) djxUnlockListener).setAdEventCallback(new PageRewardCallback(this));
        }
        if (djxUnlockListener != null) {
            djxUnlockListener.showCustomAd(drama, new CustomAdCallback() {
                @Override
                public void onError() {
                    if (!controlledRewardAd && rewardListener != null) {
                        rewardListener.onShowError(-1, "custom reward ad error");
                    }
                    callback.onError();
                }

                @Override
                public void onRewardVerify(DJXRewardAdResult djxRewardAdResult) {
                    if (!controlledRewardAd && rewardListener != null) {
                        rewardListener.onReward(new JSONObject());
                    }
                    callback.onRewardVerify(djxRewardAdResult);
                }

                @Override
                public void onShow(String info) {
                    if (!controlledRewardAd && rewardListener != null) {
                        rewardListener.onShow();
                    }
                    callback.onShow(info);
                }
            });
        } else {
            // Without an SDK-level listener no ad can be shown, so the SDK is told of an error at
            // once and rewardListener hears nothing.
            callback.onError();
        }
    }

    @Override
    public void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus unlockErrorStatus, Map<String, ?> recommendPositionInfo) {
        if (unlockListener != null) {
            DCDramaInfo dramaInfo = toDramaInfo(drama);
            // A null status counts as success: unlockResult is true and error is null. Any status
            // gives false, with its enum constant name as the error text.
            boolean unlockResult = unlockErrorStatus == null;
            String error = unlockErrorStatus == null ? null : unlockErrorStatus.name();
            // The SDK map has a wildcard type, so its entries are copied into a Map<String,
            // Object>. A null or empty map becomes the shared immutable empty map.
            Map<String, Object> positionInfo = Collections.emptyMap();
            if (recommendPositionInfo != null && !recommendPositionInfo.isEmpty()) {
                positionInfo = new HashMap<>();
                for (Map.Entry<String, ?> entry : recommendPositionInfo.entrySet()) {
                    positionInfo.put(entry.getKey(), entry.getValue());
                }
            }
            unlockListener.unlockEnd(dramaInfo, unlockResult, error, positionInfo);
        }
    }

    @Override
    public void unlockFlowStart(DJXDrama drama, UnlockCallback unlockCallback, Map<String, ?> recommendPositionInfo) {
        if (unlockListener != null) {
            DCDramaInfo dramaInfo = toDramaInfo(drama);
            Map<String, Object> positionInfo = Collections.emptyMap();
            if (recommendPositionInfo != null && !recommendPositionInfo.isEmpty()) {
                positionInfo = new HashMap<>();
                for (Map.Entry<String, ?> entry : recommendPositionInfo.entrySet()) {
                    positionInfo.put(entry.getKey(), entry.getValue());
                }
            }
            unlockListener.unlockStart(dramaInfo, positionInfo);
        }
        // Every unlock request is confirmed at once, by the ad method and with unlockCount,
        // whether or not unlockListener is set. The AOLLoader listener only observes and cannot
        // refuse.
        unlockCallback.onConfirm(new DJXDramaUnlockInfo(
                drama.id,
                unlockCount, DJXDramaUnlockMethod.METHOD_AD, false,
                null, false, DJXUnlockModeType.UNLOCKTYPE_DEFAULT
        ));
    }

    @Override
    public void setDramaUnlockListener(AOLLoader.DramaUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * Forwards each SDK playback event one to one to dramaListener when it is set, dropping the
     * map arguments.
     */
    public class DramaPlayEventListener extends IDJXDramaListener {
        @Override
        public void onDJXPageChange(int position, Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onFullDisplay(position);
            }
        }

        @Override
        public void onDJXRequestFail(int code, String msg, Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onPlayError(code, msg);
            }
        }

        @Override
        public void onDJXSeekTo(int value, long offset) {
            if (dramaListener != null) {
                // The argument order flips here: offset goes first and the SDK's int value second.
                dramaListener.onSeek(offset, value);
            }
        }

        @Override
        public void onDJXVideoCompletion(Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onPlayComplete();
            }
        }

        @Override
        public void onDJXVideoContinue(Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onResume();
            }
        }

        @Override
        public void onDJXVideoOver(Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onPlayEnd();
            }
        }

        @Override
        public void onDJXVideoPause(Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onPause();
            }
        }

        @Override
        public void onDJXVideoPlay(Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onPlayStart();
            }
        }

        @Override
        public void onDramaSwitch(Map<String, Object> map) {
            if (dramaListener != null) {
                dramaListener.onNextPlaylet();
            }
        }

        @Override
        public void onDurationChange(long duration) {
            if (dramaListener != null) {
                // The duration reported by the SDK is passed to onProgress unchanged.
                dramaListener.onProgress(duration);
            }
        }
    }
}
