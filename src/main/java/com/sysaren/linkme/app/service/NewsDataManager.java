/*
 * Builds and runs the news feed's network and cache work as RxJava Observables that do nothing
 * until subscribed. fetchNewsList assembles a signed feed request from device, network and
 * location data. For a first-page load it also serializes a good response into a per-category file
 * under the storage cache directory, and loadCachedNews reads that same file back.
 * requestCollectUserInfo reports a click or an exposure for one feed item, and fetchMonitorUrl
 * performs a plain GET on a tracking URL. Each method only wraps the work, so the caller picks the
 * threads through subscribeOn and observeOn.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sysaren.linkme.app.service.apkdownload.LibGateway;
import com.sysaren.linkme.app.service.req.CollectUserInfoRequest;
import com.sysaren.linkme.app.service.req.GlobalNewsListRequest;
import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.app.service.util.NetworkCodes;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.FileUtils;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.OkHttpUtils;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.jaltador.small.Small;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class NewsDataManager {

    /**
     * Context passed to every device, storage, gateway and location lookup below; NewsPresenter
     * supplies the application context.
     */
    private Context context;

    public NewsDataManager(Context context) {
        this.context = context;
    }

    /**
     * Picks the type value sent with a local exposure record. A hasVideo of "true" in any letter
     * case yields "8", otherwise a non-empty adType is passed through, and a null bean or a bean
     * with neither yields "". For example, hasVideo "TRUE" with adType "3" gives "8", and hasVideo
     * "false" with adType "3" gives "3".
     */
    private String getAdType(GlobalNewsListResponse.DataBean.ConListBean bean) {
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.hasVideo) && bean.hasVideo.equalsIgnoreCase("true")) {
                return "8";
            } else if (!TextUtils.isEmpty(bean.adType)) {
                return bean.adType;
            }
        }
        return "";
    }

    /**
     * Records a local exposure action for an ad item through ActionRecorder, as a JSON string with
     * src, type and, when present, statisticId. The cast happens before the try block, but
     * failures while building or recording the JSON are only logged, so the server report in
     * requestCollectUserInfo still goes ahead.
     */
    private void reportAdExposure(Object entityOld) {
        GlobalNewsListResponse.DataBean.ConListBean entity = (GlobalNewsListResponse.DataBean.ConListBean) entityOld;
        try {
            JSONObject jsExtra = new JSONObject();
            jsExtra.put("src", entity.conType);
            jsExtra.put("type", getAdType(entity));
            if (!TextUtils.isEmpty(entity.staId)) {
                jsExtra.put("statisticId", entity.staId);
            }
            ActionRecorder.recordActionWithData(DataRecordType.Actions.EXPOSURE_SRV_AD, jsExtra.toString());
        } catch (JSONException ex) {
            Lg.e("JSONException", ex);
        } catch (Exception ex) {
            Lg.e("Exception", ex);
        }

    }

    /**
     * Emits one CollectUserInfoResponse for a report about a single feed item, or an error
     * carrying the failing status's throwable. bean must be non-null because its fields are read
     * unguarded. An eventType of "click" adds position and channel details. Any other value is
     * treated as an exposure and, for ads (isAd "1"), also writes a local exposure record. The
     * four floats are sent as coordinate strings only when conType is not "UC".
     */
    public Observable<CollectUserInfoResponse> requestCollectUserInfo(
            final GlobalNewsListResponse.DataBean.ConListBean bean,
            final String channel, final int postion, final String eventType,
            final float dx, final float dy, final float ux, final float uy) {

        return Observable.create(new Observable.OnSubscribe<CollectUserInfoResponse>() {
            @Override
            public void call(final Subscriber<? super CollectUserInfoResponse> subscriber) {
                CollectUserInfoRequest req = new CollectUserInfoRequest(new IRequestCallBack<CollectUserInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, CollectUserInfoResponse response) {
                        // A result that reaches a subscriber which has already unsubscribed is
                        // dropped. On success, onNext is followed by onCompleted, so the
                        // Observable finishes after exactly one item.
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
                // deviceId is always sent, separately from the IMEI-or-device-id value chosen
                // further down.
                req.deviceId = DeviceUtil.getDeviceId(context);

                req.openid = ILibBisAuthContract.Factory.getSingleInstance().getOpenId();

                req.conType = bean.conType;

                req.aid = bean.conCode;

                String networktype = DeviceUtil.getNetworkerStatus(context);
                req.nt = NetworkCodes.toNetworkCode(networktype);

                req.duration = "0";

                req.pid = bean.pid;

                req.timestamp = String.valueOf(System.currentTimeMillis());

                // Sets the default report type from isAd: "0" gives "1", and any other value,
                // including null, gives "2". The branches below may overwrite it. For example,
                // isAd "1" with eventType "show" ends as reportType "2" with label "show" and a
                // local exposure record, while isAd "0" with "show" keeps "1" and sets no label.
                if ("0".equals(bean.isAd)) {
                    req.reportType = "1";
                } else {
                    req.reportType = "2";
                }
                if ("click".equals(eventType)) {
                    JSONObject jsObj = new JSONObject();
                    try {
                        jsObj.put("type", "information_flow");
                        jsObj.put("position", String.valueOf(postion));
                        jsObj.put("name", channel);
                        req.expandContent = jsObj.toString();
                    } catch (JSONException e) {
                        Lg.e(e);
                    }

                    // For a click, ads (isAd "1") get type "2" labelled with the event type. Every
                    // other item gets type "1" labelled "click_" plus the channel, so channel
                    // "tech" gives "click_tech".
                    if ("1".equals(bean.isAd)) {
                        req.reportType = "2";
                        req.label = eventType;
                    } else {
                        req.reportType = "1";
                        req.label = "click_" + channel;
                    }
                } else if ("1".equals(bean.isAd)) {
                    reportAdExposure(bean);
                    req.reportType = "2";
                    req.label = eventType;
                }
                // UC items carry recommendation fields and send the IMEI in imei, falling back to
                // the device id when the IMEI is empty. Other items instead send coordinates, a
                // fresh nonce and the same identifier in pdid.
                if ("UC".equals(bean.conType)) {
                    req.recoid = bean.recoid;
                    req.channelId = channel;
                    req.itemType = bean.itemType;
                    req.artiTags = bean.artiTags;
                    req.artiCate = bean.artiCate;
                    String imei = DeviceUtil.getImei(context);
                    req.imei = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(context) : imei;
                } else {
                    req.dx = String.valueOf(dx);//坐标
                    req.dy = String.valueOf(dy);
                    req.ux = String.valueOf(ux);
                    req.uy = String.valueOf(uy);
                    String nonce = RSAUtils.nonce(8);
                    req.nonce = nonce;
                    String imei = DeviceUtil.getImei(context);
                    req.pdid = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(context) : imei;

                    // Keeps logExtra non-null for non-UC items: an empty or null bean value
                    // becomes "".
                    if (!TextUtils.isEmpty(bean.logExtra)) {
                        req.logExtra = bean.logExtra;
                    } else {
                        req.logExtra = "";
                    }
                }

                // Latitude and longitude are set only when a location is available; otherwise the
                // request goes out without them and only a debug line is logged.
                Location currentLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                if (currentLocation == null) {
                    Lg.d("location is null");
                } else {
                    req.lat = currentLocation.getLatitude();
                    req.lng = currentLocation.getLongitude();
                }

                // exec sends the request, and the result reaches the subscriber only through the
                // callback built above.
                req.exec();
            }
        });

    }

    /**
     * Returns the response serialized at the path, or null. When FileUtils.deserialize returns
     * null the file is deleted, so the next read starts from an absent cache. The cast expects the
     * GlobalNewsListResponse that fetchNewsList writes to this path.
     */
    private GlobalNewsListResponse readCachedResponse(String newsFilePath) {
        GlobalNewsListResponse response = null;
        File file = new File(newsFilePath);
        Object object = FileUtils.deserialize(newsFilePath);
        if (object != null) {
            response = (GlobalNewsListResponse) object;
        } else {
            file.delete();
        }
        return response;
    }

    /**
     * Reads the cached first page for a category from <cacheDir>/newsCache/<categoryCode>, the
     * same path fetchNewsList writes to. It records in LibGateway, under "cacheNews" plus the
     * code, whether a cache was found. A hit emits the response once and then completes; a miss or
     * an exception completes without any item.
     */
    public Observable<GlobalNewsListResponse> loadCachedNews(final String categoryCode) {
        return Observable
                .create(new Observable.OnSubscribe<GlobalNewsListResponse>() {
                    @Override
                    public void call(Subscriber<? super GlobalNewsListResponse> subscriber) {
                        try {
                            File cacheDir = ILibStorageContract.Factory.getSingleInstance(context).getStorageUtils().getCacheDirectory(context);
                            String newsFilePath = cacheDir.getAbsolutePath() + "/newsCache/" + categoryCode;
                            Lg.d("newsFilePath::" + newsFilePath);
                            GlobalNewsListResponse response = readCachedResponse(newsFilePath);
                            if (response != null && !subscriber.isUnsubscribed()) {
                                LibGateway.putValue(context, "cacheNews" + categoryCode, Boolean.valueOf(true));
                                Lg.d("fads req 本地缓存的头条新闻 response = " + response);
                                subscriber.onNext(response);
                            } else if (response == null && !subscriber.isUnsubscribed()) {
                                Lg.d("response is null");
                                LibGateway.putValue(context, "cacheNews" + categoryCode, Boolean.valueOf(false));
                                // The null emitted on a miss never reaches subscribers, because
                                // the filter at the end of this chain drops it.
                                subscriber.onNext(response);
                            }
                        } catch (Exception e) {
                            // Exceptions, such as a failing storage lookup, are only logged. The
                            // finally block still completes the stream, so subscribers are not
                            // left waiting.
                            Lg.e("fads req 取本地头条缓存失败e: ", e);
                        } finally {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        }

                    }
                })
                .filter(new Func1<GlobalNewsListResponse, Boolean>() {
                    @Override
                    public Boolean call(GlobalNewsListResponse response) {
                        return response != null;
                    }
                });
    }

    /**
     * Performs a synchronous GET on a tracking URL with the given User-Agent header, emits the
     * returned string and completes. An exception thrown by the request reaches the subscriber as
     * onError, which NewsPresenter turns into an empty string.
     */
    public Observable<String> fetchMonitorUrl(final String userAgent, final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
                                                   @Override
                                                   public void call(Subscriber<? super String> subscriber) {

                                                       Map<String, String> requestPropertyMap = new HashMap<>();
                                                       requestPropertyMap.put("User-Agent", userAgent);
                                                       String response = OkHttpUtils.getSync(url, requestPropertyMap, "");
                                                       Lg.d("fads ck sd fads Imp 监控广告请求url: " + url);

                                                       if (!subscriber.isUnsubscribed()) {
                                                           subscriber.onNext(response);
                                                           subscriber.onCompleted();
                                                       }
                                                   }
                                               }

        );
    }

    /**
     * Loads one page of the feed. isFirst true marks a refresh and false a load-more in rStatus,
     * and it must not be null because it is unboxed. Only a successful first page is written to
     * the category cache, after the response is emitted and before downstream operators see it.
     */
    public Observable<GlobalNewsListResponse> fetchNewsList(final String hlTimestamp, final String pageNum,
                                                            final String city,
                                                            final String category,
                                                            final String recoid,
                                                            final Boolean isFirst) {
        return Observable.create(new Observable.OnSubscribe<GlobalNewsListResponse>() {
            @Override
            public void call(final Subscriber<? super GlobalNewsListResponse> subscriber) {
                GlobalNewsListRequest req = new GlobalNewsListRequest(new IRequestCallBack<GlobalNewsListResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, GlobalNewsListResponse response) {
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
                if (isFirst) {
                    req.rStatus = "refresh";
                } else {
                    req.rStatus = "loadmore";
                }
                Location currentLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                if (currentLocation == null) {
                    Lg.d("location is null");
                } else {
                    req.lat = currentLocation.getLatitude();
                    req.lng = currentLocation.getLongitude();
                }
                req.hlTimestamp = hlTimestamp;
                req.deviceType = "android";//全局统一
                String imei = DeviceUtil.getImei(context);
                req.udid = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(context) : imei;
                req.identifyType = "imei";
                req.vendor = Build.MANUFACTURER;
                req.model = Build.MODEL;
                req.os = "1";
                req.osVersion = Build.VERSION.RELEASE;
                req.network = NetworkCodes.toNetworkCode(DeviceUtil.getNetworkerStatus(context));
                // operator and imsi are both derived from the same provider name: operator through
                // mapOperator here, and imsi through NetworkCodes below.
                req.operator = mapOperator(AppUtil.getProvidersName(context));
                req.width = "" + AppUtil.getScreenWidth(context);
                req.height = "" + AppUtil.getScreenHeight(context);
                req.stimestamp = String.valueOf(System.currentTimeMillis());
                req.nonce = RSAUtils.nonce(8);
                req.pageNum = pageNum;
                req.category = category;
                req.city = city;
                req.recoid = recoid;
                String deviceId = DeviceUtil.getDeviceId(context);
                req.adid = deviceId;
                req.mac = DeviceUtil.getMac(context);
                req.appPackage = Small.getContext().getPackageName();
                req.appName = "LinkMe";

                String providerName = AppUtil.getProvidersName(context);
                req.imsi = NetworkCodes.toOperatorCode(providerName);

                // 用户openid
                req.openId = ILibBisAuthContract.Factory.getSingleInstance().getOpenId();

                // The signature covers udid, identifyType, pageNum, category, stimestamp and
                // nonce, in that order. Those fields must hold their final values before this
                // call, and changing any of them, or the array order, changes the signature that
                // is sent.
                req.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.PADC_HUZHONG,
                        new String[]{
                                req.udid,
                                req.identifyType,
                                req.pageNum,
                                req.category,
                                req.stimestamp,
                                req.nonce});
                req.exec();
            }
        }).doOnNext(new Action1<GlobalNewsListResponse>() {
            @Override
            public void call(GlobalNewsListResponse globalNewsListResponse) {
                // 数据储存
                if (globalNewsListResponse != null && globalNewsListResponse.isOK() && globalNewsListResponse.data != null
                        && globalNewsListResponse.data.conList != null) {
                    // Only a refresh with an OK response and a non-null conList is cached. It
                    // overwrites the file that loadCachedNews reads and sets the cacheNews flag to
                    // true. Load-more pages are never stored, so the cache holds the latest first
                    // page only.
                    if (isFirst) {
                        File cacheDir = ILibStorageContract.Factory.getSingleInstance(context).getStorageUtils().getCacheDirectory(context);
                        String newsFilePath = cacheDir.getAbsolutePath() + "/newsCache/" + category;
                        FileUtils.serialize(newsFilePath, globalNewsListResponse);
                        LibGateway.putValue(context, "cacheNews" + category, Boolean.valueOf(true));
                    }
                }
            }
        });
    }

    /**
     * Maps the provider name to a numeric string: "YD" gives "1", "LT" gives "2", "DX" gives "3",
     * and anything else, including null, gives "0".
     */
    private String mapOperator(String operatorName) {
        String operator = "0";
        if ("YD".equals(operatorName)) {
            operator = "1";
        } else if ("LT".equals(operatorName)) {
            operator = "2";
        } else if ("DX".equals(operatorName)) {
            operator = "3";
        }
        return operator;
    }

}
