// Stand-in for the host's traffic-module tracking helper; records through the tracking contract.
package com.sysaren.linkme.lib.bisflow.utils;

import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

public final class TraceUtils {

    public static void recordMultiKeyValue(DataRecordType.Actions action, String[] keyValues) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(action, keyValues);
    }
}
