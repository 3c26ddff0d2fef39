// Stand-in for the host's tracking action types.
package com.sysaren.linkme.lib.tracking.entity;

public class DataRecordType {

    public enum Actions {
        CLICK_CITY_LIST,
        CLICK_DIALOG_MOBILE_NET_DOWNLOAD_APP_OK,
        CLICK_LOCAL_CITY_CHANNEL,
        CLICK_SRV_AD,
        CLICK_SRV_CHANNEL,
        CLICK_SRV_NEWS,
        CLICK_TOP_CITY,
        EXPOSURE_SRV_AD,
        FLOW_UDP_APP_DIALOG,
        JMP_TO_SRV_NEWS,
        JUMP_TO_ACTIVITY,
        SHOW_DIALOG_MOBILE_NET_DOWNLOAD_APP,
        SRV_CHANNEL_PULL_REFRESH,
        SRV_TAB_RESELECTED
    }
}
