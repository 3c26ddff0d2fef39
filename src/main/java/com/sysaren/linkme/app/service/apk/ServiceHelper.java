/*
 * Static shortcuts to the singletons of the storage, bus, navigation, config and flow libraries,
 * plus typed reads and writes on two preference stores. getBoolean, getInt, getString and putPref
 * use the general store, while getLong and putFlowPref use the store named "flow_name_sharepre". A
 * value saved with putPref is therefore not seen by getLong.
 */
package com.sysaren.linkme.app.service.apk;

import android.content.Context;

import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.bisnav.IPageJumper;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;

public class ServiceHelper {

    public static boolean getBoolean(Context ctx, String key, boolean dftVal) {
        return getPrefs(ctx).get(key, dftVal);
    }

    public static IPageJumper getPageJumper() {
        return ILibBisNavContract.Factory.getSingleInstance().newPageJumper();
    }

    public static ConfigConstant.Item getConfigItem(ConfigConstant.Column column) {
        return ILibBisCmsContract.Factory.getSingleInstance().getItem(column);
    }

    public static void putPref(Context ctx, String key, Object val) {
        getPrefs(ctx).put(key, val);
    }

    public static int getInt(Context ctx, String key, int dftVal) {
        return getPrefs(ctx).get(key, dftVal);
    }

    public static String getString(Context ctx, String key, String dftVal) {
        return getPrefs(ctx).get(key, dftVal);
    }

    public static void putFlowPref(Context ctx, String key, Object val) {
        getFlowPrefs(ctx).put(key, val);
    }

    /**
     * Reads the flow store, not the general one; ServiceApkManager gets its fallback APK sizes
     * here, keyed by file name.
     */
    public static long getLong(Context ctx, String key, long dftVal) {
        return getFlowPrefs(ctx).get(key, dftVal);
    }

    public static ISharedPreference getFlowPrefs(Context ctx) {
        return getStorageContract(ctx).getSharedPreference(ctx, "flow_name_sharepre");
    }

    /**
     * Each call looks up the storage singleton and the store again; nothing is cached in this
     * class.
     */
    public static ISharedPreference getPrefs(Context ctx) {
        return getStorageContract(ctx).getSharedPreference(ctx, "com.sysaren.linkme.app.service");
    }

    public static ILibStorageContract getStorageContract(Context ctx) {
        return ILibStorageContract.Factory.getSingleInstance(ctx);
    }

    public static ILibBisBusContract getBusContract() {
        return ILibBisBusContract.Factory.getSingleInstance();
    }

    // 20009: VPN connected state
    public static boolean isVpnConnected() {
        // Compares the flow library's VPN state with that single value, so any other state reads
        // as not connected.
        return ILibFlowContract.Factory.getInstance().getVpnState() == 20009;
    }
}
