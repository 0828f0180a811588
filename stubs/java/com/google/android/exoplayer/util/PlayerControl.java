package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Stand-in for ExoPlayer 1's player control: playing is the player's playWhenReady.
 */
public class PlayerControl {

    private final ExoPlayer player;

    public PlayerControl(ExoPlayer player) { this.player = player; }

    public boolean isPlaying() { return player.getPlayWhenReady(); }

    public void start() { player.setPlayWhenReady(true); }

    public void pause() { player.setPlayWhenReady(false); }
}
