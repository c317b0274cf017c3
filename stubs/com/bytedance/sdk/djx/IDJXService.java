// Stand-in for the drama SDK's content service (com.bytedance.sdk.djx.IDJXService): not the real SDK.
// Pages count from 1. Answers arrive on the main looper.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;

import java.util.List;

public interface IDJXService {
    void requestAllDrama(int page, int size, boolean contentCollection, IDJXCallback<List<? extends DJXDrama>> callback);

    void requestAllDramaByRecommend(int page, int size, IDJXCallback<List<? extends DJXDrama>> callback);

    void requestDrama(List<Long> dramaIds, IDJXCallback<List<? extends DJXDrama>> callback);

    void searchDrama(String keyword, boolean sort, int page, int size, IDJXCallback<List<? extends DJXDrama>> callback);

    void getFavorList(int page, int size, IDJXCallback<List<? extends DJXDrama>> callback);

    void getDramaHistory(int page, int size, IDJXCallback<List<? extends DJXDrama>> callback);

    interface IDJXCallback<T> {
        void onSuccess(T data, DJXOthers others);

        void onError(DJXError error);
    }
}
