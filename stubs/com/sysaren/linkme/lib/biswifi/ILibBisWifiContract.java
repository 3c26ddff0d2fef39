// Stand-in for the host's Wi-Fi contract: a settable detection result, delivered to callbacks.
package com.sysaren.linkme.lib.biswifi;

import com.sysaren.linkme.lib.biswifi.module.detectnet.NetDetectCallback;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ILibBisWifiContract {

    /** The last detection result, or null. */
    NetInfo getDetectNetInfo();

    void addNetDetectCallback(NetDetectCallback callback);

    void removeNetDetectCallback(NetDetectCallback callback);

    class Factory {
        private static volatile NetInfo netInfo;
        private static final List<NetDetectCallback> CALLBACKS = new CopyOnWriteArrayList<>();
        private static final ILibBisWifiContract INSTANCE = new ILibBisWifiContract() {
            @Override
            public NetInfo getDetectNetInfo() {
                return netInfo;
            }

            @Override
            public void addNetDetectCallback(NetDetectCallback callback) {
                CALLBACKS.add(callback);
            }

            @Override
            public void removeNetDetectCallback(NetDetectCallback callback) {
                CALLBACKS.remove(callback);
            }
        };

        public static ILibBisWifiContract getSingleInstance() {
            return INSTANCE;
        }

        /** Sets the detection result, as the host's detector would, and tells the callbacks. */
        public static void setDetectNetInfo(NetInfo info) {
            netInfo = info;
            for (NetDetectCallback callback : CALLBACKS) {
                callback.onNetDetectChange(info);
            }
        }
    }
}
