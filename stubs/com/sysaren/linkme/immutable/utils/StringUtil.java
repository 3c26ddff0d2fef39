// Stand-in for the host's string utility.
package com.sysaren.linkme.immutable.utils;

public final class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
