/*
 * Describes the POST request for the selected-service list. Each public field marked
 * @RequestParameter carries one request value that the caller fills in. The constructor gives
 * PARequest the response class and the callback, and the two overrides supply the address from
 * ServiceUrls and the method.
 */
package com.sysaren.linkme.app.service.req;

import com.sysaren.linkme.app.service.ServiceUrls;
import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

/**
 * 精选服务列表
 */
public class SelectedServiceRequest extends PARequest<SelectedServiceResponse> {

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
    public String openId;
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
    @RequestParameter
    public String signature;

    public SelectedServiceRequest(IRequestCallBack<SelectedServiceResponse> callBack) {
        // The class token must name the same type as the generic argument,
        // SelectedServiceResponse, since both describe the reply handed to callBack.
        super(SelectedServiceResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return ServiceUrls.getSelectedServiceUrl();
    }

    @Override
    protected String getReqMethod() {
        // The method is fixed, so every instance posts its parameters to the same address.
        return "POST";
    }
}
