package com.braravia.amba.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.core.SocketCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The device link: one JSON request and one JSON reply over TCP port 7878 per command. The device
 * is the Wi-Fi network's gateway.
 */
public class DeviceNetwork {
    private static final String TAG = ".DeviceNetwork";
    public static final int PORT = 7878;
    public static final int MSG_SET_VALUE = 2;
    private static final int CONNECT_TIMEOUT = 1500;
    private static final int READ_TIMEOUT = 5000;

    /** The device address, taken from the Wi-Fi gateway by getIpHost. */
    public static String IP_HOST = "0.0.0.0";
    /** rval of the last reply: 0 OK, negative an error (-23 no SD card). */
    public static volatile int rvalValue = -1;
    /** The last reply, or the error that stood for it. */
    public static volatile String systemMessage = "";
    /** Session token from message 257. */
    public static volatile int token = 0;

    public static String getIpHost(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.getDhcpInfo() != null) {
            IP_HOST = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
        }
        return IP_HOST;
    }

    /**
     * Sends one request and returns the reply text, or null when the device cannot be reached.
     * The reply's rval and text are recorded in rvalValue and systemMessage.
     */
    public static String request(String ip, int port, int msgId, String type, String param) {
        String reply = null;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            JSONObject request = new JSONObject().put("msg_id", msgId).put("token", token);
            if (type != null) request.put("type", type);
            if (param != null) request.put("param", param);
            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count;
            while ((count = in.read(data)) != -1) {
                buffer.write(data, 0, count);
            }
            reply = buffer.toString("UTF-8");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "msg " + msgId + " to " + ip + ": " + e);
        }
        record(reply);
        return reply;
    }

    /** Records the reply's rval (-1 when there is none) and text. */
    public static void record(String reply) {
        rvalValue = getRval(reply);
        systemMessage = reply == null ? "" : reply;
    }

    public static String getParam(String reply) throws JSONException {
        if (reply == null) throw new JSONException("no reply");
        return new JSONObject(reply).optString("param");
    }

    /**
     * The rval of this reply, or -1 for a missing or unreadable one. rvalValue may already hold the
     * next request's, which the worker thread records meanwhile.
     */
    public static int getRval(String reply) {
        try {
            return new JSONObject(reply).getInt("rval");
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    /** The reply's msg_id, or -1 for a missing or unreadable reply. */
    public static int getMsgId(String reply) {
        try {
            return new JSONObject(reply).getInt("msg_id");
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    /** Sends the date and the time the user chose (those that are set) to the device. */
    public static void setObsidianDateTime(FragmentActivity activity) {
        if (activity == null) return;
        if (AppConfig.app_system_date != null) {
            new SocketCore.DeviceNetworkSocketTask(activity).setType("date").setArgument(AppConfig.app_system_date).execute(MSG_SET_VALUE);
        }
        if (AppConfig.app_system_time != null) {
            new SocketCore.DeviceNetworkSocketTask(activity).setType("time").setArgument(AppConfig.app_system_time).execute(MSG_SET_VALUE);
        }
    }
}
