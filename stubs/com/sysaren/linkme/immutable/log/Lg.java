// Stand-in for the host's logger; writes through android.util.Log and never throws.
package com.sysaren.linkme.immutable.log;

import android.util.Log;

public final class Lg {
    private static final String TAG = "linkme";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }

    public static void e(Throwable tr) {
        Log.e(TAG, "", tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
