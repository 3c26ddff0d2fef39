// Stand-in for the host's sign-in contract: a settable openId.
package com.sysaren.linkme.lib.bisauth;

public interface ILibBisAuthContract {

    /** The signed-in user's openId, "" when nobody is signed in. */
    String getOpenId();

    class Factory {
        private static volatile String openId = "";
        private static final ILibBisAuthContract INSTANCE = () -> openId;

        public static ILibBisAuthContract getSingleInstance() {
            return INSTANCE;
        }

        /** Signs a user in (or out with ""), as the host's account would. */
        public static void setOpenId(String id) {
            openId = id;
        }
    }
}
