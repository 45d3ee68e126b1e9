package com.braravia.ab.viewfinder;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;

/**
 * The device's viewfinder (live stream) mode. startVF asks the device for its stream (259) or,
 * when it is already streaming, only asks to go on; stopVF stops it (260). Each outcome reaches
 * onSessionStateChangedEvent with its request code: START (already streaming), STOP, or RESET
 * (the stream was just (re)started).
 */
public class ViewFinder {
    public static final int REQUEST_START = 2;
    public static final int REQUEST_STOP = 3;
    public static final int REQUEST_RESET = 4;
    public static final int MSG_START_VF = 259;
    public static final int MSG_STOP_VF = 260;

    private final FragmentActivity activity;
    private boolean viewFinderMode;
    private int requestCode;

    public ViewFinder(FragmentActivity activity, boolean viewFinderMode) {
        this.activity = activity;
        this.viewFinderMode = viewFinderMode;
    }

    public void startVF() {
        if (viewFinderMode) {
            requestCode = REQUEST_START;
            onSessionStateChangedEvent();
            return;
        }
        new SocketCore.DeviceNetworkSocketTask(activity) {
            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                if (DeviceNetwork.rvalValue == 0) {
                    viewFinderMode = true;
                    requestCode = REQUEST_RESET;
                    onSessionStateChangedEvent();
                }
            }
        }.execute(MSG_START_VF);
    }

    public void stopVF() {
        if (!viewFinderMode) return;
        viewFinderMode = false;
        requestCode = REQUEST_STOP;
        onSessionStateChangedEvent();
        new SocketCore.DeviceNetworkSocketTask(activity).execute(MSG_STOP_VF);
    }

    public boolean isViewFinderMode() {
        return viewFinderMode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Called with the request code set; subclasses act on it. */
    public void onSessionStateChangedEvent() {
    }
}
