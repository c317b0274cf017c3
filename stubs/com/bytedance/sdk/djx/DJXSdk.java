// Stand-in for the drama SDK's entry (com.bytedance.sdk.djx.DJXSdk): not the real SDK.
// The host (a test or the example) starts it with a catalogue; the service answers from that catalogue, the
// favourites the user marked (favor) and the history the player writes (most recent first). Before start,
// service() and factory() throw, as an SDK used before its start would.
package com.bytedance.sdk.djx;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DJXSdk {
    public static final int ERROR_EMPTY_KEYWORD = 1001;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final List<DJXDrama> catalogue = new ArrayList<>();
    static final LinkedList<DJXDrama> favourites = new LinkedList<>();
    static final LinkedList<DJXDrama> history = new LinkedList<>();
    static boolean started;

    private static final IDJXService SERVICE = new CatalogueService();
    private static final DJXWidgetFactory FACTORY = new DJXWidgetFactory();

    private DJXSdk() {
    }

    /** Host side: starts the SDK over these dramas, with no favourites or history yet. */
    public static void start(List<DJXDrama> dramas) {
        catalogue.clear();
        catalogue.addAll(dramas);
        favourites.clear();
        history.clear();
        started = true;
    }

    /** World side: the user marks a drama of the catalogue as a favourite. */
    public static void favor(long dramaId) {
        DJXDrama drama = find(dramaId);
        if (drama != null) {
            favourites.remove(drama);
            favourites.addFirst(drama);
        }
    }

    public static IDJXService service() {
        checkStarted();
        return SERVICE;
    }

    public static DJXWidgetFactory factory() {
        checkStarted();
        return FACTORY;
    }

    static DJXDrama find(long dramaId) {
        for (DJXDrama drama : catalogue) {
            if (drama.id == dramaId) {
                return drama;
            }
        }
        return null;
    }

    /** The player records each episode it starts. */
    static void watched(DJXDrama drama, int episode) {
        drama.index = episode;
        history.remove(drama);
        history.addFirst(drama);
    }

    private static void checkStarted() {
        if (!started) {
            throw new IllegalStateException("DJXSdk is not started");
        }
    }

    private static class CatalogueService implements IDJXService {

        @Override
        public void requestAllDrama(int page, int size, boolean contentCollection, IDJXCallback<List<? extends DJXDrama>> callback) {
            // The catalogue holds no collections, so contentCollection changes nothing here.
            answer(new ArrayList<>(catalogue), page, size, callback);
        }

        @Override
        public void requestAllDramaByRecommend(int page, int size, IDJXCallback<List<? extends DJXDrama>> callback) {
            // Recommends dramas not watched yet first, then the rest, each in catalogue order.
            List<DJXDrama> dramas = new ArrayList<>(catalogue);
            dramas.sort(Comparator.comparing(history::contains));
            answer(dramas, page, size, callback);
        }

        @Override
        public void requestDrama(List<Long> dramaIds, IDJXCallback<List<? extends DJXDrama>> callback) {
            // In the order asked; ids not in the catalogue are left out.
            List<DJXDrama> dramas = new ArrayList<>();
            for (Long id : dramaIds) {
                DJXDrama drama = id == null ? null : find(id);
                if (drama != null) {
                    dramas.add(drama);
                }
            }
            answer(dramas, 1, Math.max(1, dramas.size()), callback);
        }

        @Override
        public void searchDrama(String keyword, boolean sort, int page, int size, IDJXCallback<List<? extends DJXDrama>> callback) {
            if (keyword == null || keyword.trim().isEmpty()) {
                MAIN.post(() -> callback.onError(new DJXError(ERROR_EMPTY_KEYWORD, "keyword is empty")));
                return;
            }
            String word = keyword.trim().toLowerCase(Locale.ROOT);
            List<DJXDrama> dramas = new ArrayList<>();
            for (DJXDrama drama : catalogue) {
                if (drama.title != null && drama.title.toLowerCase(Locale.ROOT).contains(word)) {
                    dramas.add(drama);
                }
            }
            // sort orders the matches by title; otherwise they keep catalogue order.
            if (sort) {
                dramas.sort(Comparator.comparing(drama -> drama.title));
            }
            answer(dramas, page, size, callback);
        }

        @Override
        public void getFavorList(int page, int size, IDJXCallback<List<? extends DJXDrama>> callback) {
            answer(new ArrayList<>(favourites), page, size, callback);
        }

        @Override
        public void getDramaHistory(int page, int size, IDJXCallback<List<? extends DJXDrama>> callback) {
            answer(new ArrayList<>(history), page, size, callback);
        }

        private static void answer(List<DJXDrama> all, int page, int size, IDJXCallback<List<? extends DJXDrama>> callback) {
            int from = (int) Math.min(all.size(), (long) (page - 1) * size);
            int to = (int) Math.min(all.size(), (long) from + size);
            List<DJXDrama> items = new ArrayList<>(all.subList(from, to));
            DJXOthers others = new DJXOthers();
            others.total = all.size();
            others.hasMore = to < all.size();
            others.requestId = UUID.randomUUID().toString();
            MAIN.post(() -> callback.onSuccess(items, others));
        }
    }
}
