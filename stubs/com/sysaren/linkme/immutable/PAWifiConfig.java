// Stand-in for the host's server URL configuration; the base comes from the "linkme.server" setting.
package com.sysaren.linkme.immutable;

/**
 * Server URLs. Every URL starts from the Java system property {@code linkme.server}
 * (default {@code http://localhost:8480}), which the CMS server stand-in sets.
 */
public final class PAWifiConfig {

    private static String base() {
        return System.getProperty("linkme.server", "http://localhost:8480");
    }

    /** CMS base; callers append "/cms/...". */
    public static String getCmsUrl() {
        return base();
    }

    /** Account-server base; callers append "/vpn/...". */
    public static String getPawfAccountUrl() {
        return base();
    }

    public static String getInfoStreamContent() {
        return base() + "/infoStream/getContent";
    }

    public static String getHelpUrl() {
        return base() + "/help.html";
    }
}
