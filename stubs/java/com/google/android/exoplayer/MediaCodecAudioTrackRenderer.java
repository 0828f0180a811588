package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Stand-in for ExoPlayer 1's audio renderer: no audio device here, it holds the source and volume.
 */
public class MediaCodecAudioTrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    final ExtractorSampleSource source;
    float volume = 1.f;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector selector) {
        this.source = source;
    }
}
