/*
 * Unlike the real player, this one decodes and plays nothing. prepare opens the renderer's source
 * over HTTP on a new thread and posts each state to the creating thread's looper. It then reads
 * and drops blocks while playWhenReady is set. stop closes the source, after which any reports
 * from it are dropped. Only the volume message is acted on.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer 1's player. There is no renderer or audio device here: it opens the
 * stream over HTTP, reports the states the real player reports and reads the bytes away.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) { return new ExoPlayer(); }
    }

    // Listener calls arrive on the thread that made the player
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private volatile boolean playWhenReady = false;
    private volatile ExtractorSampleSource source;

    public void addListener(Listener listener) { listeners.add(listener); }

    public int getPlaybackState() { return state; }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) { return; }
        this.playWhenReady = playWhenReady;
        for (Listener listener : listeners) { listener.onPlayerStateChanged(playWhenReady, state); }
        handler.post(new Runnable() {
            @Override
            public void run() { for (Listener listener : listeners) { listener.onPlayWhenReadyCommitted(); } }
        });
    }

    public void prepare(MediaCodecAudioTrackRenderer renderer) {
        final ExtractorSampleSource loading = renderer.source;
        source = loading;
        report(loading, STATE_PREPARING, null);
        new Thread(new Runnable() {
            @Override
            public void run() { load(loading); }
        }).start();
    }

    public void stop() {
        ExtractorSampleSource stopped = source;
        source = null;
        if (stopped != null) { stopped.close(); }
        report(null, STATE_IDLE, null);
    }

    public void sendMessage(MediaCodecAudioTrackRenderer renderer, int messageType, Object message) {
        if (messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME) { renderer.volume = (Float) message; }
    }

    /**
     * Runs on the worker: connects, buffers the first bytes, then reads on while playWhenReady is set
     */
    private void load(ExtractorSampleSource loading) {
        try {
            loading.open();
            report(loading, STATE_BUFFERING, null);
            if (!loading.read()) { report(loading, STATE_ENDED, null); return; }
            report(loading, STATE_READY, null);
            while (source == loading) {
                if (!playWhenReady) { Thread.sleep(50); }
                else if (!loading.read()) { report(loading, STATE_ENDED, null); return; }
            }
        } catch (IOException e) {
            report(loading, STATE_IDLE, new ExoPlaybackException(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            loading.close();
        }
    }

    private void report(final ExtractorSampleSource from, final int newState, final ExoPlaybackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A source stopped since then reports nothing
                if (from != source) { return; }
                state = newState;
                for (Listener listener : listeners) {
                    if (error != null) { listener.onPlayerError(error); }
                    else { listener.onPlayerStateChanged(playWhenReady, newState); }
                }
            }
        });
    }
}
