/*
 * Response describing one channel: its code, name, image, timestamps, a redPointFlag and a
 * moduleList of columns. Each column carries its own type and name plus an adList of configured
 * entries. Those entries hold a title, image, url, corner badge fields and a statistic id. All
 * values are strings, and every level is Serializable.
 */
package com.sysaren.linkme.app.service.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.io.Serializable;
import java.util.List;

public class ServiceListResponse extends PAResponse implements Serializable {

    public DataBean data;

    public static class DataBean implements Serializable {

        public String channelCode;
        public String updatedTime;
        public String channelImageUrl;
        public String channelName;
        public String redPointFlag;
        public List<ModuleListBean> moduleList;

        public static class ModuleListBean implements Serializable {

            public String columnCode;
            public String updatedTime;
            public String columnType;
            public String columnName;
            public List<AdListBean> adList;

            public static class AdListBean implements Serializable {
                public String cfgValue;
                public String cornerImageUrl;
                public String cornerType;
                public String cornerUpdatedTime;
                public String cfgTitle;
                public String cfgImgUrl;
                public String statisticId;
                public String url;
                public String updateTime;
                public String cfgCode;
            }
        }
    }
}
