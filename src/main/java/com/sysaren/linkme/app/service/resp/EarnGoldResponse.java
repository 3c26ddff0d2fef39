/*
 * Response carrying a data object whose only field, scoresCount, is held as a string.
 */
package com.sysaren.linkme.app.service.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class EarnGoldResponse extends PAResponse {

    public Data data;

    public class Data {
        public String scoresCount;
    }
}
