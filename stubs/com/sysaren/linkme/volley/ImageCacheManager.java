// Stand-in for the host's image cache: a Volley ImageLoader over a request queue and a small memory cache.
package com.sysaren.linkme.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import net.jaltador.small.Small;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ImageCacheManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static ImageCacheManager instance;

    private final Context app;
    private final ImageLoader imageLoader;

    private ImageCacheManager(Context app) {
        this.app = app;
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // The queue Volley.newRequestQueue(context) builds, but fetching through OkHttp: Volley's
        // own HTTP stacks link the Apache HttpClient, which the Android runtime here lacks.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(app.getCacheDir(), "volley")), OK_HTTP);
        queue.start();
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    private static final Network OK_HTTP = request -> {
        long start = System.currentTimeMillis();
        try (Response response = CLIENT.newCall(new okhttp3.Request.Builder().url(request.getUrl()).build()).execute()) {
            List<Header> headers = new ArrayList<>();
            for (String name : response.headers().names()) {
                for (String value : response.headers(name)) {
                    headers.add(new Header(name, value));
                }
            }
            NetworkResponse result = new NetworkResponse(response.code(), response.body().bytes(), false,
                    System.currentTimeMillis() - start, headers);
            if (!response.isSuccessful()) {
                throw new ServerError(result);
            }
            return result;
        } catch (IOException e) {
            throw new NoConnectionError(e);
        }
    };

    /** The manager of the current application (made anew when the application changes). */
    public static synchronized ImageCacheManager getInstance() {
        Context current = Small.getContext();
        if (instance == null || instance.app != current) {
            instance = new ImageCacheManager(current);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Loads url through the ImageLoader (on the main thread); the listener may first get a null bitmap. */
    public ImageLoader.ImageContainer getImage(String url, ImageLoader.ImageListener listener) {
        return imageLoader.get(url, listener);
    }
}
