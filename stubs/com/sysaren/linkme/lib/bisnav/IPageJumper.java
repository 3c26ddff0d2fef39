// Stand-in for the host's page jumper: opens an activity or a URL with collected extras.
package com.sysaren.linkme.lib.bisnav;

import android.content.Context;

public interface IPageJumper {

    IPageJumper putExtra(String key, String value);

    /** Starts activityClass with the collected extras. */
    void jumpTo(Context context, Class<?> activityClass);

    /** Opens url: an http(s) page in the host's web activity, anything else as a VIEW intent. */
    void handlePageJump(Context context, String url);
}
