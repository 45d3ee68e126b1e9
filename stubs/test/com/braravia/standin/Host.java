/*
 * The host's part for runs and tests under Robolectric (no phone is rebuilt): points the Wi-Fi
 * gateway at the loopback device stand-in and runs the main looper while replies arrive.
 */
package com.braravia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

public class Host {
    /** 127.0.0.1 as DhcpInfo stores it (first byte lowest). */
    private static final int LOOPBACK = 0x0100007f;

    public static void pointWifiAtLoopback() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = LOOPBACK;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean loopUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for that long. */
    public static void loopFor(long millis) {
        loopUntil(() -> false, millis);
    }
}
