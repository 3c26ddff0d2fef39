// Stand-in for the host's base utilities (dp conversion, network availability).
package com.sysaren.linkme.immutable.utils;

import android.content.Context;

public final class BaseUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetAvailable(Context context) {
        return NetUtil.getNetworkState(context) != 0;
    }
}
