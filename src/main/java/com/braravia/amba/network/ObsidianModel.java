package com.braravia.amba.network;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.obsidian.BleConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connected device: model, firmware version and region learnt over Wi-Fi (detect), or the
 * model name of a BLE connection. One instance for the whole app.
 */
public class ObsidianModel {
    /** The device info request; its reply carries "model", "fw_ver" and "region". */
    public static final int MSG_DEVICE_INFO = 11;
    private static final ObsidianModel instance = new ObsidianModel();

    /** The screen that is told of detection, Wi-Fi loss and session changes. */
    public interface DeviceListener {
        void onObsidianDetectionDone();

        void wifiConnectEvent();

        void onSessionStateChangedEvent();
    }

    private String model = "";
    private String version = "";
    private String bleModelName = "";
    private AppConfig.RegionType region = AppConfig.RegionType.unknown;
    private boolean wifiConnected = false;
    private DeviceListener listener;
    private FragmentActivity activity;

    public static ObsidianModel getInstance() {
        return instance;
    }

    /** The Wi-Fi model, else the BLE model, else "". */
    public String getModel() {
        if (wifiConnected) return model;
        return isBLEConnected() ? bleModelName : "";
    }

    public String getVersion() {
        return wifiConnected ? version : "";
    }

    public AppConfig.RegionType getRegion() {
        return region;
    }

    public boolean toWiFiConnected() {
        return wifiConnected;
    }

    public boolean isBLEConnected() {
        BleConnector connector = BleConnector.getInstance();
        return connector != null && connector.getConnected();
    }

    public void setBleModelName(String bleModelName) {
        this.bleModelName = bleModelName;
    }

    public void setDeviceListener(DeviceListener listener) {
        this.listener = listener;
    }

    /** The activity that ran the last detection, for messages outside a screen. */
    public FragmentActivity getActivity() {
        return activity;
    }

    /** Opens the session and asks the device who it is. */
    public void detect(FragmentActivity activity) {
        this.activity = activity;
        new SessionControl.AsyncStartSession(activity).execute();
        new SocketCore.DeviceNetworkSocketTask(activity) {
            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                detectionDone(reply);
            }
        }.execute(MSG_DEVICE_INFO);
    }

    private void detectionDone(String reply) {
        boolean wasConnected = wifiConnected;
        wifiConnected = false;
        if (DeviceNetwork.rvalValue == 0) {
            try {
                JSONObject info = new JSONObject(reply);
                model = info.getString("model");
                version = info.optString("fw_ver");
                try {
                    region = AppConfig.RegionType.valueOf(info.optString("region"));
                } catch (IllegalArgumentException e) {
                    region = AppConfig.RegionType.unknown;
                }
                wifiConnected = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppConfig.wifiNetworkConnected = wifiConnected;
        if (listener == null) return;
        if (wifiConnected) {
            listener.onObsidianDetectionDone();
        } else if (wasConnected) {
            listener.wifiConnectEvent();
        }
    }

    public void sessionStateChanged() {
        if (listener != null) listener.onSessionStateChangedEvent();
    }
}
