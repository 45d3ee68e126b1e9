/*
 * Plays one source on this surface through the Vitamio player. setVideoPath frees any earlier
 * player, builds a new one and prepares it asynchronously. The prepared callback starts playback
 * and only then hands the player to the screen's listener. The surface callback gives the holder
 * to whichever player exists when the surface is created. The MediaPlayerControl methods forward
 * to the current player and return neutral values when there is none, so a MediaController
 * attached through setMediaController can query the view at any time. Leaving the window releases
 * the player.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * Plays one video file or URL on a surface: the player is prepared as soon as the path is set and
 * starts when it is prepared.
 */
public class VideoView extends SurfaceView implements android.widget.MediaController.MediaPlayerControl, SurfaceHolder.Callback {
    private static final String TAG = ".VideoView";
    /**
     * Null before the first setVideoPath and after release; every control method checks it before
     * use.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void setVideoPath(String path) {
        release();
        mediaPlayer = new MediaPlayer(getContext());
        // Starting inside the prepared callback means playback begins without a separate start
        // call. The screen's listener sees a player that is already playing.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
        });
        // Answers false, meaning not handled, when the screen has set no error listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(mp, what, extra));
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "cannot open " + path, e);
            // Posted, so that it reaches the listener the screen sets after this call.
            post(() -> { if (onErrorListener != null) onErrorListener.onError(mediaPlayer, 1, 0); });
        }
    }

    public void setMediaController(MediaController controller) {
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Nulling after release makes later control calls see no player and turns a second release
     * into a no-op.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Freeing the player before the super call stops decoding once the view leaves the window.
        // A later setVideoPath builds a fresh player.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no player yet, the holder is not stored anywhere.
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void start() { if (mediaPlayer != null) mediaPlayer.start(); }

    @Override
    public void pause() { if (mediaPlayer != null) mediaPlayer.pause(); }

    @Override
    public int getDuration() { return mediaPlayer != null ? mediaPlayer.getDuration() : 0; }

    @Override
    public int getCurrentPosition() { return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0; }

    @Override
    public void seekTo(int pos) { if (mediaPlayer != null) mediaPlayer.seekTo(pos); }

    @Override
    public boolean isPlaying() { return mediaPlayer != null && mediaPlayer.isPlaying(); }

    /**
     * Always 0, because buffering progress is not tracked here.
     */
    @Override
    public int getBufferPercentage() { return 0; }

    @Override
    public boolean canPause() { return true; }

    @Override
    public boolean canSeekBackward() { return true; }

    @Override
    public boolean canSeekForward() { return true; }

    @Override
    public int getAudioSessionId() { return 0; }
}
