/*
 * Static entry point that turns page-style drama requests into DJXSdk service calls, each answered
 * through a new DramaResultCallback. It also creates and opens DramaDetailPage instances. Request
 * methods normalize paging and route any thrown exception to reportError instead of propagating
 * it. detailPages holds pages opened in a detail activity, keyed by session id, until
 * releaseSession removes and destroys them.
 */
package io.dcloud.sdk.poly.adapter.csj;

import android.content.Context;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXImage;

import io.dcloud.sdk.core.entry.DCDramaInfo;
import io.dcloud.sdk.core.interfaces.AOLLoader;
import io.dcloud.sdk.poly.DCloudAOLLoader;

import java.util.HashMap;
import java.util.List;

public class DramaService {

    /**
     * Shared across threads; every access here and in DramaDetailPage.open synchronizes on the map
     * itself.
     */
    public static final HashMap<String, DramaDetailPage> detailPages = new HashMap<>();

    public static void getDramaList(int page, int size, boolean contentCollection, AOLLoader.DramaResultListener listener) {
        try {
            // Page is clamped to at least 1, and a non-positive size falls back to 20, so (0, -5)
            // is requested as page 1, size 20. The other list methods apply the same rule.
            DJXSdk.service().requestAllDrama(Math.max(1, page), size > 0 ? size : 20, contentCollection, new DramaResultCallback(listener));
        } catch (Throwable throwable) {
            reportError(listener, -1, throwable.getMessage());
        }
    }

    public static void getDramaCollectionList(int page, int size, AOLLoader.DramaResultListener listener) {
        try {
            DJXSdk.service().getFavorList(Math.max(1, page), size > 0 ? size : 20, new DramaResultCallback(listener));
        } catch (Throwable throwable) {
            reportError(listener, -1, throwable.getMessage());
        }
    }

    public static void getDramaDetail(List<Long> dramaIds, AOLLoader.DramaResultListener listener) {
        if (dramaIds == null || dramaIds.isEmpty()) {
            // A null or empty id list is rejected with -5001 before the SDK is called.
            reportError(listener, -5001, "dramaIds is empty");
            return;
        }
        try {
            DJXSdk.service().requestDrama(dramaIds, new DramaResultCallback(listener));
        } catch (Throwable throwable) {
            reportError(listener, -1, throwable.getMessage());
        }
    }

    public static DramaDetailPage getDramaDetailPage(long dramaId, int episode, int freeEpisodeCount, int unlockSetCount) {
        return new DramaDetailPage(dramaId, episode, freeEpisodeCount, unlockSetCount);
    }

    public static void getDramaHistoryList(int page, int size, AOLLoader.DramaResultListener listener) {
        try {
            DJXSdk.service().getDramaHistory(Math.max(1, page), size > 0 ? size : 20, new DramaResultCallback(listener));
        } catch (Throwable throwable) {
            reportError(listener, -1, throwable.getMessage());
        }
    }

    public static void getDramaRecommendedList(int page, int size, AOLLoader.DramaResultListener listener) {
        try {
            DJXSdk.service().requestAllDramaByRecommend(Math.max(1, page), size > 0 ? size : 20, new DramaResultCallback(listener));
        } catch (Throwable throwable) {
            reportError(listener, -1, throwable.getMessage());
        }
    }

    public static void openDramaDetailPage(long dramaId, int episode, int freeEpisodeCount, int unlockSetCount) {
        // Uses the loader's stored context. With no listener attached, a null context ends inside
        // open without any report.
        openDramaDetailPage(DCloudAOLLoader.getInstance().getContext(), dramaId, episode, freeEpisodeCount, unlockSetCount, null, null);
    }

    public static void openDramaDetailPage(Context context, long dramaId, int episode, int freeEpisodeCount, int unlockSetCount) {
        openDramaDetailPage(context, dramaId, episode, freeEpisodeCount, unlockSetCount, null, null);
    }

