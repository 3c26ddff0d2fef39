// Stand-in for the host's traffic/VPN contract: a settable VPN state.
package com.sysaren.linkme.lib.bisflow;

public interface ILibFlowContract {

    /** The VPN state code; 20009 means connected. */
    int getVpnState();

    class Factory {
        private static volatile int vpnState;
        private static final ILibFlowContract INSTANCE = () -> vpnState;

        public static ILibFlowContract getInstance() {
            return INSTANCE;
        }

        /** Sets the VPN state the host reports (20009 = connected). */
        public static void setVpnState(int state) {
            vpnState = state;
        }
    }
}
