/*
 * Thin static wrappers that pass a user action to the tracking library's singleton data recorder,
 * either with no data, with one data string, or with a varargs list of parameters.
 */
package com.sysaren.linkme.app.service;

import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

public class ActionRecorder {


    public static void recordAction(DataRecordType.Actions action) {
        // An empty string is sent as the data argument.
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(action, "");
    }

    public static void recordActionWithData(DataRecordType.Actions action, String data) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(action, data);
    }

    public static void recordActionKeyValue(DataRecordType.Actions action, String... params) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(action, params);
    }
}
