// Stand-in for the host's Wi-Fi detection result: whether the internet is reachable.
package com.sysaren.linkme.lib.biswifi.module.detectnet;

public enum NetCapability {
    Success, Fail
}
