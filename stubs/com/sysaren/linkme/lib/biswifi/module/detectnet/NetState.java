// Stand-in for the host's Wi-Fi detection connection state.
package com.sysaren.linkme.lib.biswifi.module.detectnet;

public enum NetState {
    Connected, Disconnected
}
