/*
 * Describes one client event report, sent by POST to ServiceUrls.getUploadClientEventUrl, with the
 * reply parsed as CollectUserInfoResponse and passed to the given callback. Every parameter is a
 * public String field left null until the caller sets it. The class fills none of them, timestamp
 * and nonce included.
 */
package com.sysaren.linkme.app.service.req;

import com.sysaren.linkme.app.service.ServiceUrls;
import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

/**
 * Click, exposure and download report of one item; reportType "1" is news, "2" an ad.
 */
public class CollectUserInfoRequest extends PARequest<CollectUserInfoResponse> {

    @RequestParameter
    public String deviceId;
    @RequestParameter
    public String openid;
    @RequestParameter
    public String conType;
    @RequestParameter
    public String aid;
    @RequestParameter
    public String nt; // 网络类型
    @RequestParameter
    public String duration;
    @RequestParameter
    public String pid;
    @RequestParameter
    public String timestamp;
    /**
     * The class does not check the value, so the caller must pick the type that matches the item.
     */
    @RequestParameter
    public String reportType;
    @RequestParameter
    public String label;
    @RequestParameter
    public String expandContent;
    @RequestParameter
    public String recoid;
    @RequestParameter
    public String channelId;
    @RequestParameter
    public String itemType;
    @RequestParameter
    public String artiTags;
    @RequestParameter
    public String artiCate;
    @RequestParameter
    public String imei;
    @RequestParameter
    public String pdid;
    /**
     * dx, dy, ux and uy are passed as strings exactly as the caller formats them; no conversion
     * happens here.
     */
    @RequestParameter
    public String dx; // 坐标
    @RequestParameter
    public String dy;
    @RequestParameter
    public String ux;
    @RequestParameter
    public String uy;
    @RequestParameter
    public String nonce;
    @RequestParameter
    public String logExtra;
    @RequestParameter
    public String lat;
    @RequestParameter
    public String lng;

    public CollectUserInfoRequest(IRequestCallBack<CollectUserInfoResponse> callBack) {
        super(CollectUserInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return ServiceUrls.getUploadClientEventUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
