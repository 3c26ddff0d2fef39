// Stand-in for the host's app/device utility (operator, screen size, network class, installed apps).
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public final class AppUtil {

    /** "YD", "LT" or "DX" for the SIM's operator (China Mobile, Unicom, Telecom), else "". */
    public static String getProvidersName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return "";
        }
        switch (op) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
                return "YD";
            case "46001":
            case "46006":
            case "46009":
                return "LT";
            case "46003":
            case "46005":
            case "46011":
                return "DX";
            default:
                return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** "wifi", "4G", "3G", "2G" or "". */
    public static String getNetworkClass(Context context) {
        return DeviceUtil.getNetworkerStatus(context);
    }

    /** The installed package's info, or null when it is not installed. */
    public static PackageInfo getAppInfoByPackageName(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
