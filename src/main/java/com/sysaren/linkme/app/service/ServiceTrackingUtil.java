/*
 * Thin static wrappers that forward action events to the shared data recorder of the tracking
 * library; recordAction sends an empty string as its value.
 */
package com.sysaren.linkme.app.service;

import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 *用户打点管理类
 */
public class ServiceTrackingUtil {

    public static void recordAction(DataRecordType.Actions action) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(action, "");
    }

    public static void recordActionWithValue(DataRecordType.Actions action,String value) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(action, value);
    }

    /**
     * Passes the varargs through unchanged to recordActionKeyValue.
     */
    public static void recordActionKeyValues(DataRecordType.Actions action, String... keyValues) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(action, keyValues);
    }


}
