/*
 * Plays one raw audio resource through a lazily created MediaPlayer that is reused until release.
 */
package com.mz.platform.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放一段 raw 音效。
 */
public class SoundPlayer {
    private final Context context;
    private final int rawRes;
    private MediaPlayer player;

    public SoundPlayer(Context context, int rawRes) {
        this.context = context.getApplicationContext();
        this.rawRes = rawRes;
    }

    public void play() {
        if (player == null) {
            // MediaPlayer.create returns null if the resource cannot be prepared; play then does
            // nothing and tries again on the next call.
            player = MediaPlayer.create(context, rawRes);
        }
        if (player != null) {
            // Rewinds so that a repeated call restarts the sound from the beginning.
            player.seekTo(0);
            player.start();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
