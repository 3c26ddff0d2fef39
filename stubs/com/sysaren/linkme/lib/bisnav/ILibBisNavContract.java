// Stand-in for the host's navigation contract.
package com.sysaren.linkme.lib.bisnav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sysaren.linkme.lib.biswebview.ActionItemActivity;

public interface ILibBisNavContract {

    /** A fresh jumper on each call. */
    IPageJumper newPageJumper();

    class Factory {
        private static final ILibBisNavContract INSTANCE = () -> new IPageJumper() {
            private final Bundle extras = new Bundle();

            @Override
            public IPageJumper putExtra(String key, String value) {
                extras.putString(key, value);
                return this;
            }

            @Override
            public void jumpTo(Context context, Class<?> activityClass) {
                start(context, new Intent(context, activityClass));
            }

            @Override
            public void handlePageJump(Context context, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    putExtra("param_url", url).jumpTo(context, ActionItemActivity.class);
                } else {
                    start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }

            private void start(Context context, Intent intent) {
                intent.putExtras(extras);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };

        public static ILibBisNavContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
