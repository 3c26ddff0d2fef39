// Stand-in for the host's traffic-module logger; writes through android.util.Log and never throws.
package com.sysaren.linkme.lib.bisflow.utils;

import android.util.Log;

public final class DLog {
    private static final String TAG = "bisflow";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
