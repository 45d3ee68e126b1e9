package com.braravia.amba.core;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.network.DeviceNetwork;

/**
 * Device requests as AsyncTasks: the request runs in the background and its reply text reaches
 * onPostExecute on the main thread (null when the device could not be reached).
 */
@SuppressWarnings("deprecation")
public class SocketCore {

    public static class AmbaSocketTask extends AsyncTask<Integer, Void, String> {
        private final String ip;
        private final int port;
        private String type;
        private String argument;

        public AmbaSocketTask(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        /** The request's "param". */
        public AmbaSocketTask setArgument(String argument) {
            this.argument = argument;
            return this;
        }

        /** The request's "type": the key that a set-one-value request (msg 2) sets. */
        public AmbaSocketTask setType(String type) {
            this.type = type;
            return this;
        }

        @Override
        protected String doInBackground(Integer... msgId) {
            return DeviceNetwork.request(ip, port, msgId[0], type, argument);
        }

        @Override
        protected void onPostExecute(String reply) {
        }
    }

    /**
     * A request to the current device. Its onPostExecute records the reply's rval again, so that
     * a subclass calling super reads the rval of its own reply.
     */
    public static class DeviceNetworkSocketTask extends AmbaSocketTask {
        public DeviceNetworkSocketTask(FragmentActivity activity) {
            super(DeviceNetwork.getIpHost(activity), DeviceNetwork.PORT);
        }

        @Override
        protected void onPostExecute(String reply) {
            DeviceNetwork.record(reply);
        }
    }

    /** Looks up the device address and checks that its command port answers. */
    public static class AsyncOpenSocket extends AsyncTask<Void, Void, Boolean> {
        private final String ip;

        public AsyncOpenSocket(FragmentActivity activity) {
            ip = DeviceNetwork.getIpHost(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try (java.net.Socket socket = new java.net.Socket()) {
                socket.connect(new java.net.InetSocketAddress(ip, DeviceNetwork.PORT), 1500);
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }
    }
}
