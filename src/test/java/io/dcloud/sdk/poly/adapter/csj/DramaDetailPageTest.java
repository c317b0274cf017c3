/*
 * Robolectric test of DramaDetailPage opened from a host activity. page.open only starts an
 * intent, so the test builds DCGMDramaDetailActivity from that intent itself. It then advances the
 * clock through the free episode, lets the rewarded video unlock the next ones, and checks the
 * player status, the unlock index and the callback order. Finally it closes the activity and
 * checks that the session and widget are released.
 */
package io.dcloud.sdk.poly.adapter.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.djx.DJXDramaPlayer;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.model.DJXDrama;

import io.dcloud.sdk.core.v3.rew.DCRewAOL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DramaDetailPageTest {

    @Test
    public void lockedEpisodeIsPaidWithRewardAdInDetailActivity() {
        // A 3-episode drama, matching the status text "episode 1/3".
        DJXDrama drama = new DJXDrama(1, "Red Moon", 3);
        DJXSdk.start(Collections.singletonList(drama));
        // The slot's reward video takes 15 s, which is why the clock later advances by that
        // amount.
        DCRewAOL.putAd("rew-34", 15);
        Recorder host = new Recorder(false);
        // The host activity's listener gets slot "rew-34" and user "user-1"; the user comes back
        // in the reward payload.
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Episode 1 is free; one reward unlocks two episodes.
        DramaDetailPage page = DramaService.getDramaDetailPage(1, 1, 1, 2)
                .setDramaUnlockListener(new DramaRewardUnlockListener(hostActivity, "rew-34", "user-1", null))
                .setPageLoaderListener(host);
        page.setDramaUnlockListener(host);
        page.setDramaAdListener(host);
        page.open(hostActivity);

        Intent intent = shadowOf(hostActivity).getNextStartedActivity();
        // Robolectric does not launch activities itself, so the activity is built from the intent
        // that open() started.
        ActivityController<DCGMDramaDetailActivity> controller = Robolectric.buildActivity(DCGMDramaDetailActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The page's fragment is the player screen used inside the detail activity.
        DJXDramaPlayer.PlayerFragment screen = (DJXDramaPlayer.PlayerFragment) page.fragment;
        assertEquals("Red Moon - episode 1/3", screen.getStatus().toString());

        // Episode 1 ends, episode 2 is locked: the reward video plays (15 s) and pays for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Red Moon - episode 2/3", screen.getStatus().toString());
        // 1 free episode plus 2 unlocked gives an unlock index of 3.
        assertEquals(3, drama.unlockIndex);
        assertEquals(Arrays.asList("page ready", "ad loaded", "unlock start Red Moon", "custom ad for Red Moon", "ad shown",
                "ad play end", "ad reward", "unlock end ok", "ad close"), host.events.subList(0, 9));
        // The video was requested for the host's slot and user.
        assertEquals("user-1", host.reward.optString("userId"));

        // Closing the activity releases the session and the widget.
        controller.get().finish();
        controller.pause().stop().destroy();
        // Destroying the activity removes the page from DramaService.detailPages and clears its
        // widget.
        assertFalse(DramaService.detailPages.containsValue(page));
        assertNull(page.widget);
    }
}
