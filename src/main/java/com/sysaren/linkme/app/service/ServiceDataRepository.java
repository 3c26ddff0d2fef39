/*
 * Each backend call is wrapped in an Rx Observable that does nothing until subscribed. Subscribing
 * builds the request object from device, network, location and account values, signs some of them,
 * and executes it. The request callback then turns the result into onNext plus onCompleted, or
 * onError, unless the subscriber has already unsubscribed. No scheduler is applied here, so the
 * work runs on whatever thread subscribes or the caller chooses. The selected-service result is
 * also written to local storage before it reaches the subscriber.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sysaren.linkme.app.service.apkdownload.LibGateway;
import com.sysaren.linkme.app.service.req.CollectUserInfoRequest;
import com.sysaren.linkme.app.service.req.SelectedServiceRequest;
import com.sysaren.linkme.app.service.req.VpnFreUseAppRequest;
import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.app.service.resp.VpnFreqUseAppResponse;
import com.sysaren.linkme.app.service.util.NetworkCodes;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.OkHttpUtils;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import java.util.HashMap;
import java.util.Map;

import net.jaltador.small.Small;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class ServiceDataRepository {
    private Context appContext;
    /**
     * Created lazily on the first cache write and then reused by every later write from this
     * instance.
     */
    private Gson gson;

    public ServiceDataRepository(Context context) {
        this.appContext = context;
    }

    /**
     * Stores the response data as JSON under the key "srv_selected_cache" through LibGateway. It
     * stores nothing when the response is null, its code is not 200, or the app list is missing or
     * empty, so an empty reply never replaces earlier cached data.
     */
    private void cacheServiceList(final SelectedServiceResponse response) {
        // The code must be numeric text; a null or non-numeric code makes parseInt throw, and
        // inside doOnNext that exception reaches the subscriber as onError.
        if (response == null || Integer.parseInt(response.code) != 200) {
            return;
        }

        if (response.data == null || response.data.appList == null
                || response.data.appList.size() <= 0) {
            return;
        }
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }

        String value = gson.toJson(response.data);
        LibGateway.putValue(this.appContext, "srv_selected_cache", value);
        Lg.d("getServiceList saveServiceListResponse 保存数据完成!");
    }

    /**
     * 请求服务应用列表数据
     */
    public Observable<SelectedServiceResponse> fetchSelectedServices() {
        // Each subscription builds and sends a fresh request; calling this method alone sends
        // nothing.
        return Observable.create(new Observable.OnSubscribe<SelectedServiceResponse>() {
            @Override
            public void call(final Subscriber<? super SelectedServiceResponse> subscriber) {
                SelectedServiceRequest request = new SelectedServiceRequest(new IRequestCallBack<SelectedServiceResponse>() {

                    @Override
                    public void onResponse(BaseStatus status, SelectedServiceResponse response) {
                        // Results are not delivered to a subscriber that has gone away; a failure
                        // goes to onError with the status's throwable.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                request.appPackage = Small.getContext().getPackageName();
                request.os = "Android";
                // Location is optional; when it is null, lat and lng keep whatever defaults the
                // request object has.
                Location location = LibGateway.getLocationContract().getCurrentLocation();
                if (location == null) {
                    Lg.d("location is null");
                } else {
                    request.lat = location.getLatitude();
                    request.lng = location.getLongitude();
                }
                request.appName = "LinkMe";
                // The field named imsi is filled with an operator code converted from the provider
                // name, not with a raw identifier.
                request.imsi = NetworkCodes.toOperatorCode(AppUtil.getProvidersName(appContext));
                request.imei = DeviceUtil.getImei(appContext);
                request.openId = ILibBisAuthContract.Factory.getSingleInstance().getOpenId();
                request.mac = DeviceUtil.getMac(appContext);
                request.network = NetworkCodes.toNetworkCode(DeviceUtil.getNetworkerStatus(appContext));
                request.adType = "2";
                request.adid = DeviceUtil.getDeviceId(appContext);
                request.osType = DeviceUtil.getSystemVersion();
                request.nonce = RSAUtils.nonce(8);
                request.stimestamp = String.valueOf(System.currentTimeMillis());
                request.width = "" + AppUtil.getScreenWidth(appContext);
                request.height = "" + AppUtil.getScreenHeight(appContext);
                // The signature covers adid, stimestamp and nonce in that order, so it has to be
                // computed after those three fields are set; moving this earlier would sign unset
                // values.
                request.signature = LibGateway.getSecureContract()
                        .getSignature(ILibSecureContract.SingleKeyType.PADC_HUZHONG,
                                new String[]{request.adid, request.stimestamp, request.nonce});
                request.exec();
            }
        }).doOnNext(new Action1<SelectedServiceResponse>() {
            @Override
            public void call(SelectedServiceResponse data) {
                cacheServiceList(data);
            }
        });
    }

    /**
     * 请求url
     */
    public Observable<String> requestMonitorUrl(final String userAgent, final String url) {
        // Fetches the URL with the given User-Agent header and emits the response body, then
        // completes. There is no onError path here, so whatever getSync returns is emitted as is.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Map<String, String> headers = new HashMap<>(1);
                headers.put("User-Agent", userAgent);
                // This call happens inside the subscribe call, so it blocks the subscribing thread
                // until the fetch ends.
                String response = OkHttpUtils.getSync(url, headers, "");
                Lg.d("fads ck sd fads Imp " + "监控广告请求url: " + url);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 数据采集
     */
    public Observable<CollectUserInfoResponse> collectUserInfo(
            final String conType, final String label, final String aid, final String pid, final String type,
            final int position
    ) {
        // Sends a data-collection report built from the arguments plus device, network and
        // location values. The type and position arguments are used only for the click, open and
        // install labels.
        return Observable.create(new Observable.OnSubscribe<CollectUserInfoResponse>() {
            @Override
            public void call(Subscriber<? super CollectUserInfoResponse> subscriber) {
                CollectUserInfoRequest request = new CollectUserInfoRequest(new
                        IRequestCallBack<CollectUserInfoResponse>() {

                    @Override
                    public void onResponse(BaseStatus status, CollectUserInfoResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                request.deviceId = DeviceUtil.getDeviceId(appContext);
                request.openid = ILibBisAuthContract.Factory.getSingleInstance().getOpenId();
                request.conType = conType;
                request.reportType = "2";
                request.aid = aid;
                request.nt = NetworkCodes.toNetworkCode(DeviceUtil.getNetworkerStatus(appContext));
                request.duration = "0";
                request.pid = pid;
                request.label = label;
                String imei = DeviceUtil.getImei(appContext);
                // Uses the IMEI when one is available and falls back to the device id when it is
                // empty.
                request.pdid = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(appContext) : imei;
                request.dx = "0";
                request.dy = "0";
                request.ux = "0";
                request.uy = "0";
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);
                request.logExtra = "";
                Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                // For any other label, expandContent is never set. If building the JSON fails, the
                // error is logged and the request is still sent without it.
                if ("click".equals(label) ||
                        "open".equals(label) ||
                        "install".equals(label)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", type);
                        jsonObject.put("position", String.valueOf(position));
                        request.expandContent = jsonObject.toString();
                    } catch (JSONException e) {
                        Lg.e(e);
                    }
                }
                if (location == null) {
                    Lg.d("location is null");
                } else {
                    request.lat = location.getLatitude();
                    request.lng = location.getLongitude();
                }
                request.exec();
            }
        });
    }

    /**
     * FETCH VPN FREQ USE APP
     */
    public Observable<VpnFreqUseAppResponse> fetchVpnFreqUseApps() {
        // Unlike the other calls, a failed request does not signal onError here; the subscriber
        // gets null and then onCompleted, so subscribers must handle a null response.
        return Observable.create(new Observable.OnSubscribe<VpnFreqUseAppResponse>() {
            @Override
            public void call(final Subscriber<? super VpnFreqUseAppResponse> subscriber) {
                VpnFreUseAppRequest request = new VpnFreUseAppRequest(new IRequestCallBack<VpnFreqUseAppResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, VpnFreqUseAppResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                            } else {
                                subscriber.onNext(null);
                            }
                            subscriber.onCompleted();
                        }
                    }
                });
                request.openId = LibGateway.getOpenId();
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);
                // Signed with a different key type from the service-list request, over only the
                // timestamp and nonce, which are set just above.
                request.signature = LibGateway.getSecureContract()
                        .getSignature(ILibSecureContract.SingleKeyType.SDK_BILLING,
                                new String[]{request.timestamp, request.nonce});
                request.exec();
            }
        });
    }
}
