/*
 * Opens the device session in the background. AsyncStartSession clears the token, sends message
 * 257, and on a zero rval parses the reply's param as the new token. The result reaches
 * setSessionOpened on the main thread. That method stores the result and notifies the model only
 * when the state actually flips, so two equal results in a row raise one event at most.
 */
package com.braravia.amba.core;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;

/**
 * The device session: message 257 opens it and its reply's param is the token that every later
 * request carries. A change of state reaches the registered screen's onSessionStateChangedEvent.
 */
@SuppressWarnings("deprecation")
public class SessionControl {
    public static final int MSG_START_SESSION = 257;
    /**
     * Volatile, so a read on any thread sees the latest written state.
     */
    private static volatile boolean sessionOpened = false;

    public static boolean isSessionOpened() {
        return sessionOpened;
    }

    static void setSessionOpened(boolean opened) {
        if (sessionOpened != opened) {
            sessionOpened = opened;
            ObsidianModel.getInstance().sessionStateChanged();
        }
    }

    public static class AsyncStartSession extends AsyncTask<Void, Void, Boolean> {
        private final String ip;

        public AsyncStartSession(FragmentActivity activity) {
            ip = DeviceNetwork.getIpHost(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Cleared first, so message 257 goes out without the token of an earlier session.
            DeviceNetwork.token = 0;
            String reply = DeviceNetwork.request(ip, DeviceNetwork.PORT, MSG_START_SESSION, null, null);
            if (DeviceNetwork.getRval(reply) != 0) return false;
            try {
                // A missing param comes back from optString as "", which throws
                // NumberFormatException and fails the open. A null reply already returned false
                // through its rval of -1.
                DeviceNetwork.token = Integer.parseInt(DeviceNetwork.getParam(reply));
                return true;
            } catch (NumberFormatException | org.json.JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean opened) {
            setSessionOpened(opened);
        }
    }
}
