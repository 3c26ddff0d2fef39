// Stand-in for the host's request status: transport and parse outcome of a request.
package com.sysaren.linkme.lib.net;

public class BaseStatus {
    private final Throwable throwable;

    /** @param throwable the failure cause, or null for success */
    public BaseStatus(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    /** Non-null exactly when the request was not successful. */
    public Throwable getThrowable() {
        return throwable;
    }
}
