// Stand-in for the host's back-press hook that its tabs implement.
package com.sysaren.linkme.lib.widget.activity;

public interface BackAvailable {

    /** True when the back press was consumed. */
    boolean onBackPressed();
}
