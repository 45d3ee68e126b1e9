// Stand-in for the dprogs Wi-Fi library's NetworkUtil (not served by any registry): its log tag.
package com.dprogs.wifi.network;

public class NetworkUtil {
    public static final String TAG = ".NetworkUtil";
}
