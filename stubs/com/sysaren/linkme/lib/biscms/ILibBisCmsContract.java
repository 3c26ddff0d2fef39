// Stand-in for the host's CMS config contract: loads the "srv" columns from the CMS server.
package com.sysaren.linkme.lib.biscms;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public interface ILibBisCmsContract {

    /** The loaded items of a column, or null when none were loaded. */
    List<ConfigConstant.Item> getItems(ConfigConstant.Column column);

    /** The first loaded item of a column, or null. */
    ConfigConstant.Item getItem(ConfigConstant.Column column);

    /**
     * POSTs to the CMS base + "/cms/getSrvConfig", keeps the columns of a "200" answer, and calls
     * back on the main thread (false when the server cannot be reached or answers another code).
     */
    void loadSrv(LoaderCallback callback);

    interface LoaderCallback {
        void onLoadComplete(boolean isSuccess);
    }

    class Factory {
        private static final ILibBisCmsContract INSTANCE = new ILibBisCmsContract() {
            private final OkHttpClient client = new OkHttpClient();
            private final Map<ConfigConstant.Column, List<ConfigConstant.Item>> columns = new ConcurrentHashMap<>();

            @Override
            public List<ConfigConstant.Item> getItems(ConfigConstant.Column column) {
                return columns.get(column);
            }

            @Override
            public ConfigConstant.Item getItem(ConfigConstant.Column column) {
                List<ConfigConstant.Item> items = columns.get(column);
                return items == null || items.isEmpty() ? null : items.get(0);
            }

            @Override
            public void loadSrv(final LoaderCallback callback) {
                new Thread(() -> {
                    final boolean ok = load();
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onLoadComplete(ok));
                    }
                }, "loadSrv").start();
            }

            private boolean load() {
                Request request = new Request.Builder().url(PAWifiConfig.getCmsUrl() + "/cms/getSrvConfig")
                        .post(new FormBody.Builder().build()).build();
                try (Response response = client.newCall(request).execute()) {
                    JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
                    if (!response.isSuccessful() || json == null || !json.has("code")
                            || !"200".equals(json.get("code").getAsString()) || !json.has("data")) {
                        return false;
                    }
                    JsonObject data = json.getAsJsonObject("data");
                    for (ConfigConstant.Column column : ConfigConstant.Column.values()) {
                        List<ConfigConstant.Item> items = new Gson().fromJson(data.get(column.name()),
                                new TypeToken<List<ConfigConstant.Item>>() { }.getType());
                        if (items != null) {
                            columns.put(column, items);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    Log.w("ILibBisCmsContract", "loadSrv", e);
                    return false;
                }
            }
        };

        public static ILibBisCmsContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
