/*
 * Builds cold RxJava 1 Observables for ad tracking. One fetches a single tracking URL with a
 * caller-given User-Agent header and emits the raw response body. The other fills a
 * CollectUserInfoRequest with device, account, network, time and optional location fields and
 * emits the server's reply. Nothing is sent until an Observable is subscribed, and each
 * subscription sends its own request. The stored context is used only to read device and network
 * data.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.sysaren.linkme.app.service.req.CollectUserInfoRequest;
import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.app.service.util.NetworkCodes;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class AdReportService {
    private Context context;

    public AdReportService(Context context) {
        this.context = context;
    }

    /**
     * The request runs inside subscribe, so the caller picks the thread with subscribeOn.
     */
    public Observable<String> requestMonitorUrl(final String userAgent, final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", userAgent);
                // getSync returns the body directly, blocking the subscribing thread until the GET
                // finishes.
                String response = OkHttpUtils.getSync(url, headers, "");
                Lg.d("fads ck sd fads Imp 监控广告请求url: " + url);
                // After unsubscription the response is dropped and onCompleted is not sent either.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Sends a report with reportType "2", where status becomes the label.
     * On success it emits the response once and completes; otherwise it calls onError with the
     * status throwable.
     */
    public Observable<CollectUserInfoResponse> reportAdEvent(final String conType,
                                                             final String status,
                                                             final String aid,
                                                             final String pid,
                                                             final String type,
                                                             final int position) {
        return Observable.create(new Observable.OnSubscribe<CollectUserInfoResponse>() {
            @Override
            public void call(final Subscriber<? super CollectUserInfoResponse> subscriber) {
                CollectUserInfoRequest request = new CollectUserInfoRequest(new IRequestCallBack<CollectUserInfoResponse>() {

                    @Override
                    public void onResponse(BaseStatus baseStatus, CollectUserInfoResponse response) {
                        // The same check applies here: a reply that arrives after unsubscription
                        // reaches neither onNext nor onError.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                request.deviceId = DeviceUtil.getDeviceId(context);
                request.openid = ILibBisAuthContract.Factory.getSingleInstance().getOpenId();
                request.conType = conType;
                request.reportType = "2";
                request.aid = aid;
                // The raw network status is mapped to a network code through NetworkCodes before
                // it is sent.
                request.nt = NetworkCodes.toNetworkCode(DeviceUtil.getNetworkerStatus(context));
                // Duration and the four coordinate fields below are always sent as the string "0"
                // by this method.
                request.duration = "0";
                request.pid = pid;
                request.label = status;
                final String imei = DeviceUtil.getImei(context);
                // fall back to the device id when no IMEI is available
                request.pdid = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(context) : imei;
                request.dx = "0";
                request.dy = "0";
                request.ux = "0";
                request.uy = "0";
                // The timestamp is epoch milliseconds as a decimal string, taken when the
                // subscription runs, not when the Observable was created.
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);
                request.logExtra = "";
                Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                // Only these three statuses attach expandContent, and other statuses leave it
                // unset. For example, status "click", type "banner" and position 3 give
                // {"type":"banner","position":"3"}, with the position sent as a string.
                if ("click".equals(status) || "open".equals(status) || "install".equals(status)) {

                    JSONObject object = new JSONObject();
                    try {
                        object.put("type", type);
                        object.put("position", String.valueOf(position));
                        request.expandContent = object.toString();
                    } catch (JSONException e) {
                        Lg.e(e);
                    }

                }
                // Without a current location, lat and lng are left at their defaults.
                if (location == null) {
                    Lg.d("location is null");
                } else {
                    request.lat = location.getLatitude();
                    request.lng = location.getLongitude();
                }
                // exec starts the request; the Observable's emission comes later from onResponse,
                // not from this call.
                request.exec();
            }
        });

    }
}
