/*
 * Robolectric test of VoicePlayer's music during a device session on the home screen. A helper
 * adds a device through real activity controllers, so the home screen can be sent to the
 * background and brought back. The test then clicks the page's start/stop button and checks how
 * playback behaves in several cases: when a track completes, on screen-off and screen-on
 * broadcasts, when the session ends, and when the activity goes to the background and returns with
 * and without a session.
 */
package com.torsavik.cosmetology.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SearchActivity;
import com.torsavik.cosmetology.fragment.DevicesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Music during a session, paused in the background and on screen off. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

    @Test
    public void musicPlaysInSessionPausesInBackgroundAndOnScreenOff() throws Exception {
        Application app = Host.world();
        VoicePlayer player = VoicePlayer.getVoicePlayer(app);
        // Stopped first so the assertions start from silence, whatever earlier use of the player
        // left playing.
        player.stop();
        ActivityController<MainActivity> main = addDevice(app, 4, "EYE-29", "C0:00:00:00:04:29");

        start(main);
        // The first click starts the session, which DevicesFragment.isRun reflects.
        assertTrue(DevicesFragment.isRun);
        assertTrue(player.isPlaying());
        assertEquals(R.raw.music1, shadowOf(player.mediaPlayer).getSourceResId());
        // Each completion releases the finished player and starts a new MediaPlayer on the next
        // track, in the order music1, music2, music3, then back to music1.
        for (int track : new int[]{R.raw.music2, R.raw.music3, R.raw.music1}) {
            // The reference is kept because player.mediaPlayer is replaced once the track
            // completes.
            MediaPlayer finished = player.mediaPlayer;
            shadowOf(finished).invokeCompletionListener();
            assertEquals("the finished track's player is released", ShadowMediaPlayer.State.END, shadowOf(finished).getState());
            assertEquals(track, shadowOf(player.mediaPlayer).getSourceResId());
            assertTrue(player.isPlaying());
        }

        // Broadcasts are delivered on the looper, so the test idles before checking.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(10);
        assertFalse("paused on screen off", player.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle(10);
        assertTrue(player.isPlaying());

        // A second click on the same button ends the session.
        start(main);
        assertFalse("the session's end stops the music", player.isPlaying());
        main.pause().stop();
        // After a background and foreground cycle with no session, the music stays off.
        main.restart().resume();
        Host.idle(100);
        assertFalse("no session, no music on the front", player.isPlaying());

        start(main);
        main.pause().stop();
        // With the session running, the music pauses as soon as the activity is stopped.
        assertFalse("paused in the background", player.isPlaying());
        main.restart().resume();
        Host.idle(100);
        assertTrue("resumed on the front during the session", player.isPlaying());
    }

    /** The current device page's start/stop button. */
    private static void start(ActivityController<MainActivity> main) {
        // Clicks the start/stop button on the current device page, then idles 100 ms so the
        // session change takes effect.
        Host.page(main.get()).getView().findViewById(R.id.iv_action).performClick();
        Host.idle(100);
    }

    /**
     * Host.addDevice, keeping the activities' controllers so that the finished search screen is
     * stopped as the system would, and the home screen can go to the background and come back.
     */
    private static ActivityController<MainActivity> addDevice(Application app, int type, String name, String mac) throws Exception {
        // Puts the named device within range, so the search screen can find it.
        SimulatedDevices.putInRange(name, mac);
        SharedPreferencesUtil.getInstance(app, "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(100);
        // launch only records an intent; the test takes that intent and builds SearchActivity from
        // it itself.
        SearchActivity.launch(main.get(), name, type);
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        search.get().findViewById(R.id.btn_search).performClick();
        // Idles 2.1 s so the search can list the device before the first row is used.
        Host.idle(2100);
        RecyclerView list = search.get().findViewById(R.id.recyclerview);
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        Host.idle(1500);
        // A successful connect finishes the search screen, which is then taken down through its
        // controller.
        assertTrue(search.get().isFinishing());
        search.pause().stop().destroy();
        return main;
    }
}
