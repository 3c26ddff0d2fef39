// Stand-in for the host's OkHttp helper: a blocking GET.
package com.sysaren.linkme.lib.net;

import android.util.Log;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * GETs url with the given headers and returns the body, or null when the request fails or the
     * answer is not 2xx. tag is set as the request's tag. Blocks: call it off the main thread.
     */
    public static String getSync(String url, Map<String, String> headers, String tag) {
        try {
            Request.Builder builder = new Request.Builder().url(url).tag(tag);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getKey() != null && h.getValue() != null) {
                        builder.header(h.getKey(), h.getValue());
                    }
                }
            }
            try (Response response = CLIENT.newCall(builder.build()).execute()) {
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (Exception e) {
            Log.w("OkHttpUtils", "GET " + url, e);
            return null;
        }
    }
}
