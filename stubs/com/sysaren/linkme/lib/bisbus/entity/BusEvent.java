// Stand-in for the host's bus event: an id and an optional Bundle of extras.
package com.sysaren.linkme.lib.bisbus.entity;

import android.os.Bundle;

public class BusEvent {
    private final int id;
    private final Bundle extra;

    public BusEvent(int id, Bundle extra) {
        this.id = id;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    /** May be null. */
    public Bundle getExtra() {
        return extra;
    }
}
