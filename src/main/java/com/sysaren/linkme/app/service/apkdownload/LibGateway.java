/*
 * Gives static access to the shared library contracts (storage, bus, auth, navigation, CMS,
 * secure, location, flow), fetched from each contract's factory on every call. It also wraps two
 * preference stores: the module store named "com.sysaren.linkme.app.service" and the one named
 * "flow_name_sharepre".
 */
package com.sysaren.linkme.app.service.apkdownload;

import android.content.Context;

import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.bisnav.IPageJumper;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;

public class LibGateway {
    /**
     * Reads from the module store, like getString and getBoolean; defaultValue is what the store's
     * get returns for a missing key.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).get(key, defaultValue);
    }

    /**
     * Unlike the other getters, this reads from the flow store, so long values must be written
     * with putFlowValue.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return getFlowPrefs(context).get(key, defaultValue);
    }

    public static ConfigConstant.Item getConfigItem(ConfigConstant.Column column) {
        return ILibBisCmsContract.Factory.getSingleInstance().getItem(column);
    }

    public static IPageJumper getPageJumper() {
        return ILibBisNavContract.Factory.getSingleInstance().newPageJumper();
    }

    public static ISharedPreference getPrefs(Context context) {
        return getStorageContract(context).getSharedPreference(context, "com.sysaren.linkme.app.service");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).get(key, defaultValue);
    }

    /**
     * Writes to the module store; the value's type must match the getter used to read it back.
     */
    public static void putValue(Context context, String key, Object value) {
        getPrefs(context).put(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).get(key, defaultValue);
    }

    public static ILibBisAuthContract getAuthContract() {
        return ILibBisAuthContract.Factory.getSingleInstance();
    }

    public static ISharedPreference getFlowPrefs(Context context) {
        return getStorageContract(context).getSharedPreference(context, "flow_name_sharepre");
    }

    public static void putFlowValue(Context context, String key, Object value) {
        getFlowPrefs(context).put(key, value);
    }

    public static ILibBisBusContract getBusContract() {
        return ILibBisBusContract.Factory.getSingleInstance();
    }

    public static ILibStorageContract getStorageContract(Context context) {
        return ILibStorageContract.Factory.getSingleInstance(context);
    }

    public static ILibSecureContract getSecureContract() {
        return ILibSecureContract.Factory.getSingleInstance();
    }

    public static ILibLocationContract getLocationContract() {
        return ILibLocationContract.Factory.getInstance();
    }

    public static String getOpenId() {
        return getAuthContract().getOpenId();
    }

    /**
     * True only when the flow contract reports state 20009.
     */
    public static boolean isVpnOn() {
        return ILibFlowContract.Factory.getInstance().getVpnState() == 20009;
    }
}
