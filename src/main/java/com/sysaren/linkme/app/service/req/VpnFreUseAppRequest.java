/*
 * Describes the POST request for the frequently used app list. It carries four @RequestParameter
 * values and takes its address from ServiceUrls; PARequest is given VpnFreqUseAppResponse as the
 * reply type for the callback.
 */
package com.sysaren.linkme.app.service.req;

import com.sysaren.linkme.app.service.ServiceUrls;
import com.sysaren.linkme.app.service.resp.VpnFreqUseAppResponse;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

/**
 * 常用应用列表
 */
public class VpnFreUseAppRequest extends PARequest<VpnFreqUseAppResponse> {

    @RequestParameter
    public String openId;
    @RequestParameter
    public String timestamp;
    @RequestParameter
    public String nonce;
    @RequestParameter
    public String signature;

    public VpnFreUseAppRequest(IRequestCallBack<VpnFreqUseAppResponse> callBack) {
        // The response class spelling differs from this class's name, yet it must match the
        // generic argument.
        super(VpnFreqUseAppResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return ServiceUrls.getVpnFreeUseAppUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
