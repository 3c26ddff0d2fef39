// Stand-in for the host's storage contract: preferences, cache folder, image cache and a persistent string cache.
package com.sysaren.linkme.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysaren.linkme.lib.storage.entity.CacheKey;
import com.sysaren.linkme.volley.ImageCacheManager;

import net.jaltador.small.Small;

import java.io.File;

public interface ILibStorageContract {

    /** The preference store of that name, over Android SharedPreferences. */
    ISharedPreference getSharedPreference(Context context, String name);

    StorageUtils getStorageUtils();

    ImageCacheManager getImageCacheManager();

    FixCache getFixCache();

    interface StorageUtils {
        /** The app's cache folder. */
        File getCacheDirectory(Context context);
    }

    /** A string cache kept across runs (in the application's "fix_cache" preferences). */
    interface FixCache {
        /** The stored string, or null when absent. */
        String getStringFromMemoryDisk(CacheKey key);

        void putStringToMemoryDisk(CacheKey key, String value);

        void remove(CacheKey key);
    }

    class Factory {
        private static final StorageUtils STORAGE_UTILS = Context::getCacheDir;
        private static final FixCache FIX_CACHE = new FixCache() {
            private SharedPreferences prefs() {
                return Small.getContext().getSharedPreferences("fix_cache", Context.MODE_PRIVATE);
            }

            @Override
            public String getStringFromMemoryDisk(CacheKey key) {
                return prefs().getString(key.name(), null);
            }

            @Override
            public void putStringToMemoryDisk(CacheKey key, String value) {
                prefs().edit().putString(key.name(), value).apply();
            }

            @Override
            public void remove(CacheKey key) {
                prefs().edit().remove(key.name()).apply();
            }
        };
        private static final ILibStorageContract INSTANCE = new ILibStorageContract() {
            @Override
            public ISharedPreference getSharedPreference(Context context, String name) {
                return new Prefs(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            }

            @Override
            public StorageUtils getStorageUtils() {
                return STORAGE_UTILS;
            }

            @Override
            public ImageCacheManager getImageCacheManager() {
                return ImageCacheManager.getInstance();
            }

            @Override
            public FixCache getFixCache() {
                return FIX_CACHE;
            }
        };

        /** The one storage contract; it keeps no context (the fix cache uses the application). */
        public static ILibStorageContract getSingleInstance(Context context) {
            return INSTANCE;
        }

        private static class Prefs implements ISharedPreference {
            private final SharedPreferences prefs;

            Prefs(SharedPreferences prefs) {
                this.prefs = prefs;
            }

            @Override
            public boolean get(String key, boolean defValue) {
                Object v = prefs.getAll().get(key);
                return v instanceof Boolean ? (Boolean) v : defValue;
            }

            @Override
            public int get(String key, int defValue) {
                Object v = prefs.getAll().get(key);
                return v instanceof Number ? ((Number) v).intValue() : defValue;
            }

            @Override
            public long get(String key, long defValue) {
                Object v = prefs.getAll().get(key);
                return v instanceof Number ? ((Number) v).longValue() : defValue;
            }

            @Override
            public String get(String key, String defValue) {
                Object v = prefs.getAll().get(key);
                return v == null ? defValue : String.valueOf(v);
            }

            @Override
            public void put(String key, Object value) {
                SharedPreferences.Editor editor = prefs.edit();
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value == null) {
                    editor.remove(key);
                } else {
                    editor.putString(key, String.valueOf(value));
                }
                editor.apply();
            }

            @Override
            public void remove(String key) {
                prefs.edit().remove(key).apply();
            }
        }
    }
}
