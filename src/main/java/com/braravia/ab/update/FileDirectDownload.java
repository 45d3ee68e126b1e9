/*
 * Downloads one URL into a local file on a background thread and reports progress in a dialog or a
 * progress bar. Meanwhile a one-second watchdog calls the registered DownloadEvent when the
 * transfer stalls. All watchdog state is static (ticker, timer, listener and read counter), so
 * every DownloadFile task shares it. doInBackground starts the watchdog just before reading,
 * clears the ticker every ten reads, and closes the timer in its finally block.
 */
package com.braravia.ab.update;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.network.JSONParser;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FileDirectDownload {
    private static final String TAG = ".FileDirectDownload";
    private static final boolean LOG = false;

    private static final int WATCH_DOG_MAX = 15000; //15 sec
    private static final int WAIT_STEP = 1000; //1 sec
    private static final int ATTEMPTS_MAX = (WATCH_DOG_MAX/WAIT_STEP);
    /**
     * Milliseconds since the last progress report. WatchDogTask raises it on the main thread and
     * the download thread resets it.
     */
    private static int ticker = 0;
    private static Timer transferWatchDog;
    private static DownloadEvent downloadEvent;
    private static int index = 0;
    /**
     * The listener is static, so it stays registered for every later download until it is
     * replaced.
     */
    public static void setOnDownloadListener(DownloadEvent callback){
        downloadEvent = callback;
    }

    /**
     * Reuses the timer if one exists. closeTimer nulls it after cancelling, and this matters
     * because a cancelled java.util.Timer rejects new schedules, so the next call builds a fresh
     * one.
     */
    private static synchronized void watchDogInit()
    {
        clearTicker();
        if(transferWatchDog == null)
            transferWatchDog = new Timer();
        transferWatchDog.schedule(new WatchDogTask(), 0, WAIT_STEP);
    }

    static class WatchDogTask extends TimerTask
    {
        int s, m, h; // seconds, minutes & hours
        public WatchDogTask() {
            this.s=0;
            this.m=0;
            this.h=0;
        }

        private Handler mHandler = new Handler(Looper.getMainLooper());
        @Override
        public void run() {
            // Each tick is posted to the main looper, so ticker changes and the interrupted()
            // callback run on the UI thread. With a 1000 ms step, the 15th tick without a reset
            // reaches 15000, fires once and stops the timer. If no listener is set, the timer
            // keeps ticking until the download's finally block closes it.
            mHandler.post(() -> {
                ticker += WAIT_STEP;
                if(ticker >= WATCH_DOG_MAX){
                    if(downloadEvent != null) {
                        Log.w(TAG, "raise exception code interruption");
                        downloadEvent.interrupted();
                        closeTimer();
                    }
                }
            });
        }
    }

    private static synchronized void closeTimer()
    {
        Log.w(TAG, "close timer");
        if (transferWatchDog != null){
            transferWatchDog.cancel();
            transferWatchDog.purge();
            transferWatchDog = null;
        }
        Log.w(TAG, "timer was null");
    }

    private static void clearTicker()
    {
        ticker = 0;
    }

    public static class DownloadFile extends AsyncTask<String, Integer, String> {
        private FragmentActivity parentContext;
        private boolean cancelable = false;
        protected String downloadStatus;
        private int progressBarID = 0;
        private String DialogMessage = "Downloading from server, Kb";
        ProgressDialog mProgressDialog;
        ProgressBar mProgressBar;

        public DownloadFile(){}

        /**
         * Setters return this for chaining. Set the context and the cancel flag before execute,
         * since onPreExecute reads them to build the dialog.
         */
        public DownloadFile setContext(FragmentActivity context) {
            this.parentContext = context;
            return this;
        }

        public DownloadFile setCancelable(boolean status) {
            this.cancelable = status;
            return this;
        }

        public DownloadFile setTextDialog(String message){
            this.DialogMessage = message;
            return this;
        }

        public FragmentActivity getContext(){
            return this.parentContext;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.w(TAG,"doIn.. start, " + params[0]);

                // params must hold the URL, the target directory and the file name, which are
                // joined as directory/name for the output path.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                Log.w(TAG, "before connect");
                // Bounds only the setup of this connection, which supplies the content length,
                // with the watchdog's stall time. It is not a read timeout.
                connection.setConnectTimeout(WATCH_DOG_MAX);
                connection.connect();
                int fileLength = connection.getContentLength();
                Log.w(TAG, "before input");
                // The body is read through url.openStream(), which opens its own connection; only
                // the content length comes from the connection above.
                InputStream input = new BufferedInputStream(url.openStream());
                Log.w(TAG, "before output " + params[1] + "/" + params[2]);
                OutputStream output = new FileOutputStream(params[1] + "/" + params[2]);


                Log.w(TAG, "bg(): url0:" + params[0] + " url1:" + params[1] + " url2:" + params[2] +" updf: "+params[2]);

                byte data[] = new byte[1024];

                long total = 0L;
                int count;
                index = 0;
                Log.w(TAG, "input.read(data) "+ params[1] +"/"+ params[2]);
                watchDogInit();
                // Each read takes up to 1024 bytes, and every tenth read publishes the percent and
                // byte total and clears the ticker. The watchdog therefore fires when ten reads
                // take longer than about 15 seconds. Example: a content length of 204800 and ten
                // full reads give a total of 10240 and 5 percent.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    index++;
                    if(index % 10 == 0) {
                        publishProgress(((int) (total * 100L / fileLength)), (int) total);
                        clearTicker();
                    }
                    output.write(data, 0, count);
                }
                // A final report covers the reads after the last multiple of ten and reaches 100
                // when the total equals the content length. A content length of 0 makes this long
                // division throw, and the catch turns that into a null status.
                publishProgress(((int) (total * 100L / fileLength)), (int) total);

                input.close();
                output.flush();
                output.close();
                connection.disconnect();

                // On success the returned status is JSON text with file_size set to the content
                // length. Any exception leaves it null, and that value goes to onPostExecute.
                downloadStatus = JSONParser.AddToRequest(new JSONObject(), "file_size", fileLength).toString();

            } catch (Exception e) {
                e.printStackTrace();
                downloadStatus = null;
            } finally {
                Log.e(TAG, "FINALIZE");
                // Stops the watchdog and leaves the shared ticker at 0 whether the transfer
                // finished or failed.
                closeTimer();
                clearTicker();
            }
            return downloadStatus;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress goes to a new dialog when progressBarID is 0; otherwise it goes to the
            // existing bar with that ID, which is made visible here.
            if (parentContext != null) {
                if (progressBarID == 0) {
                    mProgressDialog = new ProgressDialog(parentContext);
                    mProgressDialog.setCancelable(cancelable);
                    mProgressDialog.setMessage("Please wait..");
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                }
                else{
                    mProgressBar = parentContext.findViewById(progressBarID);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if(progressBarID == 0) {
                // No dialog exists when no context was set
                if (mProgressDialog != null) {
                    // Shown lazily on the first progress update.
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    mProgressDialog.setProgress(progress[0]);
                    // progress[1] is the byte total shown in whole kilobytes, so 10240 bytes reads
                    // as [10]. This replaces the initial Please wait.. message.
                    mProgressDialog.setMessage(DialogMessage+" ["+(progress[1]/1024)+"]");
                }
            }
            else{
                mProgressBar.setProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressBarID == 0) {
                // Dismissed only while it is still showing and in its window (drawn or not yet),
                // so a finished task whose window is gone skips the call.
                if (mProgressDialog != null &&
                        mProgressDialog.isShowing() &&
                        mProgressDialog.getWindow() != null &&
                        mProgressDialog.getWindow().getDecorView().getParent() != null) {
                    mProgressDialog.dismiss();
                }
            }
            Log.w(TAG, "result : " + result);
            Log.w(TAG, "DOWNLOAD DONE!");
        }
    }
}
