// Stand-in for the host's fix-cache keys.
package com.sysaren.linkme.lib.storage.entity;

public enum CacheKey {
    ServiceAppInfo, ServiceCommonlyAppInfo
}
