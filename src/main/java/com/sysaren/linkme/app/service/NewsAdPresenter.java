/*
 * Connects a news and ad list view to NewsRepository: it loads network or cached feed pages, turns
 * each response into a List<Object> of its items, and reports ad exposures and tracking URLs. Each
 * public load or report method subscribes on the io scheduler, delivers on the Android main thread
 * and returns the Subscription so the caller can cancel it. A page counts as usable only when its
 * first item has a non-empty adType; otherwise the view receives a failure callback. The user
 * agent read once in the constructor is shared by all tracking URL fetches.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.immutable.log.Lg;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewsAdPresenter {
    /**
     * This holds the application context, so the presenter keeps no reference to the context
     * passed in.
     */
    private Context context;
    private int pageIndex = 0;
    private NewsListView.NewsListCallback view;
    /**
     * The repository is built from the application context in the constructor, and all feed data
     * and reports go through it.
     */
    private NewsRepository repository;
    private String userAgent;

    public NewsAdPresenter(Context context,
                           NewsListView.NewsListCallback view) {
        this.context = context.getApplicationContext();
        this.view = view;
        repository = new NewsRepository(this.context);
        // This WebView is built only to read the default user agent string, which
        // reportMonitorUrls sends with every tracking URL, and is destroyed right after.
        WebView webView = new WebView(this.context);
        WebSettings webSeting = webView.getSettings();
        userAgent = webSeting.getUserAgentString();
        webView.destroy();

    }

    /**
     * Returns the converted cached page without schedulers; loadCachedNews adds io and main-thread
     * scheduling.
     */
    public Observable<List<Object>> fetchCachedNews(String typeID) {
        return repository.loadCachedNews(typeID)
                .map(new Func1<GlobalNewsListResponse, List<Object>>() {
                    @Override
                    public List<Object> call(GlobalNewsListResponse globalNewsListResponse) {

                        // Null means no usable page; the subscribers treat a null list and an
                        // empty one the same way.
                        List<Object> data = null;

                        if (globalNewsListResponse != null && globalNewsListResponse.data != null && globalNewsListResponse.data.conList != null) {
                            int count = globalNewsListResponse.data.conList.size();
                            if (count > 0) {
                                // Only the first item's adType decides. With three items and a
                                // first adType of "x", all three are copied. If the first adType
                                // is empty, the result is null even when later items have one.
                                if (!TextUtils.isEmpty(globalNewsListResponse.data.conList.get(0).adType)) {
                                    data = new ArrayList<>();
                                    for (int i = 0; i < count; i++ ) {
                                        data.add(globalNewsListResponse.data.conList.get(i));
                                    }
                                }
                            }
                        }
                        return data;
                    }
                });
    }

    /**
     * Delegates to the repository and only logs the outcome. When conListBean is null, nothing is
     * sent and null is returned, so callers must null-check before unsubscribing.
     */
    public Subscription reportExposure(final GlobalNewsListResponse.DataBean.ConListBean conListBean,
                                       final String channel,
                                       final int position,
                                       final String eventType,
                                       final float dx,
                                       final float dy,
                                       final float ux,
                                       final float uy

    ) {
        if (conListBean != null) {
            return repository.reportUserAction(conListBean,
                    channel,
                    position,
                    eventType,
                    dx,
                    dy,
                    ux,
                    uy)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CollectUserInfoResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are logged and swallowed; no view callback runs for exposure
                            // reports.
                            Lg.d("广告上报/曝光失败" + e);
                        }

                        @Override
                        public void onNext(CollectUserInfoResponse collectUserInfoResponse) {

                            handleReportResponse(collectUserInfoResponse);
                        }

                        private void handleReportResponse(CollectUserInfoResponse collectUserInfoResponse) {
                            // A null response, or one whose isOK is false, is logged as a failure
                            // like onError but with the event type.
                            if (collectUserInfoResponse != null && collectUserInfoResponse.isOK()) {
                                Lg.d("广告上报/曝光成功 eventType = " + eventType);
                            } else {
                                Lg.d("广告上报/曝光失败 eventType = " + eventType);
                            }
                        }
                    });
        }
        return null;
    }


    /**
     * forUpdate is passed unchanged to the repository and to each view callback.
     */
    public Subscription loadNewsList(final String hlTimestamp,
                                     final String pageNum,
                                     final String city,
                                     final String category,
                                     final String recoid,
                                     final boolean forUpdate) {
        return fetchNewsList(hlTimestamp, pageNum, city, category, recoid, forUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request calls showUpdataListFail, while a request that succeeds
                        // with no usable data calls showNewsListFail below.
                        view.showUpdataListFail(forUpdate);
                    }

                    @Override
                    public void onNext(List<Object> dataList) {
                        handleNewsList(dataList);
                    }

                    private void handleNewsList(List<Object> data) {
                        // fetchNewsList never yields an empty non-null list, but one would be
                        // handled here the same as null.
                        if (data != null && data.size() > 0) {
                            view.showNewsListOK(forUpdate, data);
                        } else {
                            view.showNewsListFail(forUpdate);
                        }
                    }
                });
    }

    /**
     * Applies the same first-item adType rule as fetchCachedNews to the network response, again
     * without schedulers.
     */
    public Observable<List<Object>> fetchNewsList(final String hlTimestamp, String pageNum, final String city, String category, String recoid, final boolean forUpdate) {
        return repository.loadNewsList(hlTimestamp, pageNum, city, category, recoid, forUpdate)
                .map(new Func1<GlobalNewsListResponse, List<Object>>() {
                    @Override
                    public List<Object> call(GlobalNewsListResponse globalNewsListResponse) {
                        List<Object> data = null;
                        if (globalNewsListResponse != null && globalNewsListResponse.data != null && globalNewsListResponse.data.conList != null) {
                            int count = globalNewsListResponse.data.conList.size();
                            if (count > 0) {
                                if (!TextUtils.isEmpty(globalNewsListResponse.data.conList.get(0).adType)) {
                                    data = new ArrayList<Object>();
                                    for (int i = 0; i < count; i++ ) {
                                        data.add(globalNewsListResponse.data.conList.get(i));
                                    }
                                }
                            }
                        }
                        return data;
                    }
                });
    }

    /**
     * A usable cached page goes to showCacheNewsListOk and an unusable one to
     * showCacheNewsListFail, but an error calls the network-path showNewsListFail.
     */
    public Subscription loadCachedNews(final String typeID, final boolean forUpdate) {
        return fetchCachedNews(typeID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Object>>() {
                    @Override
                    public void onCompleted() {
                        // This runs only when the cache load finishes without error, after onNext
                        // has handed the result to the view.
                        view.showNewsLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNewsListFail(forUpdate);
                    }

                    @Override
                    public void onNext(List<Object> dataList) {
                        handleCachedNews(dataList);
                    }

                    private void handleCachedNews(List<Object> data) {
                        if (data != null && data.size() > 0) {
                            view.showCacheNewsListOk(forUpdate, data);
                        } else {
                            view.showCacheNewsListFail(forUpdate);
                        }
                    }
                });
    }

    /**
     * Fetches every monitor URL (isMonitor true) or click URL (isMonitor false) of the given items
     * with the constructor's user agent. For example, items with monitorUrl ["a", " "] and
     * monitorUrl null yield one fetch, of "a". The returned Subscription covers all of these
     * fetches.
     */
    public Subscription reportMonitorUrls(List<GlobalNewsListResponse.DataBean.ConListBean> data, final boolean isMonitor) {
        return Observable.from(data).map(new Func1<GlobalNewsListResponse.DataBean.ConListBean, List<String>>() {
            @Override
            public List<String> call(GlobalNewsListResponse.DataBean.ConListBean conListBean) {
                if (isMonitor) {
                    if (conListBean != null && conListBean.monitorUrl != null && conListBean.monitorUrl.size() > 0) {
                        return conListBean.monitorUrl;
                    }
                } else {
                    if (conListBean != null && conListBean.clickUrl != null && conListBean.clickUrl.size() > 0) {
                        return conListBean.clickUrl;
                    }
                }
                // An empty list rather than null lets the following flatMap emit nothing for items
                // without URLs.
                return new ArrayList<>();
            }
        }).flatMap(new Func1<List<String>, Observable<String>>() {
            @Override
            public Observable<String> call(List<String> strings) {
                Lg.d("fads ck sd 转换成url: " + strings.size());
                return Observable.from(strings);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String monitorUrl) {
                // Trimming first drops URLs made only of spaces as well as empty ones.
                return !TextUtils.isEmpty(monitorUrl.trim());
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String monitorUrl) {
                // A failed fetch becomes an empty string, so one bad URL does not end the stream
                // and the remaining URLs are still requested.
                return repository.fetchUrlWithAgent(userAgent, monitorUrl).onErrorResumeNext(new Func1<Throwable, Observable<String>>() {
                    @Override
                    public Observable<String> call(Throwable throwable) {
                        return Observable.just("");
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Since each fetch recovers from its own error, this is reached only by
                        // errors raised before the fetch step.
                        Lg.e("fads ck sd 监控显示请求失败", e);
                    }

                    @Override
                    public void onNext(String response) {
                        handleMonitorResponse(response);
                    }

                    private void handleMonitorResponse(String response) {
                        // This line is logged for each URL, including ones whose fetch failed and
                        // was replaced by an empty string.
                        Lg.d("fads ck sd 监控显示请求成功");
                    }
                });

    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }
}
