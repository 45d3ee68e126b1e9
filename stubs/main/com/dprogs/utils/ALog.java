// Stand-in for the dprogs utility library's ALog (not served by any registry): log calls that
// hand on to android.util.Log; the boolean forms log only when their flag is true.
package com.dprogs.utils;

import android.util.Log;

public class ALog {
    public static void v(String tag, String msg) { Log.v(tag, msg); }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void i(boolean show, String tag, String msg) { if (show) Log.i(tag, msg); }

    public static void w(String tag, String msg) { Log.w(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static void e(boolean show, String tag, String msg) { if (show) Log.e(tag, msg); }
}
