// Stand-in for the plug-in framework's static entry points that the module calls.
package net.jaltador.small;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;

public final class Small {

    /** The host Application. */
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    /** The URI the host opened the activity with (its intent's data), or null. */
    public static Uri getUri(Activity activity) {
        return activity.getIntent() == null ? null : activity.getIntent().getData();
    }
}
