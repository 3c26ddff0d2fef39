/*
 * Response listing apps under data.appList. Each AppInfo pairs server fields such as name, icons,
 * package, apk URL and size with state, changeType, isInstalled and progress fields. AppInfo
 * derives a file name and a lookup key from pkgName and cid. Two entries count as equal when their
 * package names match, so sets and maps keyed by AppInfo hold one entry per package.
 */
package com.sysaren.linkme.app.service.resp;

import android.text.TextUtils;

import com.sysaren.linkme.immutable.utils.MD5;
import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.io.Serializable;
import java.util.List;

public class ServiceAppInfoResponse extends PAResponse implements Serializable {


    private static final long serialVersionUID = -6242874948051085647L;
    public Data data;

    public static class Data implements Serializable {

        private static final long serialVersionUID = -8551579493915733779L;
        public List<AppInfo> appList;
    }

    public static class AppInfo implements Serializable {

        public String appName;
        public String appIcon;
        public String cid;
        public String pid;
        public String source;
        public String apkUrl;
        public String icon;
        public long fileSize;
        public String pkgName;

        public int state = 0;
        public int changeType;
        public boolean isInstalled;
        public int progress;
        public List<String> clickUrl;
        public List<String> monitorUrl;

        /**
         * Hex MD5 of pkgName, apkUrl and cid joined, where a null part joins as the text null. If
         * hexDigest returns null, pkgName plus cid is used instead.
         */
        public String getFileName() {
            String fileName = MD5.hexDigest(pkgName + apkUrl + cid);
            if (fileName == null) {
                fileName = pkgName + cid;
            }
            return fileName;
        }

        /**
         * With pkgName a.b and cid 7 the key is a.b7; a null pkgName gives 7 alone.
         */
        public String getKey() {
            return this.pkgName != null ? (this.pkgName + cid) : cid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AppInfo appInfo = (AppInfo) o;

            // Only pkgName counts, so entries that differ in cid or apkUrl but share a package are
            // equal.
            return TextUtils.equals(pkgName, appInfo.pkgName);
        }

        @Override
        public int hashCode() {
            // Null pkgName hashes to 0, matching equals, where two null names are equal.
            return pkgName == null ? 0 : pkgName.hashCode() * 31;
        }

        private static final long serialVersionUID = 360889906180432987L;
    }
}
