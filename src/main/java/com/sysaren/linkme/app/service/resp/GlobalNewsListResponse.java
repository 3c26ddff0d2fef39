/*
 * Serializable response holding a list of content entries under data.conList, plus a separate
 * hiddenBody string. Each entry keeps its values as strings, except the click and monitor URL
 * lists and a nested articles list of the same entry type. An entry can therefore contain further
 * entries to any depth.
 */
package com.sysaren.linkme.app.service.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.io.Serializable;
import java.util.List;

public class GlobalNewsListResponse extends PAResponse implements Serializable{

    private static final long serialVersionUID = 1843147783971877469L;

    public String hiddenBody;

    public DataBean data;

    public static class DataBean implements Serializable{

        private static final long serialVersionUID = 7481282756861452819L;

        public List<ConListBean> conList;

        /**
         * Nested classes are static, so each entry serializes without a reference to an outer
         * instance.
         */
        public static class ConListBean implements Serializable{

            private static final long serialVersionUID = -1925363473881024820L;

            public String conLable;
            public String logExtra;
            public String adId;
            public String conSource;
            public String conType;
            public String isReport;
            public String itemType;
            public String url;
            public String commentCount;
            public String imageUrl2;
            public String clkurl;
            public String conTitle;
            public String source;
            /**
             * Lists of URLs per entry, kept apart from the single-string url, clkurl and impurl
             * fields.
             */
            public List<String> clickUrl;
            public List<String> monitorUrl;
            public String imageUrl1;
            public String cid;
            public String isAward;
            public String itemId;
            public String recoid;
            public String artiCate;
            public String category;
            public String videoWatchCount;
            public String artiTags;
            public String isAd;
            public String adType;
            public String imageUrl;
            public String behotTime;
            public String pid;
            public String conCode;
            public String hasVideo;
            public String videoDuration;
            public String impurl;
            public String staId;
            public List<ConListBean> articles;
        }
    }
}
