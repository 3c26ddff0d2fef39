/*
 * Response whose data.appList holds entries with identifiers, a target url, an image url and lists
 * of click and monitor URLs.
 */
package com.sysaren.linkme.app.service.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.io.Serializable;
import java.util.List;

public class SelectedServiceResponse extends PAResponse {
    public DataBean data;

    public static class DataBean implements Serializable {

        public List<ListBean> appList;

        public static class ListBean implements Serializable {
            public String pid;
            public String cid;
            public String conCode;
            public String conType;
            public String url;
            public String imgUrl;
            public String source;

            /**
             * Plural URL lists, unlike the single url and imgUrl strings.
             */
            public List<String> clickUrl;
            public List<String> monitorUrl;
        }
    }
}
