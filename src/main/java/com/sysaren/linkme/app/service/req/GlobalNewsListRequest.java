/*
 * Asks for one page of a channel's content by POST to ServiceUrls.getGeneralContentUrl, with the
 * reply parsed as GlobalNewsListResponse for the given callback. Paging, location, device and
 * signature fields are all public Strings the caller fills. The class sets none of them, so
 * numbers such as pageNum, width and height travel as the caller's text.
 */
package com.sysaren.linkme.app.service.req;

import com.sysaren.linkme.app.service.ServiceUrls;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

/**
 * One page of a news channel; rStatus is "refresh" or "loadmore".
 */
public class GlobalNewsListRequest extends PARequest<GlobalNewsListResponse> {

    @RequestParameter
    public String rStatus;
    @RequestParameter
    public String lat;
    @RequestParameter
    public String lng;
    @RequestParameter
    public String hlTimestamp;
    @RequestParameter
    public String deviceType;
    @RequestParameter
    public String udid;
    @RequestParameter
    public String identifyType;
    @RequestParameter
    public String vendor;
    @RequestParameter
    public String model;
    @RequestParameter
    public String os;
    @RequestParameter
    public String osVersion;
    @RequestParameter
    public String network;
    @RequestParameter
    public String operator;
    @RequestParameter
    public String width;
    @RequestParameter
    public String height;
    @RequestParameter
    public String stimestamp;
    @RequestParameter
    public String nonce;
    /**
     * The caller formats the page number as text, e.g. "2".
     */
    @RequestParameter
    public String pageNum;
    @RequestParameter
    public String category; // 频道
    /**
     * Left null unless the caller sets it; no city is derived here.
     */
    @RequestParameter
    public String city; // 城市编码
    @RequestParameter
    public String recoid;
    @RequestParameter
    public String adid;
    @RequestParameter
    public String mac;
    @RequestParameter
    public String appPackage;
    @RequestParameter
    public String appName;
    @RequestParameter
    public String imsi;
    @RequestParameter
    public String openId;
    /**
     * Not computed from the other fields in this class; the caller must supply it along with nonce
     * and stimestamp.
     */
    @RequestParameter
    public String signature;

    public GlobalNewsListRequest(IRequestCallBack<GlobalNewsListResponse> callBack) {
        super(GlobalNewsListResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return ServiceUrls.getGeneralContentUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
