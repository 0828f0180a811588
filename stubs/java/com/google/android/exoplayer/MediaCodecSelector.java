package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1's codec selector: there are no codecs here to choose from.
 */
public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() { };
}
