/*
 * Wraps one MediaPlayer held in the public mediaPlayer field, used two ways. play() creates the
 * player from three bundled raw tracks and cycles through them, replacing the player each time a
 * track ends. playUrl() reuses an existing player to prepare an asset file and reports progress
 * through isPrepared and isCompletion. stop() releases and clears the player, so the next play()
 * starts again from the first track.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.torsavik.cosmetology.R;

import java.io.IOException;

/**
 * 播放音乐的封装工具类
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Only the listener methods of this class change these flags, and only playUrl registers them.
     * During play()'s track cycling, isCompletion therefore stays false.
     */
    private boolean isCompletion = false;
    private boolean isPrepared = false;

    private static volatile VoicePlayer voicePlayer;
    /**
     * openRawMusicS wraps index after 2, which matches these three entries. Adding a track needs
     * that bound changed too.
     */
    private int[] musics = {R.raw.music1,R.raw.music2,R.raw.music3};
    private Context context;
    private int index = 0;
    public MediaPlayer mediaPlayer;

    /**
     * This constructor is public, so instances other than the shared one can also be built.
     */
    public VoicePlayer(Context context) {
        this.context = context;
    }

    private VoicePlayer() {
    }


    /**
     * The shared instance keeps the context from the first call. Contexts passed later are
     * ignored.
     */
    public static VoicePlayer getVoicePlayer(Context context) {
        if (voicePlayer == null) {
            synchronized (VoicePlayer.class) {
                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer(context);
                }
            }
        }
        return voicePlayer;
    }


    /**
     * Needs mediaPlayer to exist already, as play() creates it. The path is an asset path, and the
     * file is prepared but not started. isPrepared() tells whether it could be prepared.
     */
    public void playUrl(String path) {
        try {
            isCompletion = false;
            isPrepared = false;
            // reset returns a used player to its idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            AssetFileDescriptor fd =context.getAssets().openFd(path);
            mediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
            // Closing here comes after setDataSource has already been given the descriptor, its
            // offset and its length.
            fd.close();
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            // An existing player, for example a paused one, resumes where it was.
            mediaPlayer.start();
        }else{
            index = 0;
            openRawMusicS();
        }
    }
    private void openRawMusicS()
    {
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly.
        mediaPlayer = MediaPlayer.create(context,musics[index]);
        // 播放完一首后循环播放下一首
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished player is released before a new one replaces it, and index advances
                // 0, 1, 2, 0.
                mp.release();
                index++;
                if(index>2){
                    index = 0;
                }
                openRawMusicS();
            }
        });

        mediaPlayer.start();
    }

    public boolean isCompletion() {
        return isCompletion;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void replay() {
        if (mediaPlayer != null) {
            // This only seeks. A paused player stays paused at the start.
            mediaPlayer.seekTo(0);
        }
    }

    public void pause() {
        // Pausing is attempted only while playing, so a stopped or idle player is left alone.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isCompletion = true;
    }
}
