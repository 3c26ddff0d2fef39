/*
 * Declares a POST request whose result type is ServiceAppInfoResponse, with six string fields
 * marked @RequestParameter for the caller to set before use, and a URL taken from PAWifiConfig.
 */
package com.sysaren.linkme.app.service.req;

import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class GameAppInfoRequest extends PARequest<ServiceAppInfoResponse> {

    @RequestParameter
    public String channelCode; // 渠道号
    @RequestParameter
    public String city; // 城市
    @RequestParameter
    public String openId;
    @RequestParameter
    public String deviceId;
    @RequestParameter
    public String times;
    @RequestParameter
    public String columnCode;

    public GameAppInfoRequest(IRequestCallBack<ServiceAppInfoResponse> callBack) {
        super(ServiceAppInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        // Read from the config on every call instead of being stored, so it reflects the value
        // current at that moment.
        return PAWifiConfig.getInfoStreamContent();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
