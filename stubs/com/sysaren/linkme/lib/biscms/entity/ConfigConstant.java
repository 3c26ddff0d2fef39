// Stand-in for the host's CMS config constants: the column names and the config item shape.
package com.sysaren.linkme.lib.biscms.entity;

public class ConfigConstant {

    /** CMS columns; the names are the keys of the server's "data" object. */
    public enum Column {
        SRV_NEWS_CHANNEL, SRV_LOCAL_NEWS, COMMON_ACTIVITY, FLOW_UDP_GUIDE
    }

    public static class Item {
        public String cfgCode;
        public String cfgValue;
        public String url;
        public String adTitle;
        public String statisticId;
        public String cfgImgUrl;
    }
}
