/*
 * Robolectric tests of DCGMRewardLoader's preload and show cycle. The events recorder receives the
 * loader's ad lifecycle events, and shows receives the callbacks of each showReward. The tests
 * cover four cases: a show requested before the load finishes, a loaded ad expiring at 30 minutes
 * (simulated by back-dating loadTime), a stale load result being dropped, and release or destroy
 * with no slot left.
 */
package io.dcloud.sdk.poly.adapter.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.dcloud.sdk.core.v3.rew.DCRewAOL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DCGMRewardLoaderTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh loader and
     * fresh recorders.
     */
    final DCGMRewardLoader loader = new DCGMRewardLoader();
    final Recorder events = new Recorder(false);
    final Recorder shows = new Recorder(false);
    Activity activity;

    @Before
    public void setUp() {
        // Both slots have a 15 s video.
        DCRewAOL.putAd("rew-a", 15);
        DCRewAOL.putAd("rew-b", 15);
        activity = Robolectric.setupActivity(Activity.class);
        // The event callback is set once here; the show listener is passed to each showReward.
        loader.setAdEventCallback(events);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showWhileLoadingPlaysTheAdWhenLoadedAndPreloadsTheNext() {
        loader.preloadAd(activity, "rew-a", "user-1", "order-9");
        // The show is asked for before the posted load has run, so it is held and played once the
        // ad loads.
        loader.showReward(activity, shows);
        idle();
        // 15 s lets the video play to its end, close, and start loading the next ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The request and load after "close" are the automatic preload of the next ad.
        assertEquals(Arrays.asList("request", "load", "show", "play finish", "reward", "close", "request", "load"), events.events);
        assertEquals(Arrays.asList("reward shown", "verify true"), shows.events);
        assertEquals("user-1", events.reward.optString("userId"));
        assertEquals(true, loader.rewardAd.isValid());
    }

    @Test
    public void loadedAdExpiresAfter30Minutes() {
        loader.preloadAd(activity, "rew-a", null, null);
        idle();
        DCRewAOL first = loader.rewardAd;
        // At 29 minutes the ad is still fresh, so a preload keeps the same instance.
        loader.loadTime = System.currentTimeMillis() - 29 * 60 * 1000L;
        loader.preloadAd(activity, "rew-a", null, null);
        assertSame(first, loader.rewardAd);

        // At 30 minutes both a preload and a show drop the ad and load a new one.
        loader.loadTime = System.currentTimeMillis() - 30 * 60 * 1000L;
        loader.preloadAd(activity, "rew-a", null, null);
        idle();
        assertFalse(first.isValid());
        DCRewAOL second = loader.rewardAd;
        assertNotSame(first, second);

        // A show at 30 minutes also drops the ad and loads a new one; only "reward shown" follows,
        // because the clock is not advanced through the video.
        loader.loadTime = System.currentTimeMillis() - 30 * 60 * 1000L;
        loader.showReward(activity, shows);
        idle();
        assertFalse(second.isValid());
        assertNotSame(second, loader.rewardAd);
        assertEquals(Collections.singletonList("reward shown"), shows.events);
    }

    @Test
    public void staleResultsAreDroppedAndNoSlotFails() {
        // The config changes while the first request is out: only the second one's result counts.
        loader.preloadAd(activity, "rew-a", null, null);
        loader.preloadAd(activity, "rew-b", null, null);
        idle();
        // Two requests but only one load: the first request's result is dropped.
        assertEquals(Arrays.asList("request", "request", "load"), events.events);

        // A page destroyed while its ad loads hears nothing and shows nothing.
        loader.releaseAd();
        loader.showReward(activity, shows);
        loader.destroy();
        idle();
        assertEquals(Collections.emptyList(), shows.events);
        // destroy resets loadTime to 0.
        assertEquals(0, loader.loadTime);

        // Without an ad slot there is nothing to show.
        loader.showReward(activity, shows);
        // The error comes at once, without idling.
        assertEquals(Collections.singletonList("reward error"), shows.events);
    }
}
