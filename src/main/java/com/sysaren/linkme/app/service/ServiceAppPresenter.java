/*
 * Drives a services screen: it loads featured services and a "commonly used apps" strip, runs the
 * APK download-and-install flow for listed apps, and sends click and monitor-URL reports. Network
 * and cache work runs through RxJava on the io scheduler, and every result is handed to the
 * ServiceContract.View2 on the Android main thread. Download progress reaches
 * onDownloadStatusChanged through TransCallback instances, which move each AppInfo's numeric state
 * through the values that handleAppClick dispatches on. The commonly used strip merges recent
 * tasks from ActivityManager with a cached, then fetched, server list. Its unfiltered result is
 * kept so package install and remove events can rebuild the visible list.
 */
package com.sysaren.linkme.app.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sysaren.linkme.app.service.apkdownload.ApkDownloadManager;
import com.sysaren.linkme.app.service.apkdownload.AppInfoCache;
import com.sysaren.linkme.app.service.apkdownload.LibGateway;
import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.resp.VpnFreqUseAppResponse;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.BaseUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.storage.entity.CacheKey;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.trans.TransCallback;
import com.sysaren.linkme.lib.trans.entity.TransNode;
import com.sysaren.linkme.lib.widget.RoundedImageView;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jaltador.small.Small;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ServiceAppPresenter {

    /**
     * Minimum number of usable apps before the commonly used strip is shown when limited; the
     * strip then shows at most this plus one, i.e. 4 entries.
     */
    private static final int MAX_COMMONLY_APP_NUM = 3;
    /**
     * 更新进度 t 时间间隔
     */
    private static final long T_UPDATE_PROGRESS = 800;
    /**
     * How many recent tasks collectRecentApps keeps; refreshCommonlyApps goes to the server list
     * when fewer than 4 of them survive filtering.
     */
    private static final int RECENT_APP_TASK_SIZE = 5;

    /**
     * Filled by collectRecentApps with maps holding "appName", "tag" (the launch Intent) and
     * "pkgName"; mergeRecentApps turns them into AppInfo entries.
     */
    private List<HashMap<String, Object>> mRecentApps = new ArrayList<>();

    private ServiceDataRepository repository;
    private Context context;
    // the caller's activity: the download dialogs need its window
    private Context activityContext;
    // 获取到的app列表信息
    private ArrayList<ServiceAppInfoResponse.AppInfo> appList = new ArrayList<>();
    // 未安装app
    private ArrayList<ServiceAppInfoResponse.AppInfo> uninstalledApps = new ArrayList<>();
    // 已安装的app
    private ArrayList<ServiceAppInfoResponse.AppInfo> installedApps = new ArrayList<>();
    // 上次更新进度时间
    private long lastProgressTime;
    /**
     * Receives every UI update; all calls into it in this class are made on the main thread.
     */
    private ServiceContract.View2 view;
    /**
     * Shared by the mobile-network confirmation and the corrupt-APK prompt, so opening either one
     * first dismisses whichever is showing.
     */
    private SpecialDialog dialog;

    // 实例化gson解析对象
    private Gson gson;

    /**
     * Full merged list (recent apps plus server apps) before installed-package filtering, kept so
     * install or uninstall events can re-filter from the complete set.
     */
    private List<VpnFreqUseAppResponse.AppInfo> commonlyApps = new ArrayList<>();
    /**
     * Scratch copy of commonlyApps, because getCommonlyAppList removes entries from the list it is
     * given.
     */
    private List<VpnFreqUseAppResponse.AppInfo> displayedCommonlyApps = new ArrayList<>();
    /**
     * The WebView's default user agent, sent with each monitor URL request in reportMonitorUrls.
     */
    private String userAgent;

    public ServiceAppPresenter(Context context, ServiceContract.View2 view) {
        // The application context is used for long-lived work such as toasts, storage and the
        // repository, so the presenter does not depend on the activity's lifetime.
        this.context = context.getApplicationContext();
        this.activityContext = context;
        this.view = view;
        this.repository = new ServiceDataRepository(this.context);

        // A throwaway WebView is built only to read its default user agent string; creating a
        // WebView has to happen on the main thread, so the constructor must run there.
        WebView webView = new WebView(this.context);
        userAgent = webView.getSettings().getUserAgentString();
    }

    /**
     * Filters the given list in place: it drops entries whose package is not installed (AppUtil
     * lookup returns null) and the host app's own package, then removes duplicates by equals while
     * keeping first-occurrence order. With 3 or more left, it returns a new list of the first
     * min(size, 4). For example, 6 entries give 4, and 3 give 3. With fewer than 3 it returns null
     * when limitNum is true, otherwise the filtered list itself.
     */
    private List<VpnFreqUseAppResponse.AppInfo> getCommonlyAppList(List<VpnFreqUseAppResponse.AppInfo> response, boolean limitNum) {
        if (response == null) return null;

        String myPackageName = Small.getContext().getPackageName();
        Iterator<VpnFreqUseAppResponse.AppInfo> iter = response.iterator();
        while (iter.hasNext()) {
            VpnFreqUseAppResponse.AppInfo info = iter.next();
            if (AppUtil.getAppInfoByPackageName(context, info.pkgName) == null || TextUtils.equals(info.pkgName, myPackageName)) {
                iter.remove();
            }
        }

        // 去除重复的数据
        LinkedHashSet<VpnFreqUseAppResponse.AppInfo> appInfoSet = new LinkedHashSet<>(response);
        response.clear();
        response.addAll(appInfoSet);

        Lg.i("commonly app info List.size=" + response.size());
        // The threshold uses MAX_COMMONLY_APP_NUM, but the cap uses MAX_COMMONLY_APP_NUM + 1, so a
        // list of exactly 3 is returned whole and anything longer is cut to 4.
        if (response.size() >= MAX_COMMONLY_APP_NUM) {
            List<VpnFreqUseAppResponse.AppInfo> list = new ArrayList<>();
            int max = response.size() > (MAX_COMMONLY_APP_NUM + 1) ?
                    (MAX_COMMONLY_APP_NUM + 1) : response.size();
            for (int i = 0; i < max; i++) {
                list.add(response.get(i));
            }
            return list;
        } else {
            return limitNum ? null : response;
        }
    }

    /**
     * Wraps the download in a callback that forwards each node change to the main thread with this
     * item's position fixed at start time. resumeDownloadCallbacks, by contrast, looks the
     * position up on each delivery.
     */
    private void startDownload(final int position, final ServiceAppInfoResponse.AppInfo info) {
        final TransCallback callback = new TransCallback() {
            @Override
            public void onTrans(final TransNode node) {
                // the node lives on: its status is read now, not when the main thread gets to it
                final TransNode.TransStatus status = node.getTransStatus();
                Observable.just(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                onDownloadStatusChanged(node, status, info, position);
                            }
                        });
            }
        };
        // The network check may defer the actual start until the user confirms in a dialog, so no
        // state is changed here.
        checkNetAndDownload(position, info, callback);
    }

    /**
     * On Wi-Fi the download starts at once. On any other network a confirmation dialog is shown
     * first, and its message differs depending on whether LibGateway reports the VPN as on.
     */
    private void checkNetAndDownload(final int position, final ServiceAppInfoResponse.AppInfo info, final TransCallback callback) {
        Lg.i("*****Download***** checkNetAndDownloadApp ");
        if (DeviceUtil.isWiFiNetWork(context)) {
            startAppDownload(info, callback, position);
        } else {
            ActionRecorder.recordAction(DataRecordType.Actions.SHOW_DIALOG_MOBILE_NET_DOWNLOAD_APP);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new SpecialDialog(activityContext);
            dialog.setTitle(R.string.service_dialog_download_title);
            dialog.setCloseButtonInvisible();
            dialog.setPadding(0, 0, 0, 0);
            dialog.setMessage(LibGateway.isVpnOn() ? R.string.service_use_flownet_tips : R.string.service_use_mobilenet_tips);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(context.getResources().getString(R.string.cancel));
            dialog.setPositiveButton(context.getResources().getString(R.string.service_continue_download));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startAppDownload(info, callback, position);
                        ActionRecorder.recordAction(DataRecordType.Actions.CLICK_DIALOG_MOBILE_NET_DOWNLOAD_APP_OK);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE || which == 0) {
                        ApkDownloadManager.pauseDownload(info.getKey());
                    }
                    // dont dismiss dialog
                }
            });
            dialog.show();
        }
    }

    /**
     * Rebuilds recent with up to maxSize entries from the system's recent-task list, skipping the
     * home launcher, tasks whose intent does not resolve, entries with an empty label or no icon,
     * and the host package. Any previous contents of recent are removed first.
     */
    public static void collectRecentApps(Context context, List<HashMap<String, Object>> recent, int maxSize) {
        String myPackgeName = Small.getContext().getPackageName();
        recent.removeAll(recent);
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // One task more than needed is requested, because the home launcher commonly appears in
        // the list and is skipped below.
        List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(
                maxSize + 1,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).
                addCategory(Intent.CATEGORY_HOME);
        ActivityInfo launcherInfo = launcherIntent.resolveActivityInfo(pm, 0);

        int numTasks = tasks.size();
        for (int i = 0; i < numTasks && i < maxSize; i++) {
            HashMap<String, Object> map = new HashMap<>();
            ActivityManager.RecentTaskInfo recentInfo = tasks.get(i);
            Intent intent = new Intent(recentInfo.baseIntent);
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }
            if (launcherInfo != null) {
                ComponentName componentName = intent.getComponent();
                if (launcherInfo.packageName.equals(componentName.getPackageName()) && launcherInfo.name.equals(componentName.getClassName())) {
                    // Skipping the launcher raises maxSize so another task can take its slot. With
                    // maxSize 5 and 6 tasks fetched, a launcher entry lets index 5 still be used.
                    // numTasks still bounds the loop.
                    maxSize++;
                    continue;
                }
            }
            // Clears RESET_TASK_IF_NEEDED and adds NEW_TASK so the stored Intent can be started
            // later from a non-activity context.
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);
            final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                final ActivityInfo info = resolveInfo.activityInfo;
                final String appName = info.loadLabel(pm).toString();
                final Drawable icon = info.loadIcon(pm);
                String pkgName = info.packageName;
                if (!TextUtils.isEmpty(appName) && icon != null && !TextUtils.equals(myPackgeName, pkgName)) {
                    map.put("appName", appName);
                    map.put("tag", intent);
                    map.put("pkgName", pkgName);
                    recent.add(map);
                }
            }
        }
    }

    /**
     * 下载状态改变时，相应的更新界面
     */
    private void onDownloadStatusChanged(TransNode node, TransNode.TransStatus status, final ServiceAppInfoResponse.AppInfo info, final int position) {
        // Runs on the main thread and maps each download status onto info.state and progress, then
        // refreshes the item: Waiting sets 7, Running sets 6, Paused or Pending set 3, and
        // Canceled sets 2. Succeed sets 8, or 1 if the file check fails, and Failed sets 2 or 4.
        if (node != null) {
            switch (status) {
                case Waiting:
                    Lg.i("应用准备下载回调");
                    info.progress = 0;
                    info.state = 7;
                    view.updateItem(info, position);
                    break;
                case Running:
                    // A known total size that differs from the stored fileSize is recorded through
                    // LibGateway.putFlowValue under the file name, before fileSize is overwritten
                    // below.
                    long size = node.getTotalSize();
                    if (size > 0 && info.fileSize != size) {
                        LibGateway.putFlowValue(context, info.getFileName(), size);
                    }
                    info.fileSize = node.getTotalSize();
                    // Progress is computed in float to avoid integer overflow and truncation. For
                    // example, 3,000,000 of 12,000,000 bytes gives 25. An unknown total (0 or
                    // less) gives 0.
                    info.progress = size > 0 ? (int) (100.0f * node.getCompleteSize() / node.getTotalSize()) : 0;
                    // The full item refresh happens only on the first Running callback; after that
                    // only the throttled progress update runs.
                    if (6 != info.state) {
                        info.state = 6;
                        view.updateItem(info, position);
                    }
                    // The throttle timestamp is one field for the whole presenter, so concurrent
                    // downloads share the same 800 ms window.
                    if (shouldUpdateProgress()) {
                        view.updateItemProgress(info, position);
                    }
                    break;
                case Paused:
                case Pending:
                    info.state = 3;
                    view.updateItem(info, position);
                    Lg.i("应用下载任务Paused/Pending");
                    break;
                case Canceled:
                    ApkDownloadManager.removeDownload(info.getKey());
                    info.state = 2;
                    view.updateItem(info, position);
                    Lg.i("应用下载任务Canceled");
                    break;
                case Succeed:

                    boolean isAppCorrect = true;
                    // The finished task is dropped from the manager's tracking before the file is
                    // checked.
                    ApkDownloadManager.forgetDownload(info.getKey());
                    final File apk = new File(ApkDownloadManager.apkDirectory + info.getFileName());
                    if (apk.exists()) {
                        // A file size that differs from the reported total deletes the APK and
                        // resets the item to state 1, so the next click downloads again. A
                        // fileSize of 0 skips this check.
                        if (info.fileSize > 0 && apk.length() != info.fileSize) {
                            apk.delete();
                            info.state = 1;
                            info.progress = 0;
                            Lg.i("apk下载成功，大小不一致");
                            isAppCorrect = false;
                        } else {
                            info.state = 8;
                            info.progress = 100;
                            // Installation is launched 200 ms later on the main thread. State 8 is
                            // set again there because the item may have been changed in between.
                            Observable.just(null)
                                    .delay(200, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            ApkDownloadManager.installApk(context, info.getFileName());
                                            if (8 != info.state) {
                                                info.state = 8;
                                                view.updateItem(info, position);
                                            }
                                        }
                                    });
                            view.reportData(TransNode.TransStatus.Succeed, info);
                            Lg.i("apk下载成功，开始安装");
                        }
                    } else {
                        info.state = 1;
                        isAppCorrect = false;
                    }

                    // Every Succeed path refreshes the item here, before the error dialog (if any)
                    // is shown.
                    view.updateItem(info, position);

                    if (!isAppCorrect) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = new SpecialDialog(activityContext);
                        dialog.setNoTitle();
                        dialog.setCloseButtonInvisible();
                        dialog.setMessage(context.getResources().getString(R.string.service_apk_err));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setNegativeButton(context.getResources().getString(R.string.cancel));
                        dialog.setPositiveButton(context.getResources().getString(R.string.service_download_again));
                        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Retrying goes through handleAppClick; the item was set to
                                    // state 1 above, so this starts a fresh download.
                                    handleAppClick(info, position);
                                }
                                // dont dismiss dialog
                            }
                        });
                        dialog.show();
                    }
                    break;
                case Failed:
                    Lg.i("应用下载任务Failed");
                    // A leftover ".tmp" partial file selects state 2 with its progress kept.
                    // Without one, progress resets to 0 and the state becomes 4.
                    final File f = new File(ApkDownloadManager.apkDirectory + info.getFileName() + ".tmp");
                    if (f.exists()) {
                        info.state = 2;
                        view.updateItem(info, position);
                    } else {
                        info.progress = 0;
                        info.state = 4;
                        view.updateItem(info, position);
                    }
                    if (!UiUtil.isFastDoubleClick()) {
                        ToastUtil.toast(context,
                                context.getString(R.string.service_download_fail));
                    }
                    view.reportData(TransNode.TransStatus.Failed, info);
                    break;
            }
        }
    }

    /**
     * Prepends each recent app to response as a type 1 entry. Each insert goes at index 0, so the
     * recent order is reversed: recent [A, B] with response [X] becomes [B, A, X]. The merged list
     * is stored unfiltered in commonlyApps, and the limited, filtered view goes to the UI, which
     * may receive null when fewer than 3 apps qualify.
     */
    private void mergeRecentApps(List<VpnFreqUseAppResponse.AppInfo> response) {
        if (response != null) {
            for (HashMap<String, Object> info : mRecentApps) {
                VpnFreqUseAppResponse.AppInfo element = new VpnFreqUseAppResponse.AppInfo();
                element.appName = String.valueOf(info.get("appName"));
                element.pkgName = String.valueOf(info.get("pkgName"));
                element.type = 1;
                response.add(0, element);
            }
            commonlyApps.clear();
            commonlyApps.addAll(response);
            view.updateCommonlyAppInfo(getCommonlyAppList(response, true));
        }
    }

    /**
     * 加载精选服务列表
     */
    private Observable<List<SelectedServiceResponse.DataBean.ListBean>> loadSelectedServices() {
        // Maps the response to a new list of featured services, or to null when it is not OK or
        // has no apps; subscribeSelectedServices treats null as a failure.
        return repository.fetchSelectedServices().map(new Func1<SelectedServiceResponse, List<SelectedServiceResponse.DataBean.ListBean>>() {
            @Override
            public List<SelectedServiceResponse.DataBean.ListBean> call(SelectedServiceResponse response) {
                List<SelectedServiceResponse.DataBean.ListBean> result = null;

                if (response.isOK()
                        && response != null
                        && response.data != null
                        && response.data.appList != null
                        && response.data.appList.size() > 0) {

                    Lg.d("精选服务的size:" + response.data.appList.size());

                    result = new ArrayList<>();
                    result.addAll(response.data.appList);
                }
                return result;
            }
        });
    }

    /**
     * 是否应该更新进度
     */
    private boolean shouldUpdateProgress() {
        // Returns true at most once per 800 ms. lastProgressTime starts at 0, so the first call
        // passes. A call 500 ms later fails, and one 900 ms after the last pass succeeds again.
        long timeNow = System.currentTimeMillis();
        boolean update = timeNow - lastProgressTime > T_UPDATE_PROGRESS;
        if (update) {
            lastProgressTime = timeNow;
        }
        return update;
    }

    /**
     * Returns null when nothing is cached or the cached JSON cannot be parsed; the parse error is
     * only logged.
     */
    public VpnFreqUseAppResponse readCommonlyAppCache() {
        VpnFreqUseAppResponse result = null;
        String cacheStr = LibGateway.getStorageContract(context).getFixCache().getStringFromMemoryDisk(CacheKey.ServiceCommonlyAppInfo);
        if (!TextUtils.isEmpty(cacheStr)) {
            Gson gson = new Gson();
            try {
                result = gson.fromJson(cacheStr, VpnFreqUseAppResponse.class);
            } catch (JsonSyntaxException e) {
                Lg.w(e);
            }
        }
        return result;
    }

    private Observable<VpnFreqUseAppResponse> createCachedCommonlyAppObservable() {
        // Emits exactly one value and completes: the cached response, or null when there is none
        // or reading it threw. loadCommonlyApps therefore always sees one cache emission before
        // the network result.
        return Observable.create(new Observable.OnSubscribe<VpnFreqUseAppResponse>() {
            @Override
            public void call(Subscriber<? super VpnFreqUseAppResponse> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    VpnFreqUseAppResponse localList = null;
                    try {
                        localList = readCommonlyAppCache();
                    } catch (Exception e) {
                        Lg.e("Exception", e);
                    }
                    if (localList == null) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onNext(localList);
                    }
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 订阅精选服务数据
     */
    public Subscription subscribeSelectedServices() {
        // The fetch runs on the io scheduler; any non-empty list shows the list, while null or
        // empty shows the fail state, and an error shows the separate error state.
        return loadSelectedServices().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SelectedServiceResponse.DataBean.ListBean>>() {

                    @Override
                    public void onNext(List<SelectedServiceResponse.DataBean.ListBean> list) {
                        if (list != null && list.size() > 0) {
                            view.showSelectedListOk(list);
                        } else {
                            view.showSelectedListFail();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Lg.d("onCompleted loadSelectedService");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showSelectedListError();
                    }
                });
    }

    /**
     * 上报新闻点击行为
     */
    public Subscription reportNewsAction(String conType, String aid, final String action, String pid, String scene, int position) {
        // Fire-and-forget report of a news action; results are only logged, and the view is never
        // told.
        return repository.collectUserInfo(conType, action, aid, pid, scene, position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectUserInfoResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.d("fads ck 点击头条新闻请求失败onError = " + e);
                    }

                    @Override
                    public void onNext(CollectUserInfoResponse collectUserInfoResponse) {
                        if (collectUserInfoResponse != null && collectUserInfoResponse.isOK()) {
                            Lg.d("fads ck 点击新闻请求成功 action = " + action);
                        } else {
                            Lg.d("fads ck 点击新闻请求失败 action = " + action);
                        }
                    }
                });
    }

    public Subscription reportMonitorUrls(List<List<String>> urlList) {
        // Flattens the nested URL lists, drops blank entries after trimming, and requests each URL
        // with the WebView user agent.
        return Observable.from(urlList)
                .flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> strings) {
                        Lg.d("fads ck sd 转换成url: " + strings.size());
                        return Observable.from(strings);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s.trim());
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return repository.requestMonitorUrl(userAgent, s)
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

    /**
     * Dispatches on info.state. State 0 only toasts, and 1 to 4 start a download when the network
     * is up. 6 and 7 stop it and set state 3, 8 and 5 install the APK, and 9 launches the app. An
     * exception while starting puts the item back to state 1, and one while installing re-reads
     * the state from ApkDownloadManager.
     */
    public void handleAppClick(ServiceAppInfoResponse.AppInfo appInfo, int position) {
        ServiceAppInfoResponse.AppInfo info = appInfo;
        switch (info.state) {
            case 0:
                ToastUtil.toast(context, context.getResources().getString(R.string.service_no_install_tips));
                break;

            case 1://去下载
            case 2://去下载
            case 3:
            case 4:

                if (BaseUtil.isNetAvailable(context)) {
                    try {
                        startDownload(position, info);
                        Lg.i("应用支持下载,不在任务集合中，新建下载任务");
                    } catch (Exception e) {
                        info.state = 1;
                        view.updateItem(info, position);
                        Lg.i("启动下载任务失败");
                        Lg.w(e);
                    }
                } else {
                    ToastUtil.toast(context, "网络异常，请检查网络后重试");
                }
                break;

            case 6://暂停
            case 7://暂停
                // The state is switched to 3 and shown before stopDownload is called, so the item
                // updates even before the manager reports back.
                info.state = 3;
                view.updateItem(info, position);
                ApkDownloadManager.stopDownload(info.getKey());
                break;

            case 8://已下载完成，安装
            case 5:
                try {
                    ApkDownloadManager.installApk(context, info.getFileName());
                } catch (Exception e) {
                    info.state = ApkDownloadManager.getAppStatus(context, info);
                    view.updateItem(info, position);
                    Lg.w(e);
                }
                break;

            case 9:
                ApkDownloadManager.launchApp(context, info.pkgName);
                break;

            default:
                Lg.i("其他情况");
                break;
        }
    }

    /**
     * 开始下载
     */
    public void startAppDownload(ServiceAppInfoResponse.AppInfo info, TransCallback callback, int position) {
        // A false return from startDownload is answered with the max-task toast, formatted with
        // "5"; the item's state is left unchanged in that case.
        if (ApkDownloadManager.startDownload(info.apkUrl, info.getFileName(), info.getKey(), callback)) {
            info.state = 7;
            view.updateItem(info, position);

        } else {
            String msg = context.getString(R.string.service_max_task_tips, "5");
            ToastUtil.toast(context, msg);
        }
    }

    /**
     * Stores the response as JSON under the commonly used apps cache key; a null argument is
     * ignored.
     */
    public void saveCommonlyAppCache(VpnFreqUseAppResponse data) {
        if (data != null) {
            Gson gson = new Gson();
            String str = gson.toJson(data, VpnFreqUseAppResponse.class);
            LibGateway.getStorageContract(context).getFixCache().putStringToMemoryDisk(CacheKey.ServiceCommonlyAppInfo, str);
        }
    }

    /**
     * Re-filters from the full commonlyApps through a fresh copy, with limitNum false, so the
     * strip still updates when fewer than 3 apps remain installed.
     */
    public void onPackageAdded(String pkgName) {
        AppInfoCache.getInstance().onAppInstalled(pkgName, context);
        displayedCommonlyApps.clear();
        displayedCommonlyApps.addAll(commonlyApps);
        view.updateCommonlyAppInfo(getCommonlyAppList(displayedCommonlyApps, false));
    }

    public void loadAppIcon(String url, final RoundedImageView imageView) {
        if (!StringUtil.isEmpty(url)) {
            // Volley's listener can run with no bitmap yet, which the null check skips. The tag
            // comparison applies the bitmap only if the view still shows this URL, so a reused
            // view does not get another item's icon.
            LibGateway.getStorageContract(context)
                    .getImageCacheManager()
                    .getImage(url, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }

                        @Override
                        public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean b) {
                            if (imageContainer.getRequestUrl().equals(imageView.getTag())) {
                                final Bitmap bitmap = imageContainer.getBitmap();
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
        }
    }

    public void setAppList(ArrayList<ServiceAppInfoResponse.AppInfo> apps) {
        this.appList = apps;
    }

    public SelectedServiceResponse.DataBean getCachedSelectedService() {
        // Reads the JSON stored under "srv_selected_cache". The Gson instance is built lazily
        // once, with HTML escaping disabled. Any parse exception is swallowed, and null is
        // returned when nothing is cached or parsing fails.
        String serviceCache = LibGateway.getString(context, "srv_selected_cache", "");
        SelectedServiceResponse.DataBean data = null;
        try {
            if (gson == null) {
                gson = new GsonBuilder().disableHtmlEscaping().create();
            }
            if (serviceCache != null && !TextUtils.isEmpty(serviceCache)) {
                data = gson.fromJson(serviceCache, new TypeToken<SelectedServiceResponse.DataBean>() {
                }.getType());
            }
        } catch (Exception e) {
        }
        Lg.d("getServiceList data return --> " + data);
        return data;
    }

    public void onPackageRemoved(String pkgName) {
        AppInfoCache.getInstance().onAppUninstalled(pkgName, context);
        displayedCommonlyApps.clear();
        displayedCommonlyApps.addAll(commonlyApps);
        view.updateCommonlyAppInfo(getCommonlyAppList(displayedCommonlyApps, false));
    }

    /**
     * Only the first call that finds installedApps empty takes effect and notifies the view.
     * Passing an empty list leaves the field empty, so a later call is still accepted.
     */
    public void setInstalledApps(ArrayList<ServiceAppInfoResponse.AppInfo> apps) {
        if (this.installedApps.size() == 0) {
            this.installedApps = apps;
            view.onInstallChange(installedApps);
        }
    }

    /**
     * Gathers up to 5 recent apps. With 4 or more, it shows them alone, merged into an empty list,
     * and returns null. With fewer, it loads the cached and then the server list and returns that
     * subscription, so callers must allow for null.
     */
    public Subscription refreshCommonlyApps() {
        final List<VpnFreqUseAppResponse.AppInfo> result = new ArrayList<>();
        Subscription sub = null;
        collectRecentApps(context, mRecentApps, RECENT_APP_TASK_SIZE);
        Lg.i("get recent task info list size: " + mRecentApps.size());
        // 最近点击的app不够，则请求接口
        if (mRecentApps.size() < 4) {
            sub = loadCommonlyApps();
        } else {
            mergeRecentApps(result);
        }
        return sub;
    }

    /**
     * 检查未安装app的下载状态，在主线程更新界面
     */
    public Subscription checkUninstalledApps(final ArrayList<ServiceAppInfoResponse.AppInfo> apps) {
        if (apps != null) {
            // On the io scheduler it replaces uninstalledApps and refreshes the state of each app
            // with a tracked download. On the main thread it then hands the list to the view and
            // re-attaches download callbacks. The subscription is not handed back: null is
            // returned in both branches.
            return Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    if (!subscriber.isUnsubscribed()) {
                        uninstalledApps = apps;
                        for (ServiceAppInfoResponse.AppInfo info : uninstalledApps) {
                            if (ApkDownloadManager.isTracked(info.getKey())) {
                                info.state = ApkDownloadManager.getAppStatus(context, info);
                            }
                        }
                        subscriber.onNext(uninstalledApps);
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                            Lg.i("mUninstallAppInfos:" + uninstalledApps.size());
                            view.onUninstallChange(uninstalledApps);
                            resumeDownloadCallbacks();
                        }
                    });
        } else {
            Lg.i("test");
        }
        return null;
    }

    public Subscription subscribeAppChanges() {
        return AppInfoCache.getInstance().loadAppInfos(context);
    }

    /**
     * Attaches a new callback to each tracked download among uninstalledApps. The item's position
     * is looked up by package name at each delivery, and the update is skipped when the view
     * returns -1.
     */
    public void resumeDownloadCallbacks() {
        for (int i = 0; i < uninstalledApps.size(); ++i) {
            final ServiceAppInfoResponse.AppInfo info = uninstalledApps.get(i);
            if (ApkDownloadManager.isTracked(info.getKey())) {
                ApkDownloadManager.setDownloadCallback(info.getKey(), new TransCallback() {
                    @Override
                    public void onTrans(final TransNode node) {
                        final TransNode.TransStatus status = node.getTransStatus();
                        Observable.just(null)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        int position = view.getPosition(info.pkgName);
                                        if (position != -1) {
                                            onDownloadStatusChanged(node, status, info, position);
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * 加载常用服务列表
     */
    public Subscription loadCommonlyApps() {
        // startWith makes the cached response (or null) arrive before the network one, and both go
        // through onNext. A non-null response with a list is saved back to the cache and merged
        // with recent apps. Errors are ignored, which leaves the cache result in place.
        return repository.fetchVpnFreqUseApps()
                .startWith(createCachedCommonlyAppObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VpnFreqUseAppResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(VpnFreqUseAppResponse response) {
                        if (response != null) {
                            Lg.i("commonly app info List=" + (response.appList == null ? "0" : response.appList.size()));
                            if (response.appList != null) {
                                saveCommonlyAppCache(response);
                                mergeRecentApps(response.appList);
                            }
                        } else {
                            Lg.d("commonly app info data == null");
                            // With no cache data, recent apps are shown alone only if at least 3
                            // were collected.
                            if (mRecentApps.size() >= MAX_COMMONLY_APP_NUM) {
                                List<VpnFreqUseAppResponse.AppInfo> result = new ArrayList<>();
                                mergeRecentApps(result);
                            }
                        }
                    }
                });
    }
}
