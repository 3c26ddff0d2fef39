/*
 * Sends a POST to ServiceUrls.getLoveAppInfoUrl and parses the reply as ServiceAppInfoResponse for
 * the given callback. Callers fill the public String fields marked RequestParameter; the class
 * itself only supplies the response type, the url and the method to PARequest.
 */
package com.sysaren.linkme.app.service.req;

import com.sysaren.linkme.app.service.ServiceUrls;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

/**
 * 推荐应用列表
 */
public class AppInfoRequest extends PARequest<ServiceAppInfoResponse> {

    @RequestParameter
    public String appPackage;
    @RequestParameter
    public String os;
    @RequestParameter
    public String lat;
    @RequestParameter
    public String lng;
    @RequestParameter
    public String appName;
    @RequestParameter
    public String imsi;
    @RequestParameter
    public String imei;
    @RequestParameter
    public String mac;
    @RequestParameter
    public String network;
    @RequestParameter
    public String adType;
    @RequestParameter
    public String adid;
    @RequestParameter
    public String osType;
    @RequestParameter
    public String nonce;
    @RequestParameter
    public String stimestamp;
    @RequestParameter
    public String width;
    @RequestParameter
    public String height;
    /**
     * Nothing in this class computes signature, nonce or stimestamp, so the caller must set all
     * three before sending.
     */
    @RequestParameter
    public String signature;

    public AppInfoRequest(IRequestCallBack<ServiceAppInfoResponse> callBack) {
        super(ServiceAppInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return ServiceUrls.getLoveAppInfoUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
