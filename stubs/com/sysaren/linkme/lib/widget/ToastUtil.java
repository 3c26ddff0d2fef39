// Stand-in for the host's toast helper.
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
