/*
 * Response with a top-level appList of apps. Each app holds a name, icon and package name,
 * string-valued usage and flow figures, and an int type.
 */
package com.sysaren.linkme.app.service.resp;

import android.text.TextUtils;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.io.Serializable;
import java.util.List;

public class VpnFreqUseAppResponse extends PAResponse implements Serializable {

    private static final long serialVersionUID = -535963000754546119L;
    public List<AppInfo> appList;

    public static class AppInfo implements Serializable {

        private static final long serialVersionUID = -1429794712476186114L;
        public String appName;
        public String appIcon;
        public String pkgName;
        public String useTimes;
        public String flowTimesSort;
        public String flowTotalSort;
        public String totalFreeFlow;
        public int type;
        public String source;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AppInfo appInfo = (AppInfo) o;

            // Equality ignores every field but pkgName, so collections keyed by AppInfo keep one
            // entry per package. Two null names are equal.
            return TextUtils.equals(pkgName, appInfo.pkgName);
        }

        @Override
        public int hashCode() {
            // Null pkgName hashes to 0; the hash depends only on pkgName, as equals does.
            return pkgName == null ? 0 : pkgName.hashCode() * 31;
        }
    }
}
