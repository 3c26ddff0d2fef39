/*
 * Builds RxJava Observables for the news feed. They fetch a page of news from the server, read a
 * category's cached copy from disk, report clicks and exposures of feed items, and fetch a URL
 * with a given User-Agent. Each Observable does nothing until subscribed, and every result is
 * emitted only while the subscriber is still subscribed. A refresh that returns a usable list is
 * serialized to <cache dir>/newsCache/<category>, which loadCachedNews later reads. Both paths
 * record in the preference cacheNews<category> whether a usable cache was found or written.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.app.service.util.NetworkCodes;
import com.sysaren.linkme.app.service.req.CollectUserInfoRequest;
import com.sysaren.linkme.app.service.req.GlobalNewsListRequest;
import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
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

public class NewsRepository {
    private Context context;

    public NewsRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns "8" for video items, else the item's own adType, or an empty string when the item is
     * null or has neither.
     */
    private String getAdType(GlobalNewsListResponse.DataBean.ConListBean contenListBean) {
        if (contenListBean != null) {
            // video items are always reported with type "8"
            if (!TextUtils.isEmpty(contenListBean.hasVideo) && contenListBean.hasVideo.equalsIgnoreCase("true")) {
                return "8";
            } else {
                if (!TextUtils.isEmpty(contenListBean.adType)) {
                    return contenListBean.adType;
                }
            }
        }
        return "";
    }

    /**
     * Records one ad exposure event whose value is a JSON object with src, type and, when present,
     * statisticId; any failure is logged and the event is dropped. The argument is cast, so it
     * must be a ConListBean.
     */
    private void reportAdExposure(Object o) {
        GlobalNewsListResponse.DataBean.ConListBean itemData = (GlobalNewsListResponse.DataBean.ConListBean) o;
        try {
            JSONObject gdtJson = new JSONObject();
            gdtJson.put("src", itemData.conType);
            gdtJson.put("type", getAdType(itemData));
            if (!TextUtils.isEmpty(itemData.staId)) {
                gdtJson.put("statisticId", itemData.staId);
            }
            ServiceTrackingUtil.recordActionWithValue(DataRecordType.Actions.EXPOSURE_SRV_AD, gdtJson.toString());
        } catch (JSONException e) {
            Lg.e("JSONException", e);
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
    }

    /**
     * Returns the deserialized response, or null when nothing could be read, in which case the
     * file is deleted. A stored object of another type throws ClassCastException, which
     * loadCachedNews catches.
     */
    private GlobalNewsListResponse readCachedNews(String newsFilePath) {
        GlobalNewsListResponse response = null;
        File newsFile = new File(newsFilePath);
        Object obj = FileUtils.deserialize(newsFilePath);
        if (obj != null) {
            response = (GlobalNewsListResponse) obj;
        } else {
            newsFile.delete();
        }
        return response;
    }

    /**
     * Maps the provider abbreviations YD, LT and DX to "1", "2" and "3"; anything else, including
     * null, gives "0".
     */
    private String toOperatorCode(String operatorCode) {
        String code = "0";
        if ("YD".equals(operatorCode)) {
            code = "1";
        } else if ("LT".equals(operatorCode)) {
            code = "2";
        } else if ("DX".equals(operatorCode)) {
            code = "3";
        }
        return code;
    }

    /**
     * Builds and sends a report for one feed item when subscribed, then emits the server response
     * once and completes, or errors with the status throwable.
     */
    public Observable<CollectUserInfoResponse> reportUserAction(GlobalNewsListResponse.DataBean.ConListBean itemData, String channelId, int position,
                                                                final String actionName, final float dx, final float dy, final float ux, final float uy) {
        return Observable.create(new Observable.OnSubscribe<CollectUserInfoResponse>() {
            @Override
            public void call(final Subscriber<? super CollectUserInfoResponse> subscriber) {

                CollectUserInfoRequest request = new CollectUserInfoRequest(new IRequestCallBack<CollectUserInfoResponse>() {

                    @Override
                    public void onResponse(final BaseStatus status, final CollectUserInfoResponse obj) {
                        handleResponse(status, obj);
                    }

                    public void handleResponse(BaseStatus status, CollectUserInfoResponse collectUserInfoResponse) {
                        // Once unsubscribed, the result is dropped and nothing is emitted.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(collectUserInfoResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                request.deviceId = DeviceUtil.getDeviceId(context);
                request.openid = ILibBisAuthContract.Factory.getSingleInstance().getOpenId();
                request.conType = itemData.conType;
                request.aid = itemData.conCode;

                request.nt = NetworkCodes.toNetworkCode(DeviceUtil.getNetworkerStatus(context));
                request.duration = "0";
                request.pid = itemData.pid;
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // Default report type: "1" when isAd is "0", "2" for any other value including
                // null; the branches below may override it.
                if ("0".equals(itemData.isAd)) {
                    request.reportType = "1";
                } else {
                    request.reportType = "2";
                }
                // A click adds expandContent with the channel and position, and chooses type and
                // label from isAd. "1" gives type "2" with the action name as label; anything else
                // gives type "1" with label click_<channelId>, e.g. channel news gives click_news.
                if ("click".equals(actionName)) {
                    JSONObject objExContent = new JSONObject();
                    try {
                        objExContent.put("type", "information_flow");
                        objExContent.put("position", String.valueOf(position));
                        objExContent.put("name", channelId);
                        request.expandContent = objExContent.toString();
                    } catch (JSONException e) {
                        Lg.e(e);
                    }
                    if ("1".equals(itemData.isAd)) {
                        request.reportType = "2";
                        request.label = actionName;
                    } else {
                        request.reportType = "1";
                        request.label = "click_" + channelId;
                    }
                } else if ("1".equals(itemData.isAd)) {
                    reportAdExposure(itemData);
                    request.reportType = "2";
                    request.label = actionName;
                }

                // UC items carry recommendation fields; all other items carry touch coordinates, a
                // nonce and logExtra, which is sent as an empty string when missing.
                if ("UC".equals(itemData.conType)) {
                    request.recoid = itemData.recoid;
                    request.channelId = channelId;
                    request.itemType = itemData.itemType;
                    request.artiTags = itemData.artiTags;
                    request.artiCate = itemData.artiCate;
                    String imei = DeviceUtil.getImei(context);
                    // Falls back to the device id when the IMEI is empty.
                    request.imei = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(context) : imei;
                } else {
                    request.dx = String.valueOf(dx);
                    request.dy = String.valueOf(dy);
                    request.ux = String.valueOf(ux);
                    request.uy = String.valueOf(uy);
                    request.nonce = RSAUtils.nonce(8);

                    String imei = DeviceUtil.getImei(context);
                    request.pdid = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(context) : imei;

                    if (!TextUtils.isEmpty(itemData.logExtra)) {
                        request.logExtra = itemData.logExtra;
                    } else {
                        request.logExtra = "";
                    }
                }

                // Coordinates stay unset when no location is available; the report is still sent.
                Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                if (location == null) {
                    Lg.d("location is null");
                } else {
                    request.lat = location.getLatitude();
                    request.lng = location.getLongitude();
                }
                // The result arrives later through the callback above.
                request.exec();
            }
        });
    }

    /**
     * Emits the cached response for the category and completes, or completes without emitting when
     * there is no cache or reading fails.
     */
    public Observable<GlobalNewsListResponse> loadCachedNews(final String category) {
        return Observable.create(new Observable.OnSubscribe<GlobalNewsListResponse>() {
            @Override
            public void call(final Subscriber<? super GlobalNewsListResponse> subscriber) {
                try {
                    GlobalNewsListResponse response;
                    String newsFilePath = ILibStorageContract.Factory.getSingleInstance(context).getStorageUtils().getCacheDirectory(context).getAbsolutePath();
                    newsFilePath = newsFilePath + "/" + "newsCache" + "/" + category;
                    Lg.d("newsFilePath::" + newsFilePath);
                    response = readCachedNews(newsFilePath);
                    if (response != null && !subscriber.isUnsubscribed()) {
                        // Records that a cache for this category was found.
                        ServiceHelper.putPref(context, "cacheNews" + category, true);
                        Lg.d("fads req 本地缓存的头条新闻 response = " + response);
                        subscriber.onNext(response);
                    } else if (response == null && !subscriber.isUnsubscribed()) {
                        Lg.d("response is null");
                        ServiceHelper.putPref(context, "cacheNews" + category, false);
                        // null is emitted here and removed by the filter below, so subscribers
                        // never see it.
                        subscriber.onNext(response);
                    }
                } catch (Exception e) {
                    Lg.e("fads req 取本地头条缓存失败e: ", e);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            }
        }).filter(new Func1<GlobalNewsListResponse, Boolean>() {

            @Override
            public Boolean call(GlobalNewsListResponse obj) {
                return obj != null;
            }
        });
    }

    /**
     * Fetches url synchronously with the given User-Agent on the subscribing thread and emits the
     * body once.
     */
    public Observable<String> fetchUrlWithAgent(final String agent, final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Map<String, String> header = new HashMap<String, String>();
                header.put("User-Agent", agent);
                String body = OkHttpUtils.getSync(url, header, "");
                Lg.d("fads ck sd fads Imp 监控广告请求url: " + url);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(body);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Requests one page of news, then emits the response on success or errors with the status
     * throwable. A successful refresh is also written to the category cache. Coordinates are
     * optional, as in reportUserAction.
     */
    public Observable<GlobalNewsListResponse> loadNewsList(String hl_timestamp, final String pageNum, final String city, final String category, final String recoid, final Boolean isRefeshing) {
        return Observable.create(new Observable.OnSubscribe<GlobalNewsListResponse>() {
            @Override
            public void call(final Subscriber<? super GlobalNewsListResponse> subscriber) {
                GlobalNewsListRequest request = new GlobalNewsListRequest(new IRequestCallBack<GlobalNewsListResponse>() {
                    @Override
                    public void onResponse(final BaseStatus status, final GlobalNewsListResponse obj) {
                        handleResponse(status, obj);
                    }

                    public void handleResponse(BaseStatus status, GlobalNewsListResponse globalNewsListResponse) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(globalNewsListResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // isRefeshing picks rStatus here and also decides below whether the result is
                // cached; it must not be null, because it is unboxed.
                if (isRefeshing) {
                    request.rStatus = "refresh";
                } else {
                    request.rStatus = "loadmore";
                }
                Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                if (location == null) {
                    Lg.d("location is null");
                } else {
                    request.lat = location.getLatitude();
                    request.lng = location.getLongitude();
                }

                request.hlTimestamp = hl_timestamp;
                request.deviceType = "android";
                String imei = DeviceUtil.getImei(context);
                // The IMEI is used when present, otherwise the device id.
                request.udid = TextUtils.isEmpty(imei) ? DeviceUtil.getDeviceId(context) : imei;
                request.identifyType = "imei";
                request.vendor = android.os.Build.MANUFACTURER;
                request.model = android.os.Build.MODEL;
                request.os = "1";
                request.osVersion = android.os.Build.VERSION.RELEASE;
                request.network = NetworkCodes.toNetworkCode(DeviceUtil.getNetworkerStatus(context));
                // operator goes through toOperatorCode above, while imsi below uses
                // NetworkCodes.toOperatorCode on the same provider name.
                request.operator = toOperatorCode(AppUtil.getProvidersName(context));
                request.width = "" + AppUtil.getScreenWidth(context);
                request.height = "" + AppUtil.getScreenHeight(context);
                request.stimestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);

                request.pageNum = pageNum;
                // 外部参数
                request.category = category;
                request.city = city;
                request.recoid = recoid;

                request.adid = DeviceUtil.getDeviceId(context);
                request.mac = DeviceUtil.getMac(context);
                request.appPackage = Small.getContext().getPackageName();
                request.appName = "LinkMe";
                request.imsi = NetworkCodes.toOperatorCode(AppUtil.getProvidersName(context));
                request.openId = ILibBisAuthContract.Factory.getSingleInstance().getOpenId();
                // The signature covers udid, identifyType, pageNum, category, stimestamp and nonce
                // in that order, so those fields must be set before this line and left unchanged
                // after it.
                request.signature = ILibSecureContract.Factory.getSingleInstance().
                        getSignature(ILibSecureContract.SingleKeyType.PADC_HUZHONG, new String[]{request.udid, request.identifyType, request.pageNum, request.category, request.stimestamp, request.nonce});

                request.exec();
            }
        }).doOnNext(new Action1<GlobalNewsListResponse>() {
            @Override
            public void call(GlobalNewsListResponse response) {
                // Caches only when the response is OK, has a conList and came from a refresh;
                // load-more pages never overwrite the cache, so it holds the latest refreshed
                // page.
                if (response != null && response.isOK()) {
                    if (response.data != null && response.data.conList != null) {
                        if (isRefeshing) {
                            String newsFilePath = ILibStorageContract.Factory.getSingleInstance(context).getStorageUtils().getCacheDirectory(context).getAbsolutePath();
                            newsFilePath = newsFilePath + "/" + "newsCache" + "/" + category;
                            // Writes to the same path loadCachedNews reads, then marks the cache
                            // as present.
                            FileUtils.serialize(newsFilePath, response);
                            ServiceHelper.putPref(context, "cacheNews" + category, true);
                        }
                    }
                }
            }
        });
    }
}
