// Stand-in for the host's download callback; called on any thread at each status or progress change.
package com.sysaren.linkme.lib.trans;

import com.sysaren.linkme.lib.trans.entity.TransNode;

public interface TransCallback {
    void onTrans(TransNode node);
}
