/*
 * Robolectric tests of DramaService's static calls against a DJXSdk catalogue that is restarted
 * before each test. They check five things: the answers of the list, search, collection, detail,
 * history and recommended calls; that SDK errors are passed on; that empty id lists fail and
 * paging falls back to defaults; that an opened detail page lives in detailPages until released;
 * and how toDramaInfo converts odd fields.
 */
package io.dcloud.sdk.poly.adapter.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXImage;

import io.dcloud.sdk.core.entry.DCDramaInfo;
import io.dcloud.sdk.poly.DCloudAOLLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DramaServiceTest {
    /**
     * Collects the events, the ids of the last list and its extras; a new one is made for each
     * test.
     */
    final Recorder recorder = new Recorder(false);

    @Before
    public void catalogue() {
        // Three dramas with ids 1 to 3, started fresh so no earlier test's catalogue or favourites
        // carry over.
        DJXSdk.start(Arrays.asList(new DJXDrama(1, "Red Moon", 10), new DJXDrama(2, "Blue Sea", 8), new DJXDrama(3, "Red River", 6)));
    }

    /** Answers arrive on the main looper; returns the ids of the last list. */
    List<Long> answer() {
        // Answers are posted to the main looper, so it must run before the recorder is read.
        shadowOf(Looper.getMainLooper()).idle();
        return recorder.ids();
    }

    @Test
    public void listCallsAnswerFromTheCatalogue() {
        // Page 2 of size 2 over 3 dramas holds only id 3, so total is 3 and hasMore is false.
        DramaService.getDramaList(2, 2, false, recorder);
        assertEquals(Arrays.asList(3L), answer());
        assertEquals(3, recorder.extras.get("total"));
        assertEquals(false, recorder.extras.get("hasMore"));

        DramaService.searchDrama("red", 1, 10, true, recorder);
        // A lower-case keyword matches both capitalised "Red" titles.
        assertEquals(Arrays.asList(1L, 3L), answer());

        DJXSdk.favor(2);
        DramaService.getDramaCollectionList(1, 10, recorder);
        assertEquals(Arrays.asList(2L), answer());

        // The unknown id 99 is left out, and the requested order 3 then 1 is kept.
        DramaService.getDramaDetail(Arrays.asList(3L, 99L, 1L), recorder);
        assertEquals(Arrays.asList(3L, 1L), answer());

        DramaService.getDramaHistoryList(1, 10, recorder);
        // Nothing has been watched, so the history is empty.
        assertEquals(Collections.emptyList(), answer());

        DramaService.getDramaRecommendedList(1, 10, recorder);
        assertEquals(Arrays.asList(1L, 2L, 3L), answer());

        // The service's own error reaches the listener with its code and message.
        DramaService.searchDrama(" ", 1, 10, false, recorder);
        answer();
        assertEquals("error " + DJXSdk.ERROR_EMPTY_KEYWORD + " keyword is empty", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void emptyIdsFailAtOnceAndPagingHasDefaults() {
        DramaService.getDramaDetail(null, recorder);
        DramaService.getDramaDetail(new ArrayList<>(), recorder);
        // Both fail with -5001 without the looper running, so the errors are delivered during the
        // call itself.
        assertEquals(Arrays.asList("error -5001 dramaIds is empty", "error -5001 dramaIds is empty"), recorder.events);

        List<DJXDrama> many = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            many.add(new DJXDrama(i, "Drama " + i, 5));
        }
        DJXSdk.start(many);
        // Page 0 means page 1 and size -3 means 20.
        DramaService.getDramaList(0, -3, false, recorder);
        // With 25 dramas the defaults give the first 20, starting at id 1, and hasMore is true
        // because 5 remain.
        assertEquals(20, answer().size());
        assertEquals(1L, (long) recorder.ids().get(0));
        assertEquals(true, recorder.extras.get("hasMore"));
    }

    @Test
    public void openedDetailPageIsASessionUntilReleased() {
        // The application is set first because the detail activity is then started from it,
        // outside any activity, which is why the intent carries FLAG_ACTIVITY_NEW_TASK.
        DCloudAOLLoader.getInstance().init(RuntimeEnvironment.getApplication());
        // The last argument, 3, is the unlock count read back from the page.
        DramaService.openDramaDetailPage(1, 1, 2, 3);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DCGMDramaDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The session id in the extra is the key of the page in detailPages.
        String sessionId = intent.getStringExtra(DCGMDramaDetailActivity.EXTRA_SESSION_ID);
        DramaDetailPage page = DramaService.detailPages.get(sessionId);
        assertEquals(3, page.getUnlockCount());
        assertNotNull(page.getFragment());

        // Releasing the session removes the page from the map and clears its widget.
        DramaService.releaseSession(sessionId);
        assertFalse(DramaService.detailPages.containsKey(sessionId));
        assertNull(page.widget);
    }

    @Test
    public void toDramaInfoFallsBackAndParses() {
        DJXDrama drama = new DJXDrama(7, "Red Moon", 10);
        // Integer.MAX_VALUE + 1 does not fit in an int, and the info's group id comes out as 0.
        drama.groupId = Integer.MAX_VALUE + 1L;
        // The only cover image has an empty first value, and its second value becomes the cover
        // URL.
        drama.coverImages2 = Arrays.asList(new DJXImage("", "http://backup/7.png"));
        Map<String, Object> rec = new HashMap<>();
        drama.recMap = rec;

        // A numeric string under "duration" is parsed: "90" gives 90.
        rec.put("duration", "90");
        DCDramaInfo info = DramaService.toDramaInfo(drama);
        assertEquals(0, info.getGroupId());
        assertEquals("http://backup/7.png", info.getCoverUrl());
        assertEquals(90, info.getDuration());

        // A number under "video_duration" wins over "duration" and is truncated: 12.9 gives 12.
        rec.put("video_duration", 12.9);
        assertEquals(12, DramaService.toDramaInfo(drama).getDuration());
        // A decimal string under "video_duration" gives 0; it does not fall back to the "duration"
        // of 90.
        rec.put("video_duration", "1.5");
        assertEquals(0, DramaService.toDramaInfo(drama).getDuration());
    }
}
