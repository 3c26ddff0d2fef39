/*
 * Static lookups that turn a network type name and an operator name into short code strings.
 */
package com.sysaren.linkme.app.service.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class NetworkCodes {

    @NonNull
    public static String toNetworkCode(String networkEngName){
        String ret = "0";
        if ("wifi".equalsIgnoreCase(networkEngName)){
            ret = "1";
        } else if (TextUtils.equals("4G", networkEngName)) {
            ret = "4";
        } else if (TextUtils.equals("3G",networkEngName)) {
            ret = "3";
        } else if (TextUtils.equals("2G",networkEngName)) {
            ret = "2";
        }

        return ret;
    }

    public static String toOperatorCode(String providerName) {

        String code = "";
        if(TextUtils.equals("LT",providerName)){
            code = "46001";
        }else if(TextUtils.equals("YD",providerName)){
            code = "46000";
        }else if(TextUtils.equals("DX",providerName)){
            code = "46003";
        }
        return code;
    }
}
