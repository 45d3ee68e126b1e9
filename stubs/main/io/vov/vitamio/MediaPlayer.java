// Stand-in for the Vitamio player library's MediaPlayer (not served by any registry): the called
// members only, handed on to android.media.MediaPlayer.
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {
    public interface OnBufferingUpdateListener { void onBufferingUpdate(MediaPlayer mp, int percent); }

    public interface OnCompletionListener { void onCompletion(MediaPlayer mp); }

    public interface OnPreparedListener { void onPrepared(MediaPlayer mp); }

    public interface OnVideoSizeChangedListener { void onVideoSizeChanged(MediaPlayer mp, int width, int height); }

    public interface OnErrorListener { boolean onError(MediaPlayer mp, int what, int extra); }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    public MediaPlayer(Context context) {
    }

    /** Vitamio's network buffer; the platform player manages its own. */
    public void setBufferSize(long size) { }

    public void setDataSource(String path) throws IOException { player.setDataSource(path); }

    public void setDisplay(SurfaceHolder holder) { player.setDisplay(holder); }

    public void prepareAsync() { player.prepareAsync(); }

    public void setWakeMode(Context context, int mode) { player.setWakeMode(context, mode); }

    public boolean isPlaying() { return player.isPlaying(); }

    public void start() { player.start(); }

    public void pause() { player.pause(); }

    public void stop() { player.stop(); }

    public void release() { player.release(); }

    public int getDuration() { return player.getDuration(); }

    public int getCurrentPosition() { return player.getCurrentPosition(); }

    /**
     * Vitamio takes a long here, but the platform player takes an int, so the cast wraps positions
     * beyond Integer.MAX_VALUE milliseconds.
     */
    public void seekTo(long ms) { player.seekTo((int) ms); }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(l == null ? null : (mp, percent) -> l.onBufferingUpdate(this, percent));
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        player.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this));
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(l == null ? null : (mp, w, h) -> l.onVideoSizeChanged(this, w, h));
    }

    public void setOnErrorListener(OnErrorListener l) {
        player.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(this, what, extra));
    }
}
