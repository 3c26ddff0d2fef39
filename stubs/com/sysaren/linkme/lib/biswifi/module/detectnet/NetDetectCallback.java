// Stand-in for the host's Wi-Fi detection callback.
package com.sysaren.linkme.lib.biswifi.module.detectnet;

public interface NetDetectCallback {
    void onNetDetectChange(NetInfo netInfo);
}
