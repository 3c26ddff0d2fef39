// Stand-in for the host's HTTP request base: sends the @RequestParameter fields with OkHttp, parses with Gson.
package com.sysaren.linkme.lib.bisnet;

import android.os.Looper;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request whose parameters are the non-null fields of the subclass annotated with
 * {@link RequestParameter}. They are sent form-encoded by POST, or as the query for "GET", to
 * {@link #getReqUrl()}; the answer is parsed into the response class and handed to the callback
 * with a status that is unsuccessful (with its cause) on a transport, HTTP or parse failure.
 */
public abstract class PARequest<T extends PAResponse> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PARequest");
        t.setDaemon(true);
        return t;
    });

    private final Class<T> respClass;
    private final IRequestCallBack<T> callBack;

    protected PARequest(Class<T> respClass, IRequestCallBack<T> callBack) {
        this.respClass = respClass;
        this.callBack = callBack;
    }

    protected abstract String getReqUrl();

    protected String getReqMethod() {
        return "POST";
    }

    /**
     * Sends the request. Off the main thread it runs and calls back on the calling thread; on the
     * main thread it runs on a worker thread and calls back there.
     */
    public void exec() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EXECUTOR.execute(this::send);
        } else {
            send();
        }
    }

    private void send() {
        T resp = null;
        Throwable error = null;
        try {
            Request request = buildRequest();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + request.url());
                }
                resp = new Gson().fromJson(response.body().string(), respClass);
                if (resp == null) {
                    throw new IOException("empty answer from " + request.url());
                }
            }
        } catch (Exception e) {
            error = e;
            resp = null;
        }
        if (callBack != null) {
            callBack.onResponse(new BaseStatus(error), resp);
        }
    }

    private Request buildRequest() throws IllegalAccessException {
        boolean get = "GET".equalsIgnoreCase(getReqMethod());
        HttpUrl.Builder url = HttpUrl.get(getReqUrl()).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Class<?> c = getClass(); c != PARequest.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(RequestParameter.class)) {
                    f.setAccessible(true);
                    Object value = f.get(this);
                    if (value != null) {
                        if (get) {
                            url.addQueryParameter(f.getName(), String.valueOf(value));
                        } else {
                            form.add(f.getName(), String.valueOf(value));
                        }
                    }
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        return get ? builder.get().build() : builder.post(form.build()).build();
    }
}
