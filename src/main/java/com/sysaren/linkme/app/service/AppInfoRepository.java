/*
 * Wraps the app-list request in an Rx Observable. On each subscription it fills the request with
 * package, location, operator, device, network, screen and signing fields, then executes it. The
 * callback turns the response into a single emission followed by completion, and a map step then
 * drops incomplete app entries.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;

import com.sysaren.linkme.app.service.apkdownload.LibGateway;
import com.sysaren.linkme.app.service.req.AppInfoRequest;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.util.NetworkCodes;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import java.util.Iterator;

import net.jaltador.small.Small;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 应用列表信息
 */
public class AppInfoRepository {
    /**
     * Each subscription builds and sends a new request; nothing is cached. It emits one item,
     * possibly null, then completes. Failures never reach onError; they show up as a null item
     * instead.
     */
    public Observable<ServiceAppInfoResponse.Data> fetchAppInfo(final Context context) {
        return Observable.create(new Observable.OnSubscribe<ServiceAppInfoResponse.Data>() {
            @Override
            public void call(final Subscriber<? super ServiceAppInfoResponse.Data> subscriber) {
                final AppInfoRequest appInfoRequest = new AppInfoRequest(new IRequestCallBack<ServiceAppInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ServiceAppInfoResponse response) {
                        // If the subscriber has already unsubscribed when the response arrives,
                        // nothing is emitted at all, not even completion.
                        if (!subscriber.isUnsubscribed()) {
                            // A successful status with no body or no data is treated the same as a
                            // failure and emits null.
                            if (status.isSuccessful() && null != response && null != response.data) {
                                subscriber.onNext(response.data);
                            } else {
                                subscriber.onNext(null);
                            }
                            subscriber.onCompleted();
                        }
                    }
                });

                // The package name comes from Small's context, not from the context passed in.
                appInfoRequest.appPackage = Small.getContext().getPackageName();
                appInfoRequest.os = "Android";

                // Location is optional; when it is null, lat and lng keep the request's default
                // values.
                Location location = LibGateway.getLocationContract().getCurrentLocation();
                if (null == location) {
                    Lg.d("location is null");
                } else {
                    appInfoRequest.lat = location.getLatitude();
                    appInfoRequest.lng = location.getLongitude();
                }
                appInfoRequest.appName = "LinkMe";
                // The imsi field is given the operator code converted from the provider name.
                appInfoRequest.imsi = NetworkCodes.toOperatorCode(AppUtil.getProvidersName(context));
                appInfoRequest.imei = DeviceUtil.getImei(context);
                appInfoRequest.mac = DeviceUtil.getMac(context);
                appInfoRequest.network = NetworkCodes.toNetworkCode(AppUtil.getNetworkClass(context));
                appInfoRequest.adType = "2";
                appInfoRequest.adid = DeviceUtil.getDeviceId(context);
                appInfoRequest.osType = DeviceUtil.getSystemVersion();
                appInfoRequest.nonce = RSAUtils.nonce(8);
                // Milliseconds since the epoch as a string; it is also one of the signed values.
                appInfoRequest.stimestamp = String.valueOf(System.currentTimeMillis());
                appInfoRequest.width = "" + AppUtil.getScreenWidth(context);
                appInfoRequest.height = "" + AppUtil.getScreenHeight(context);
                // The signature is computed over adid, stimestamp and nonce in that order, so all
                // three must be assigned before this line.
                appInfoRequest.signature = LibGateway.getSecureContract().getSignature(ILibSecureContract.SingleKeyType.PADC_HUZHONG, new String[]{appInfoRequest.adid,
                        appInfoRequest.stimestamp, appInfoRequest.nonce}
                );

                // Sending the request is the only trigger for emission; the callback above
                // delivers the result to the subscriber.
                appInfoRequest.exec();
            }
        }).map(new Func1<ServiceAppInfoResponse.Data, ServiceAppInfoResponse.Data>() {
            @Override
            public ServiceAppInfoResponse.Data call(ServiceAppInfoResponse.Data data) {
                // Filters the list in place. For example, three apps where the second has an empty
                // appIcon leave two, and the log shows size=2. Removing through the iterator
                // avoids the ConcurrentModificationException that calling list.remove inside the
                // loop would throw.
                if (data != null && data.appList != null) {
                    Iterator<ServiceAppInfoResponse.AppInfo> it = data.appList.iterator();
                    while (it.hasNext()) {
                        ServiceAppInfoResponse.AppInfo item = it.next();
                        if (StringUtil.isEmpty(item.pkgName) || StringUtil.isEmpty(item.appIcon) || StringUtil.isEmpty(item.appName)) {
                            it.remove();
                        }
                    }
                    Lg.i("LoveLyAppInfo List.size=" + data.appList.size());
                    return data;
                }
                // Null data and a null appList both pass on as null, so downstream code has to
                // check for null.
                return null;
            }
        });
    }
}
