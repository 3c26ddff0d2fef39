// Stand-in for the host's tracking contract: keeps every record it is given, for tests to read.
package com.sysaren.linkme.lib.tracking;

import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ILibTrackingContract {

    DataRecord getDataRecord();

    interface DataRecord {
        void recordAction(DataRecordType.Actions action, String data);

        /** keyValues alternate key and value. */
        void recordActionKeyValue(DataRecordType.Actions action, String... keyValues);
    }

    class Factory {
        /** Each record: the action name, then the data or the key/value strings. */
        private static final List<String[]> RECORDS = Collections.synchronizedList(new ArrayList<String[]>());
        private static final DataRecord DATA_RECORD = new DataRecord() {
            @Override
            public void recordAction(DataRecordType.Actions action, String data) {
                RECORDS.add(new String[]{action.name(), data});
            }

            @Override
            public void recordActionKeyValue(DataRecordType.Actions action, String... keyValues) {
                String[] record = new String[keyValues.length + 1];
                record[0] = action.name();
                System.arraycopy(keyValues, 0, record, 1, keyValues.length);
                RECORDS.add(record);
            }
        };
        private static final ILibTrackingContract INSTANCE = () -> DATA_RECORD;

        public static ILibTrackingContract getSingleInstance() {
            return INSTANCE;
        }

        /** A copy of the records kept so far, oldest first. */
        public static List<String[]> getRecords() {
            synchronized (RECORDS) {
                return new ArrayList<>(RECORDS);
            }
        }

        public static void clearRecords() {
            RECORDS.clear();
        }
    }
}
