/*
 * Step-by-step walkthrough of the host's side of the drama service. Each step prints what the
 * Recorder and the player screen report, instead of asserting it. It fills the catalogue with
 * three dramas and a rewarded slot. It lists and searches dramas, then opens Red Moon through a
 * detail page and builds DCGMDramaDetailActivity from the started intent. It plays the free
 * episode, pays for the locked one with the 15 s video, lists the history, and finally closes the
 * activity and prints whether the session was released.
 */
package io.dcloud.sdk.poly.adapter.csj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.djx.DJXDramaPlayer;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.model.DJXDrama;

import io.dcloud.sdk.core.v3.rew.DCRewAOL;
import io.dcloud.sdk.poly.DCloudAOLLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part, step by step: fill the drama catalogue, list dramas, open a detail page in
 * DCGMDramaDetailActivity and unlock an episode with a rewarded video. Not part of the test suite; run it with
 * mvn -q test -Dtest=DramaExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DramaExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The loader gets the application before any drama call, as DramaServiceTest does before
        // opening a detail page.
        DCloudAOLLoader.getInstance().init(app);
        // Three dramas with 3, 8 and 6 episodes; ids 1 to 3 give the catalogue's order.
        DJXSdk.start(Arrays.asList(new DJXDrama(1, "Red Moon", 3), new DJXDrama(2, "Blue Sea", 8), new DJXDrama(3, "Red River", 6)));
        DCRewAOL.putAd("reward-slot", 15);
        Recorder host = new Recorder(true);

        System.out.println("List page 1, 2 per page:");
        // Page 1 of size 2 returns dramas 1 and 2; drama 3 is on page 2.
        DramaService.getDramaList(1, 2, false, host);
        // Answers are posted to the main looper, so it runs with no time passing.
        idleFor(0);
        System.out.println("Search \"red\":");
        // "red" matches "Red Moon" and "Red River" regardless of case.
        DramaService.searchDrama("red", 1, 10, true, host);
        idleFor(0);

        System.out.println("Open \"Red Moon\" at episode 1, 1 free episode, 2 unlocked per video:");
        // The host's own activity opens the page; its rewarded videos pay for locked episodes.
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are drama 1, start at episode 1, 1 free episode and 2 unlocked per video.
        DramaDetailPage page = DramaService.getDramaDetailPage(1, 1, 1, 2);
        page.setDramaUnlockListener(new DramaRewardUnlockListener(hostActivity, "reward-slot", "user-1", null)).setPageLoaderListener(host);
        page.setDramaUnlockListener(host);
        page.setDramaAdListener(host);
        page.open(hostActivity);
        Intent intent = shadowOf(hostActivity).getNextStartedActivity();
        // The activity is built from the intent that open() started; Robolectric doesn't launch it
        // itself.
        ActivityController<DCGMDramaDetailActivity> activity = Robolectric.buildActivity(DCGMDramaDetailActivity.class, intent).setup();
        idleFor(0);
        DJXDramaPlayer.PlayerFragment screen = (DJXDramaPlayer.PlayerFragment) page.fragment;
        System.out.println("  screen: " + screen.getStatus());

        System.out.println("Episode 1 plays for a minute; episode 2 is locked:");
        // A minute of playback ends episode 1 and reaches the locked episode 2, which starts the
        // rewarded video.
        idleFor(60);
        System.out.println("  screen: " + screen.getStatus());
        System.out.println("The rewarded video plays for 15 s:");
        // The 15 s video runs out, its reward unlocks episodes 2 and 3, and playback moves on.
        idleFor(15);
        System.out.println("  screen: " + screen.getStatus());

        System.out.println("History:");
        // Listed after watching, so the opened drama can show up in the history.
        DramaService.getDramaHistoryList(1, 10, host);
        idleFor(0);

        activity.get().finish();
        activity.pause().stop().destroy();
        // Prints true once the activity's destroy has removed the page from detailPages.
        System.out.println("Closed; session released: " + !DramaService.detailPages.containsValue(page));
    }

    /**
     * Advances the main looper's clock by the given seconds and runs everything due by then; 0
     * only runs what is already due.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
