/*
 * Plays a network stream with the Vitamio MediaPlayer onto a SurfaceView found in a given layout,
 * showing a non-cancelable loading dialog while it prepares. playerInit builds the player, starts
 * asynchronous preparation and takes a Wi-Fi lock. Playback starts only once both onPrepared and
 * onVideoSizeChanged have reported, and whichever comes second calls startVideoPlayback. An
 * optional once-a-second Timeout task, run on the main thread, dismisses the dialog and sets the
 * canceled flag after the configured number of ticks. releaseMediaPlayer frees the player, the
 * Wi-Fi lock, a still-showing dialog and the timer, after which playerInit can build a new player.
 */
package com.braravia.ab.viewfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.obsidian.R;
import com.dprogs.utils.ALog;
import com.dprogs.utils.AppUtils;

import io.vov.vitamio.MediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class StreamPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private MediaPlayer mMediaPlayer;
    private SurfaceView mPreview;
    private SurfaceHolder holder;
    private final String TAG = ".StreamPlayer";
    /**
     * Video dimensions reported by onVideoSizeChanged, passed to setFixedSize when playback
     * starts; doCleanUp resets them to 0.
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * The two readiness flags gate playback: each callback sets its own flag and starts playback
     * only if the other is already set. DEBUG turns on the verbose logs and is passed to
     * AppUtils.killTimer.
     */
    private boolean mIsVideoSizeKnown = false, mIsVideoReadyToBePlayed = false, DEBUG = true;
    private CustomProgressDialog pDialog;
    /**
     * One-second repeating timer that drives Timeout; it is created only when the dialog is shown
     * and timeout is above 0.
     */
    private Timer playerTimer;
    /**
     * Held from playerInit until releaseMediaPlayer, so Wi-Fi stays in full mode while streaming.
     */
    private WifiManager.WifiLock wifiLock;
    private FragmentActivity parentActivity;
    /**
     * URL given to the constructor; startVideoPlayback uses it to rebuild the player when none
     * exists, while playerInit takes its URL as an argument.
     */
    private String streamURL;
    private boolean showDialog;
    /**
     * Number of one-second ticks before the loading wait is abandoned; 0 or less means no timer is
     * started.
     */
    private int timeout;
    /**
     * Set by Timeout when the limit is reached and cleared by doCleanUp; callers read it through
     * isCanceled.
     */
    private boolean canceled;

    /**
     * Defaults are a shown dialog and no timeout; change them with setShowDialog and setTimeout
     * before playerInit, which reads them only when it builds a player.
     */
    public StreamPlayer(FragmentActivity act, View layout, String streamURL, int surfaceId) {
        super();
        if (DEBUG) {
            Log.v(TAG, "StreamPlayer");
        }

        parentActivity = act;
        this.streamURL = streamURL;
        showDialog = true;
        timeout = 0;
        canceled = false;

        mPreview = layout.findViewById(surfaceId);
        holder = mPreview.getHolder();
        // Registering this object as the callback routes surface lifecycle events to the methods
        // below; RGBA_8888 requests a 32-bit surface format.
        if(null != holder) {
            holder.addCallback(this);
            holder.setFormat(PixelFormat.RGBA_8888);
        } else {
            Log.e(TAG, "Error creating stream player: the surface view is null");
        }
    }

    public void setShowDialog(boolean show) {
        showDialog = show;
    }

    public void setTimeout(int time) {
        timeout = time;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Does nothing for a null or empty URL, or while a player already exists, so repeated calls do
     * not restart a running stream.
     */
    public void playerInit(String streamUrl) {
        if (null != streamUrl && !streamUrl.isEmpty()) {
            if (mMediaPlayer == null) {
                // Resets the size, readiness and canceled flags so that state left from an earlier
                // stream cannot start playback early.
                doCleanUp();
                if (parentActivity == null) {
                    ALog.w(TAG, "Some reason parentActivity is null  :((");
                    return;
                }

                mMediaPlayer = new MediaPlayer(parentActivity);
                // The dialog is built for every new player, even when showDialog is false; in that
                // case it is simply never shown.
                initProgressBar();
                try {
                    if (showDialog) {
                        pDialog.show();
                        if (timeout > 0) {
                            playerTimer = new Timer();
                            // Zero delay and a 1000 ms period make the first tick run at once.
                            // With timeout 5, the fifth tick, about four seconds later, ends the
                            // wait.
                            playerTimer.schedule(new Timeout(), 0, 1000);
                        }
                    }
                    // 2 * 1024 * 1024 = 2,097,152 bytes of buffer.
                    mMediaPlayer.setBufferSize(2*1024 * 1024);
                    mMediaPlayer.setDataSource(streamUrl);
                    mMediaPlayer.setDisplay(holder);
                    // Returns at once; the prepared and size callbacks arrive later and together
                    // decide when startVideoPlayback runs.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnBufferingUpdateListener(this);
                    mMediaPlayer.setOnCompletionListener(this);
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setOnVideoSizeChangedListener(this);
                    // FULL_WAKE_LOCK keeps the screen and CPU on while the player holds its wake
                    // lock.
                    mMediaPlayer.setWakeMode(parentActivity, PowerManager.FULL_WAKE_LOCK);
                    WifiManager wifiManager = (WifiManager) parentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
                    wifiLock.acquire();

                    //Specify that the hardware volume controls should always control the music
                    //stream, no matter what apps currently on the foreground.
                    parentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

                } catch (Exception e) {
                    // A failed start releases the player, its locks and the loading dialog, so a
                    // later playerInit call starts afresh.
                    Log.e(TAG, "error: " + e.getMessage(), e);
                    releaseMediaPlayer();
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }

    /**
     * Each resource is checked for null and nulled after release, so a second call finds nothing
     * left to release. The dialog is dismissed and dropped only if it is still showing; a hidden
     * one is kept.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        ALog.i(TAG, "Fix the buffering");
        if (pDialog != null) {
            ALog.i(TAG, "Fix the buffering pDialog != null");
            if (pDialog.isShowing()) {
                ALog.i(TAG, "Buffering dialog is still showing - close it");
                pDialog.dismiss();
                pDialog = null;
            }
        }
        if (playerTimer != null) {
            // The value returned by AppUtils.killTimer replaces the field.
            playerTimer = AppUtils.killTimer(playerTimer, DEBUG);
        }
    }

    /**
     * Clears only the flags and dimensions; the player, locks, dialog and timer are left to
     * releaseMediaPlayer.
     */
    public void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        canceled = false;
    }

    /**
     * Called by whichever of onPrepared and onVideoSizeChanged completes the pair of readiness
     * flags.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback, "+mVideoWidth+"x"+mVideoHeight);
        // The timer is stopped only together with a showing dialog, because it exists only to end
        // the loading wait.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
            if (playerTimer != null) {
                playerTimer = AppUtils.killTimer(playerTimer, DEBUG);
            }
        }

        // Sizes the surface buffer to the video, for example 1280x720 as reported by
        // onVideoSizeChanged.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        if(null != mMediaPlayer) {
            mMediaPlayer.start();
        } else {
            if(DEBUG) {
                Log.v(TAG, "mediaPlayer is null");
            }
            // When there is no player, a new one is built from the constructor URL instead of
            // starting playback, and playback then waits for fresh callbacks.
            playerInit(streamURL);
        }
    }

    /**
     * True only while a player exists and reports that it is playing; false during preparation and
     * after release.
     */
    public boolean isStreaming() {
        return (null != mMediaPlayer && mMediaPlayer.isPlaying());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion called");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero dimension is ignored and leaves the size flag unset, so playback keeps waiting
        // for a valid report.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height
                    + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (DEBUG) Log.i(TAG, "w:" + mVideoWidth + "; h:" + mVideoHeight + "; isVideoReady:" + mIsVideoReadyToBePlayed);
        // For example, onPrepared sets the ready flag first; a 640x480 report then arrives here,
        // both flags are true, and playback starts.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        // The size check holds playback back until onVideoSizeChanged has reported a non-zero
        // size.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
    }

    private void initProgressBar() {
        if (DEBUG) Log.v(TAG, "progress_bar_init");
        // Each call creates a fresh dialog. init must run before the title, text and cancelable
        // settings so that they reach the inner dialog.
        pDialog = new CustomProgressDialog(parentActivity);
        pDialog.init();
        pDialog.setTitle(parentActivity.getResources().getString(R.string.custom_dialog_stream_title));
        pDialog.setTextDialog(parentActivity.getResources().getString(R.string.custom_dialog_stream_message));
        // Not cancelable, so the back key cannot close it; only playback start, the timeout or
        // releaseMediaPlayer dismiss it.
        pDialog.setCancelable(false);
    }

    /**
     * Captures the preview view's drawing cache. If the file cannot be written, the error is only
     * printed and the bitmap is still returned.
     */
    public Bitmap takePicture(int imageNo, String imageName) {
        mPreview.setDrawingCacheEnabled(true);
        Bitmap bm = mPreview.getDrawingCache();
        try (FileOutputStream out = new FileOutputStream("/some/location/image.jpg")) {
            // JPEG quality 95 on a scale of 0 to 100.
            bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }


    /**
     * Posts each tick to the main looper, so the dialog and fields are changed on the UI thread
     * rather than on the timer thread.
     */
    private class Timeout extends TimerTask {

        // Count the number of times our Task has been run
        int ticker = 0;

        // Handler posting the tick work to the main thread
        private Handler mHandler = new Handler(Looper.getMainLooper());

        // This method is called directly by the timer
        // and runs in the same thread as the timer.
        public void run() {

            mHandler.post(() -> {
                ticker++;
                ALog.v(TAG, "timer tick >> " + ticker);
                // With timeout 3, the third tick reaches the limit: the dialog is closed, the
                // timer is killed so no more ticks come, and canceled is set. The player itself is
                // not released here.
                if(ticker >= timeout) {
                    Log.w(TAG, "Stream Player init timeout (" + ticker + ")");
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    if (playerTimer != null) {
                        playerTimer = AppUtils.killTimer(playerTimer, DEBUG);
                    }
                    canceled = true;
                }
            });
        }
    }
}