    public static void openDramaDetailPage(Context context, long dramaId, int episode, int freeEpisodeCount, int unlockSetCount, IDJXDramaUnlockListener unlockListener, AOLLoader.DramaPageLoaderListener listener) {
        DramaDetailPage page = getDramaDetailPage(dramaId, episode, freeEpisodeCount, unlockSetCount);
        // The setters return the page, so the chain can end in open, which registers the session
        // and starts the activity.
        page.setDramaUnlockListener(unlockListener)
                .setPageLoaderListener(listener)
                .open(context);
    }

    public static void searchDrama(String keyword, int page, int size, boolean sort, AOLLoader.DramaResultListener listener) {
        try {
            DJXSdk.service().searchDrama(keyword, sort, Math.max(1, page), size > 0 ? size : 20, new DramaResultCallback(listener));
        } catch (Throwable throwable) {
            reportError(listener, -1, throwable.getMessage());
        }
    }

    public static void reportError(AOLLoader.DramaResultListener listener, int code, String message) {
        if (listener != null) {
            // A null message, such as from a Throwable without one, is replaced by default text,
            // so listeners never receive null.
            listener.onError(code, message == null ? "drama request fail" : message);
        }
    }

    public static DCDramaInfo toDramaInfo(DJXDrama djxDrama) {
        DCDramaInfo dramaInfo = new DCDramaInfo();
        dramaInfo.setDramaId(djxDrama.id);
        dramaInfo.setTitle(djxDrama.title);
        // groupId is a long, and values outside the int range become 0 instead of wrapping:
        // 3000000000 gives 0, while 42 stays 42.
        dramaInfo.setGroupId(djxDrama.groupId <= Integer.MAX_VALUE && djxDrama.groupId >= Integer.MIN_VALUE ? (int) djxDrama.groupId : 0);

        String coverUrl = null;
        // The cover is a non-empty coverImage, else the first coverImages2 entry's url, else that
        // entry's backupUrl. A null first entry leaves the cover null.
        if (djxDrama.coverImage != null && djxDrama.coverImage.length() > 0) {
            coverUrl = djxDrama.coverImage;
        } else if (djxDrama.coverImages2 != null && !djxDrama.coverImages2.isEmpty()) {
            DJXImage image = djxDrama.coverImages2.get(0);
            if (image != null) {
                coverUrl = image.url != null && image.url.length() > 0 ? image.url : image.backupUrl;
            }
        }
        dramaInfo.setCoverUrl(coverUrl);
        dramaInfo.setDesc(djxDrama.desc);
        dramaInfo.setCategoryId(djxDrama.typeId);
        dramaInfo.setCategoryName(djxDrama.type);
        dramaInfo.setCurrentEpisode(djxDrama.index);
        dramaInfo.setTotalEpisodes(djxDrama.total);
        dramaInfo.setUnlockIndex(djxDrama.unlockIndex);
        dramaInfo.setStyleType(djxDrama.styleType);

        long duration = 0;
        if (djxDrama.recMap != null) {
            // video_duration takes priority over duration. A Number is read as a long and a
            // numeric String is parsed ("95" gives 95); anything else leaves 0.
            Object value = djxDrama.recMap.get("video_duration");
            if (value == null) {
                value = djxDrama.recMap.get("duration");
            }
            if (value instanceof Number) {
                duration = ((Number) value).longValue();
            } else if (value instanceof String) {
                try {
                    duration = Long.parseLong((String) value);
                } catch (NumberFormatException e) {
                    // not a number, duration stays 0
                }
            }
        }
        dramaInfo.setDuration(duration);

        return dramaInfo;
    }

    public static void releaseSession(String sessionId) {
        if (sessionId == null) {
            return;
        }
        DramaDetailPage page;
        // The entry is removed under the lock but destroyed outside it, so widget teardown never
        // holds the map's monitor. An unknown or already released id does nothing.
        synchronized (detailPages) {
            page = detailPages.remove(sessionId);
        }
        if (page != null) {
            page.destroy();
        }
    }

}
