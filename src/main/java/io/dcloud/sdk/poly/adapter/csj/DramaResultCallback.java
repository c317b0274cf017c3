/*
 * Adapts an SDK drama-list callback to AOLLoader.DramaResultListener. Errors become (code,
 * message) pairs, and a successful list becomes a DCDramaInfo list plus an extras map.
 * DramaService creates one per request; with a null listener every callback is ignored.
 */
package io.dcloud.sdk.poly.adapter.csj;

import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;

import io.dcloud.sdk.core.entry.DCDramaInfo;
import io.dcloud.sdk.core.interfaces.AOLLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DramaResultCallback implements IDJXService.IDJXCallback<List<? extends DJXDrama>> {
    public final AOLLoader.DramaResultListener listener;

    public DramaResultCallback(AOLLoader.DramaResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(DJXError djxError) {
        if (listener == null) {
            return;
        }
        // A missing error object still produces a report, with code -1 and a default message.
        if (djxError == null) {
            listener.onError(-1, "drama request fail");
        } else {
            listener.onError(djxError.code, djxError.msg);
        }
    }

    @Override
    public void onSuccess(List<? extends DJXDrama> djxDramas, DJXOthers djxOthers) {
        if (listener == null) {
            return;
        }
        ArrayList<DCDramaInfo> result = new ArrayList<>();
        if (djxDramas != null) {
            try {
                for (DJXDrama drama : djxDramas) {
                    // Null list items are skipped, so the result can be shorter than the SDK list.
                    if (drama != null) {
                        result.add(DramaService.toDramaInfo(drama));
                    }
                }
            } catch (Throwable throwable) {
                // If converting any drama throws, only onError is called and the partial list is
                // dropped.
                DramaService.reportError(listener, -1, throwable.getMessage());
                return;
            }
        }

        Map<String, Object> extras = new HashMap<>();
        if (djxOthers != null) {
            extras.put("total", djxOthers.total);
            extras.put("hasMore", djxOthers.hasMore);
            if (djxOthers.requestId != null) {
                extras.put("requestId", djxOthers.requestId);
            }
            // Entries from others are added after total, hasMore and requestId, so an others key
            // with one of those names overwrites it. Keys are stringified (7 becomes "7"), and
            // null keys are skipped.
            Map<?, Object> others = djxOthers.others;
            if (others != null) {
                for (Map.Entry<?, ?> entry : others.entrySet()) {
                    if (entry.getKey() != null) {
                        extras.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
            }
        }

        listener.onSuccess(result, extras);
    }
}
