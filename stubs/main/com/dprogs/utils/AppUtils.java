// Stand-in for the dprogs utility library's AppUtils (not served by any registry): the helpers
// that the app calls, written from their callers.
package com.dprogs.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Timer;

public class AppUtils {
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /** Height of the navigation bar: the real display height less the usable one. */
    public static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /** Cancels and purges the timer; returns null for the caller's field. */
    public static Timer killTimer(Timer timer, boolean debug) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            if (debug) ALog.i("AppUtils", "timer killed");
        }
        return null;
    }

    /** The eight-point compass direction of a bearing in degrees, e.g. 90 gives "E 90°". */
    public static String getCompassDirection(Context context, int degree) {
        int normal = ((degree % 360) + 360) % 360;
        return COMPASS[(int) Math.round(normal / 45.0) % 8] + " " + normal + "\u00b0";
    }

    /** Device coordinates are whole pixels: rounds half up. */
    public static double obsidianRound(double value) {
        return Math.round(value);
    }

    /** "yyyy/MM/dd", the device's date format. */
    public static String appDateToStr(int year, int month, int day) {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    /** One "name: value" line of a dump. */
    public static String formatColumn(String name, Object value) {
        return String.format(Locale.US, "%-24s: %s%n", name, value);
    }
}
