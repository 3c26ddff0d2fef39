/*
 * Connects a news list view to NewsDataManager. Each load or report method subscribes on the io
 * scheduler, delivers on the Android main thread and returns the Subscription, so the caller can
 * cancel it. Cached and network responses are flattened into a List<Object> of feed items before
 * they reach the view callback, which then receives its success or failure call. Tracking URLs for
 * impressions or clicks are fetched with the user agent captured in the constructor.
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

public class NewsPresenter {

    private int pageIndex = 0;

    private Context appContext;

    /**
     * Receives every load result; its methods are called on the main thread because of observeOn.
     */
    private NewsListView.NewsListCallback view;

    private String userAgent;

    private NewsDataManager newsManager;

    /**
     * Keeps only the application context for the manager and the WebView. A WebView is created
     * only to read the default user agent, which monitor URL requests reuse, and is destroyed
     * right after. Construction must therefore run on the main thread, as WebView requires.
     */
    public NewsPresenter(Context context, NewsListView.NewsListCallback view) {
        this.appContext = context.getApplicationContext();
        this.view = view;
        newsManager = new NewsDataManager(appContext);

        WebView wv = new WebView(appContext);
        WebSettings webSettings = wv.getSettings();
        userAgent = webSettings.getUserAgentString();
        wv.destroy();
    }

    /**
     * Turns a cached response into a list of its items. A list is built only when conList is
     * non-empty and its first item has a non-empty adType; otherwise null is returned. For
     * example, 12 items whose first adType is "1" give a 12-element list, while the same items
     * with an empty first adType give null. A cache miss emits nothing at all, because
     * loadCachedNews filters it out.
     */
    public Observable<List<Object>> loadCachedNewsList(String categoryCode) {
        return newsManager.loadCachedNews(categoryCode)
                .map(new Func1<GlobalNewsListResponse, List<Object>>() {
                    @Override
                    public List<Object> call(GlobalNewsListResponse response) {
                        int convertNum = 0;
                        List<Object> conList = null;

                        if (response != null && response.data != null && response.data.conList != null &&
                                (convertNum = response.data.conList.size()) > 0 &&
                                !TextUtils.isEmpty(response.data.conList.get(0).adType)) {
                            conList = new ArrayList<Object>();
                            for (int i = 0; i < convertNum; i++) {
                                conList.add(response.data.conList.get(i));
                            }
                        }
                        return conList;
                    }
                });
    }

    /**
     * Sends a click or exposure report for one item off the main thread and logs the outcome. When
     * bean is null it does nothing and returns null, so callers must null-check the result before
     * unsubscribing. A reply counts as success only when it is non-null and isOK; request failures
     * arrive in onError and are only logged.
     */
    public Subscription  reportExposure(
            final GlobalNewsListResponse.DataBean.ConListBean bean,
            final String channel, final int postion, final String eventType,
            final float dx, final float dy, final float ux, final float uy) {
        if (bean != null) {
            return newsManager.requestCollectUserInfo(bean, channel, postion, eventType, dx, dy, ux, uy)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CollectUserInfoResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Lg.d("广告上报/曝光失败" + e);
                        }

                        @Override
                        public void onNext(CollectUserInfoResponse collectUserInfoResponse) {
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
     * Fetches a page and hands the items to the view. A non-empty list goes to showNewsListOK, a
     * null or empty one goes to showNewsListFail, and a failed request goes to showUpdataListFail.
     * Each call passes isFirst so the view can tell a refresh from a load-more.
     */
    public Subscription loadNewsList(String hlTimestamp, final String pageNum, String city, String category,
                                                     String recoid, final boolean isFirst) {
        return requestNewsList(hlTimestamp, pageNum, city, category, recoid, isFirst)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        //视图调用
                        view.showUpdataListFail(isFirst);
                    }

                    @Override
                    public void onNext(List<Object> adapterItems) {
                        if (adapterItems != null && adapterItems.size() > 0) {
                            view.showNewsListOK(isFirst, adapterItems);
                        } else {
                            view.showNewsListFail(isFirst);
                        }
                    }
                });
    }

    /**
     * Shows cached items first. A hit whose items pass the adType check calls showCacheNewsListOk,
     * and a hit that fails the check calls showCacheNewsListFail. A miss calls neither, because no
     * item is emitted. showNewsLoading runs on every normal completion, after any onNext.
     */
    public Subscription loadCachedNews(String code, final boolean first) {
        return loadCachedNewsList(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Object>>() {
                    @Override
                    public void onCompleted() {
                        view.showNewsLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        //视图调用
                        view.showNewsListFail(first);
                    }

                    @Override
                    public void onNext(List<Object> adapterItems) {
                        if (adapterItems != null && adapterItems.size() > 0) {
                            view.showCacheNewsListOk(first, adapterItems);
                        } else {
                            view.showCacheNewsListFail(first);
                        }
                    }
                });
    }

    /**
     * For each item, takes monitorUrl when isMonitor is true and clickUrl otherwise, flattens all
     * the lists into single URLs, drops blank ones and fetches each one. For example, two items
     * with 2 and 0 monitor URLs produce two fetches. Results are only logged.
     */
    public Subscription reportMonitorUrls(final List<GlobalNewsListResponse.DataBean.ConListBean> datas, final boolean isMonitor) {
        return Observable.from(datas)
                .map(new Func1<GlobalNewsListResponse.DataBean.ConListBean, List<String>>() {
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
                        // A null item, or one whose chosen list is null or empty, contributes an
                        // empty list, which the next flatMap turns into no URLs.
                        return new ArrayList<>();
                    }
                })
                .flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> strings) {
                        Lg.d("fads ck sd 转换成url: " + strings.size());
                        return Observable.from(strings);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String url) {
                        return !TextUtils.isEmpty(url.trim());
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String url) {
                        // The error handler is attached to each URL's fetch inside flatMap, so a
                        // failed fetch becomes an empty string and the remaining URLs are still
                        // requested. An error on the outer stream would end all the fetches that
                        // follow.
                        return newsManager.fetchMonitorUrl(userAgent, url)
                                .onErrorResumeNext(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return Observable.just("");
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("fads ck sd 监控显示请求失败", e);
                    }

                    @Override
                    public void onNext(String s) {
                        Lg.d("fads ck sd 监控显示请求成功");
                    }
                });
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    /**
     * Network counterpart of loadCachedNewsList: the same first-item adType rule decides between a
     * full list of items and null. Errors from fetchNewsList pass through to the subscriber, and
     * the first-page caching in fetchNewsList runs before this mapping.
     */
    public Observable<List<Object>> requestNewsList(
            String hlTimestamp, String pageNum, String city, String category, String recoid, boolean isFirst) {
        return newsManager.fetchNewsList(hlTimestamp, pageNum, city, category, recoid, isFirst)
                .map(new Func1<GlobalNewsListResponse, List<Object>>() {
                    @Override
                    public List<Object> call(GlobalNewsListResponse rpsWrapper) {
                        List<Object> adapterItems = null;
                        int size = 0;
                        if (rpsWrapper != null && rpsWrapper.data != null && rpsWrapper.data.conList != null &&
                                (size = rpsWrapper.data.conList.size()) > 0 &&
                                !TextUtils.isEmpty(rpsWrapper.data.conList.get(0).adType)) {
                            adapterItems = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                adapterItems.add(rpsWrapper.data.conList.get(i));
                            }
                        }
                        return adapterItems;
                    }
                });
    }

}
