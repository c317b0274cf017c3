/*
 * Robolectric test of DCGMDramaPage on top of a DCDramaPageLoader whose slot gives 2 free episodes
 * and 2 unlocked per rewarded video. The page's fragment is attached to an activity, and a drama
 * is opened from the home fragment. The test then advances the main looper's clock so the free
 * episodes play, the locked third episode triggers the preloaded rewarded video, and the reward
 * unlocks more episodes. A Recorder set as the load, ad and unlock listener captures the order of
 * the callbacks.
 */
package io.dcloud.sdk.poly.adapter.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.djx.DJXDramaHome;
import com.bytedance.sdk.djx.DJXDramaPlayer;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.model.DJXDrama;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.rew.DCRewAOL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DCGMDramaPageTest {

    @Test
    public void homeOpensDramaAndRewardedVideoPaysLockedEpisodes() {
        // Drama id 1 with 5 episodes, as in the status "episode 3/5".
        DJXDrama drama = new DJXDrama(1, "Red Moon", 5);
        DJXSdk.start(Arrays.asList(drama, new DJXDrama(2, "Blue Sea", 4)));
        // The slot's rewarded video takes 15 s, which is why the clock later advances by that
        // amount.
        DCRewAOL.putAd("rew-35", 15);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The slot's drama config: 2 free episodes, 2 unlocked per video.
        DCDramaPageLoader loader = new DCDramaPageLoader(activity, new DCloudAOLSlot.Builder().adpid("drama-35").dramaConfig(2, 2).build(), "rew-35");
        DCGMDramaPage page = new DCGMDramaPage(loader);
        Recorder host = new Recorder(false);
        page.setLoadListener(host);
        page.setDramaAdListener(host);
        page.setDramaUnlockListener(host);

        // commitNow attaches the fragment synchronously; the idle afterwards runs the home
        // screen's posted loading.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page.getFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ((DJXDramaHome.HomeFragment) page.fragment).findDrama("Red Moon").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DJXDramaPlayer player = ((DJXDramaHome) page.widget).getPlayer();
        assertEquals(1, player.getEpisode());

        // Episodes 1 and 2 play, 3 is locked and the preloaded video pays for 3 and 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(3, player.getEpisode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // With 2 free episodes and 2 unlocked by one video, episodes up to 4 are open.
        assertEquals(4, drama.unlockIndex);
        assertEquals("Red Moon - episode 3/5", ((DJXDramaPlayer.PlayerFragment) player.getFragment()).getStatus().toString());
        // Only the first nine events are compared, so later callbacks don't affect this check.
        assertEquals(Arrays.asList("page ready", "ad loaded", "unlock start Red Moon", "custom ad for Red Moon", "ad shown",
                "ad play end", "ad reward", "unlock end ok", "ad close"), host.events.subList(0, 9));
        assertTrue(host.reward.toString().contains("rew-35"));
    }
}
