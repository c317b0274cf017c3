// Stand-in for the drama SDK's drama player widget (what DJXSdk.factory().createDramaDetail gives): not the real
// SDK. Its fragment plays the drama from the asked episode, EPISODE_MS per episode on the main looper, and goes
// on to the next. Episodes up to max(freeCount, drama.unlockIndex) are open; a locked one starts the unlock
// flow of the config's unlock listener (start -> custom ad -> end) and plays once the reward is verified.
package com.bytedance.sdk.djx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

import java.util.HashMap;
import java.util.Map;

public class DJXDramaPlayer implements IDJXWidget {
    /**
     * Every episode lasts this fixed time in this stub and the fragment shows only a status text,
     * unlike the real player, which plays actual videos of their own lengths.
     */
    public static final long EPISODE_MS = 60_000;
    public static final int ERROR_NO_DRAMA = 2001;

    final long dramaId;
    final DJXDramaDetailConfig config;
    final Handler main = new Handler(Looper.getMainLooper());
    final Runnable episodeEnd = this::episodeEnd;
    DJXDrama drama;
    int episode;
    boolean destroyed;
    PlayerFragment fragment;

    DJXDramaPlayer(long dramaId, int episode, DJXDramaDetailConfig config) {
        this.dramaId = dramaId;
        this.episode = episode;
        this.config = config;
    }

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new PlayerFragment();
            fragment.player = this;
        }
        return fragment;
    }

    @Override
    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }

    /** The episode playing, or the locked one it waits on. */
    public int getEpisode() {
        return episode;
    }

    void start() {
        drama = DJXSdk.find(dramaId);
        if (drama == null) {
            show("drama " + dramaId + " not found");
            if (config.listener != null) {
                config.listener.onDJXRequestFail(ERROR_NO_DRAMA, "drama not found", info());
            }
            return;
        }
        play(Math.max(1, episode));
    }

    void play(int next) {
        if (destroyed) {
            return;
        }
        episode = next;
        if (next > Math.max(config.freeCount, drama.unlockIndex)) {
            unlock(next);
            return;
        }
        DJXSdk.watched(drama, next);
        show(drama.title + " - episode " + next + "/" + drama.total);
        IDJXDramaListener listener = config.listener;
        if (listener != null) {
            listener.onDJXVideoPlay(info());
            listener.onDurationChange(EPISODE_MS);
        }
        main.postDelayed(episodeEnd, EPISODE_MS);
    }

    void episodeEnd() {
        IDJXDramaListener listener = config.listener;
        if (listener != null) {
            listener.onDJXVideoOver(info());
        }
        if (episode >= drama.total) {
            if (listener != null) {
                listener.onDJXVideoCompletion(info());
            }
            return;
        }
        if (listener != null) {
            listener.onDJXPageChange(episode, info());
        }
        play(episode + 1);
    }

    void unlock(int locked) {
        show(drama.title + " - episode " + locked + " is locked");
        IDJXDramaUnlockListener unlockListener = config.unlockListener;
        if (unlockListener == null) {
            return;
        }
        Map<String, Object> position = new HashMap<>();
        position.put("episode", locked);
        unlockListener.unlockFlowStart(drama, unlockInfo -> unlockListener.showCustomAd(drama,
                new IDJXDramaUnlockListener.CustomAdCallback() {
                    @Override
                    public void onShow(String info) {
                    }

                    @Override
                    public void onError() {
                        unlockListener.unlockFlowEnd(drama, IDJXDramaUnlockListener.UnlockErrorStatus.AD_ERROR, position);
                    }

                    @Override
                    public void onRewardVerify(DJXRewardAdResult result) {
                        if (!result.verified) {
                            unlockListener.unlockFlowEnd(drama, IDJXDramaUnlockListener.UnlockErrorStatus.REWARD_NOT_VERIFIED, position);
                            return;
                        }
                        drama.unlockIndex = Math.max(drama.unlockIndex, locked - 1 + unlockInfo.unlockCount);
                        unlockListener.unlockFlowEnd(drama, null, position);
                        play(locked);
                    }
                }), position);
    }

    Map<String, Object> info() {
        Map<String, Object> info = new HashMap<>();
        info.put("drama_id", dramaId);
        info.put("index", episode);
        return info;
    }

    void show(String text) {
        if (fragment != null && fragment.status != null) {
            fragment.status.setText(text);
        }
    }

    /** The player's screen: a back button (unless hidden) and what is playing. */
    public static class PlayerFragment extends Fragment {
        DJXDramaPlayer player;
        TextView status;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(requireContext());
            root.setOrientation(LinearLayout.VERTICAL);
            if (!player.config.hideBack) {
                Button back = new Button(requireContext());
                back.setText("<");
                back.setOnClickListener(player.config.backListener != null ? player.config.backListener
                        : v -> requireActivity().onBackPressed());
                root.addView(back);
            }
            status = new TextView(requireContext());
            root.addView(status);
            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            player.start();
        }

        /** What the screen shows, e.g. "title - episode 2/10" or "title - episode 2 is locked". */
        public CharSequence getStatus() {
            return status == null ? null : status.getText();
        }
    }
}
