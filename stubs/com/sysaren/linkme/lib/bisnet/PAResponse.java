// Stand-in for the host's base response class that Gson fills from the server's JSON.
package com.sysaren.linkme.lib.bisnet;

import java.io.Serializable;

public class PAResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The server's result code, "200" for success. */
    public String code;

    public boolean isOK() {
        return "200".equals(code);
    }
}
