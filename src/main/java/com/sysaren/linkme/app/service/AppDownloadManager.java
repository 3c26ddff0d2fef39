/*
 * Runs the download, install and launch flow for items in an app list and pushes each item's new
 * state and progress to the AppStatusListener by list position. handleAppAction picks an action
 * from the item's numeric state. For downloads, checkNetAndDownloadApp either starts at once on
 * Wi-Fi or asks first in a dialog, and startDownloadTask hands the task to ServiceApkManager.
 * Transfer status nodes are moved to the main thread and mapped to state and progress in
 * onDownloadStatusChanged. The class also reads cached selected-service and frequently-used-app
 * JSON, and sends ad click and monitor-URL reports on io threads with results observed on the main
 * thread.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sysaren.linkme.app.service.apk.ServiceApkManager;
import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.app.service.resp.CollectUserInfoResponse;
import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.resp.VpnFreqUseAppResponse;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.BaseUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.storage.entity.CacheKey;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.trans.TransCallback;
import com.sysaren.linkme.lib.trans.entity.TransNode;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 应用下载的管理类
 */
public class AppDownloadManager {

    private ArrayList<ServiceAppInfoResponse.AppInfo> pendingAppList = new ArrayList<>();
    private ArrayList<ServiceAppInfoResponse.AppInfo> downloadAppList = new ArrayList<>();
    private ArrayList<ServiceAppInfoResponse.AppInfo> selectedAppList = new ArrayList<>();

    private List<HashMap<String, Object>> appInfoMaps = new ArrayList<>();
    private List<VpnFreqUseAppResponse.AppInfo> freqUseAppList = new ArrayList<>();
    private List<VpnFreqUseAppResponse.AppInfo> freqUseAppCache = new ArrayList<>();

    /**
     * Gets updateItem on each state change and updateItemProgress only when the progress throttle
     * allows it.
     */
    private ServiceAppCallbacks.AppStatusListener viewCallback;
    private Context context;
    // the caller's activity: the download dialogs need its window
    private Context activityContext;
    /**
     * Created lazily by getCachedSelectedService; getCommonlyUsedApps uses its own local Gson
     * instead.
     */
    private Gson gson;
    private AdReportService serviceApiClient;
    /**
     * Shared by the mobile-network prompt and the bad-APK prompt, so opening either one first
     * dismisses any dialog still showing.
     */
    private SpecialDialog dialog;
    /**
     * One timestamp for all items, so the 800 ms progress throttle is global rather than per item.
     */
    private long lastProgressTime;
    /**
     * Sent with every monitor URL request in reportSdMonitor.
     */
    private String userAgent;

    public AppDownloadManager(Context context, ServiceAppCallbacks.AppStatusListener viewCallback) {
        // The application context is kept for long-lived work such as toasts, prefs and installs;
        // the raw context is kept separately for dialogs.
        this.context = context.getApplicationContext();
        this.activityContext = context;
        this.viewCallback = viewCallback;
        serviceApiClient = new AdReportService(this.context);
        // Builds a throwaway WebView only to read the default user agent; WebView must be created
        // on the main thread, so the constructor must run there too.
        userAgent = new WebView(this.context).getSettings().getUserAgentString();
    }

    private void downloadApp(final int position, final ServiceAppInfoResponse.AppInfo appInfo) {
        checkNetAndDownloadApp(position, appInfo, new TransCallback() {
            @Override
            public void onTrans(final TransNode node) {
                // Status nodes can arrive on a transfer thread, so each one is re-posted to the
                // main thread before it touches views.
                Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onDownloadStatusChanged(node, appInfo, position);
                    }
                });
            }
        });
    }

    /**
     * 如果为wifi网络直接下载，否则提示用户是否需要下载
     */
    private void checkNetAndDownloadApp(final int position, final ServiceAppInfoResponse.AppInfo appInfo, final TransCallback callback) {
        Lg.i("*****Download***** checkNetAndDownloadApp ");
        if (DeviceUtil.isWiFiNetWork(context)) {
            // wifi网络直接下载
            startDownloadTask(appInfo, callback, position);
        } else {
            // 如果为流量网络，需要提示流量提示
            ServiceTrackingUtil.recordAction(DataRecordType.Actions.SHOW_DIALOG_MOBILE_NET_DOWNLOAD_APP);
            // Dismisses any earlier prompt so that dialogs never stack.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            // 流量提示
            dialog = new SpecialDialog(activityContext);
            dialog.setTitle(R.string.service_dialog_download_title);
            dialog.setCloseButtonInvisible();
            dialog.setPadding(0, 0, 0, 0);
            // The message text depends on whether ServiceHelper reports a VPN as connected.
            dialog.setMessage(ServiceHelper.isVpnConnected() ? R.string.service_use_flownet_tips : R.string.service_use_mobilenet_tips);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(context.getResources().getString(R.string.service_cancel_download));
            dialog.setPositiveButton(context.getResources().getString(R.string.service_continue_download));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startDownloadTask(appInfo, callback, position);
                        ServiceTrackingUtil.recordAction(DataRecordType.Actions.CLICK_DIALOG_MOBILE_NET_DOWNLOAD_APP_OK);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE || which == 0) {
                        ServiceApkManager.pauseTask(appInfo.getKey());
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 当下载状态发生改变的时候
     */
    private void onDownloadStatusChanged(TransNode node, final ServiceAppInfoResponse.AppInfo appInfo, final int position) {
        boolean showError = false;
        // A null node is ignored and leaves the item unchanged.
        if (null == node) {
            return;
        }
        switch (node.getTransStatus()) {
            case Waiting:
                Lg.i("应用准备下载回调");
                appInfo.progress = 0;
                appInfo.state = 7;
                viewCallback.updateItem(appInfo, position);
                break;

            case Running:
                long totalSize = node.getTotalSize();
                // Stores the total size under the file name only when it is known and has changed,
                // so the preference is written once per change rather than on every node.
                if (totalSize > 0 && appInfo.fileSize != totalSize) {
                    ServiceHelper.putFlowPref(context, appInfo.getFileName(), totalSize);
                }
                appInfo.fileSize = totalSize;
                // The percentage is computed in float and truncated, so 2,500,000 of 10,000,000
                // bytes gives 25. An unknown total of 0 gives 0 and avoids a division by zero.
                appInfo.progress = totalSize > 0 ? (int) (node.getCompleteSize() * 100.00f / node.getTotalSize()) : 0;
                // Only the first Running node triggers a full item update; later nodes send
                // progress only.
                if (6 != appInfo.state) {
                    appInfo.state = 6;
                    viewCallback.updateItem(appInfo, position);
                }
                // Because lastProgressTime starts at 0, the first check always passes. With nodes
                // at 0, 500 and 900 ms, only the first and the last are pushed, since the gap must
                // be strictly over 800 ms.
                if (isProgressUpdateDue()) {
                    viewCallback.updateItemProgress(appInfo, position);
                }
                break;

            case Paused:
            case Pending:
                appInfo.state = 3;
                viewCallback.updateItem(appInfo, position);
                Lg.i("应用下载任务Paused/Pending");
                break;

            case Canceled:
                ServiceApkManager.removeTask(appInfo.getKey());
                appInfo.state = 2;
                viewCallback.updateItem(appInfo, position);
                Lg.i("应用下载任务Canceled");
                break;

            case Failed:
                Lg.i("应用下载任务Failed");
                // If a partial .tmp file remains, the item gets the same state as Canceled.
                // Otherwise progress resets and the item gets state 4.
                if (new File(ServiceApkManager.apkDir + appInfo.getFileName() + ".tmp").exists()) {
                    appInfo.state = 2;
                    viewCallback.updateItem(appInfo, position);
                } else {
                    appInfo.progress = 0;
                    appInfo.state = 4;
                    viewCallback.updateItem(appInfo, position);
                }
                // The failure toast is skipped whenever UiUtil.isFastDoubleClick() returns true,
                // but the failure is still reported below.
                if (!UiUtil.isFastDoubleClick()) {
                    ToastUtil.toast(context, context.getString(R.string.service_download_fail));
                }
                viewCallback.reportData(TransNode.TransStatus.Failed, appInfo);
                break;

            case Succeed:
                // The task is untracked before the file check, so a size mismatch below still
                // leaves no task behind.
                ServiceApkManager.untrackTask(appInfo.getKey());
                File file = new File(ServiceApkManager.apkDir + appInfo.getFileName());
                if (file.exists()) {
                    // A fileSize below 1 means the size is unknown, and then any existing file is
                    // accepted. Otherwise the length must match exactly: a 9,999,000 byte file
                    // against a fileSize of 10,000,000 goes to the error branch.
                    if (appInfo.fileSize < 1 || file.length() == appInfo.fileSize) {
                        appInfo.state = 8;
                        appInfo.progress = 100;
                        // Installation starts 200 ms later on the main thread. Because state is
                        // already 8 here, the inner check only sends an update if something
                        // changed the state during the delay.
                        Observable.just(null).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                ServiceApkManager.installApk(context, appInfo.getFileName());
                                if (8 != appInfo.state) {
                                    appInfo.state = 8;
                                    viewCallback.updateItem(appInfo, position);
                                }
                            }
                        });
                        viewCallback.reportData(TransNode.TransStatus.Succeed, appInfo);
                        Lg.i("apk下载成功，开始安装");
                    } else {
                        showError = true;
                        // The mismatched file is removed and progress reset, so a retry starts
                        // from scratch.
                        file.delete();
                        appInfo.state = 1;
                        appInfo.progress = 0;
                        Lg.i("apk下载成功，大小不一致");
                    }
                } else {
                    appInfo.state = 1;
                    showError = true;
                }
                // One item update covers every Succeed outcome, including both error branches.
                viewCallback.updateItem(appInfo, position);
                if (showError) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new SpecialDialog(activityContext);
                    dialog.setNoTitle();
                    dialog.setCloseButtonInvisible();
                    dialog.setMessage(context.getResources().getString(R.string.service_apk_err));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setNegativeButton(context.getResources().getString(R.string.service_cancel_download));
                    dialog.setPositiveButton(context.getResources().getString(R.string.service_download_again));
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry calls handleAppAction again; the item now has state 1, which
                            // leads back into the download path.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                handleAppAction(appInfo, position);
                            }
                        }
                    });
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    private boolean isProgressUpdateDue() {
        long now = System.currentTimeMillis();
        boolean isDue = now - lastProgressTime > 800;
        if (isDue) {
            lastProgressTime = now;
        }
        return isDue;
    }

    /**
     * Reads the JSON string stored under "srv_selected_cache" and returns null when it is empty or
     * when parsing throws anything, since every exception is swallowed.
     */
    public SelectedServiceResponse.DataBean getCachedSelectedService() {
        String selected_cache = ServiceHelper.getString(context, "srv_selected_cache", "");
        SelectedServiceResponse.DataBean selectedCache = null;
        try {
            if (null == gson) {
                // Built with HTML escaping disabled.
                gson = new GsonBuilder().disableHtmlEscaping().create();
            }
            if (null != selected_cache && !TextUtils.isEmpty(selected_cache)) {
                selectedCache = gson.fromJson(selected_cache, new TypeToken<SelectedServiceResponse.DataBean>() {
                }.getType());
            }
        } catch (Exception ignore) {
        }
        Lg.d("getServiceList data return --> " + selectedCache);
        return selectedCache;
    }

    /**
     * Sends one ad event and only logs the outcome. Note that reportAdEvent takes action before
     * newsId. The returned Subscription lets the caller unsubscribe.
     */
    public Subscription reportFadsClick(String placeId, String newsId, final String action, String channel, String date, int type) {
        return serviceApiClient.reportAdEvent(placeId, action, newsId, channel, date, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CollectUserInfoResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Lg.d("fads ck 点击头条新闻请求失败onError = " + e);
            }

            @Override
            public void onNext(CollectUserInfoResponse resp) {
                if (null != resp && resp.isOK()) {
                    Lg.d("fads ck 点击新闻请求成功 action = " + action);
                } else {
                    Lg.d("fads ck 点击新闻请求失败 action = " + action);
                }
            }
        });
    }

    public Subscription reportSdMonitor(List<List<String>> sdMonitorList) {
        // Flattens the nested lists into one stream of URLs, drops blank ones and requests each
        // one with the stored user agent. For example, [["a"," "],["b"]] results in requests for
        // "a" and "b" only.
        return Observable.from(sdMonitorList).flatMap(new Func1<List<String>, Observable<String>>() {
            @Override
            public Observable<String> call(List<String> strings) {
                Lg.d("fads ck sd 转换成url: " + strings.size());
                return Observable.from(strings);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return !TextUtils.isEmpty(s.trim());
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                // A failed request turns into an empty string, so one bad URL does not end the
                // whole stream; onNext then logs success for it as well.
                return serviceApiClient.requestMonitorUrl(userAgent, s).onErrorResumeNext(new Func1<Throwable, Observable<String>>() {
                    @Override
                    public Observable<String> call(Throwable throwable) {
                        return Observable.just("");
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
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

    public void handleAppAction(final ServiceAppInfoResponse.AppInfo appInfo, final int position) {
        // States 1 to 4 start a download, 5 and 8 install, 6 and 7 stop, 9 launches and 0 shows a
        // toast. Any other value is only logged.
        switch (appInfo.state) {
            case 1:
            case 2:
            case 3:
            case 4:
                // This only checks that some network is available; the choice between Wi-Fi and
                // mobile data is made later in checkNetAndDownloadApp.
                if (BaseUtil.isNetAvailable(context)) {
                    try {
                        downloadApp(position, appInfo);
                        Lg.i("应用支持下载,不在任务集合中，新建下载任务");
                    } catch (Exception e) {
                        // If starting the download throws, the item goes back to state 1 so it can
                        // be tapped again.
                        appInfo.state = 1;
                        viewCallback.updateItem(appInfo, position);
                        Lg.i("启动下载任务失败");
                        Lg.w(e);
                    }
                } else {
                    ToastUtil.toast(context, "网络异常，请检查网络后重试");
                }
                break;

            case 5:
            case 8:
                try {
                    ServiceApkManager.installApk(context, appInfo.getFileName());
                } catch (Exception e) {
                    // After a failed install, the state is recomputed by
                    // ServiceApkManager.getAppState, not kept as it was.
                    appInfo.state = ServiceApkManager.getAppState(context, appInfo);
                    viewCallback.updateItem(appInfo, position);
                    Lg.w(e);
                }
                break;

            case 6:
            case 7:
                // State 3 is shown before the stop request, so the view changes at once; the later
                // Paused node sets the same state again.
                appInfo.state = 3;
                viewCallback.updateItem(appInfo, position);
                ServiceApkManager.stopTask(appInfo.getKey());
                break;

            case 9: // 打开当前应用
                ServiceApkManager.launchApp(context, appInfo.pkgName);
                break;

            case 0:
                ToastUtil.toast(context, context.getResources().getString(R.string.service_no_install_tips));
                break;

            default:
                Lg.i("其他情况");
                break;
        }
    }

    /**
     * 开启下载任务
     */
    public void startDownloadTask(ServiceAppInfoResponse.AppInfo appInfo, TransCallback callback, int pos) {
        // ServiceApkManager.downloadApk returns false when it refuses the task, and then the item
        // state is left unchanged.
        boolean result = ServiceApkManager.downloadApk(appInfo.apkUrl, appInfo.getFileName(), appInfo.getKey(), callback);
        if (result) {
            appInfo.state = 7;
            viewCallback.updateItem(appInfo, pos);
        } else {
            // The string resource is formatted with the literal "5".
            String msg = context.getString(R.string.service_max_task_tips, "5");
            ToastUtil.toast(context, msg);
        }
    }

    /**
     * Returns null when the fixed cache has no entry or when the JSON fails to parse; parse errors
     * are logged.
     */
    public VpnFreqUseAppResponse getCommonlyUsedApps() {
        VpnFreqUseAppResponse appInfo = null;
        // 读取常用应用缓存
        String cacheAppInfo = ServiceHelper.getStorageContract(context).getFixCache().getStringFromMemoryDisk(CacheKey.ServiceCommonlyAppInfo);
        if (!TextUtils.isEmpty(cacheAppInfo)) {
            try {
                Gson gson = new Gson();
                appInfo = gson.fromJson(cacheAppInfo, VpnFreqUseAppResponse.class);
            } catch (JsonSyntaxException e) {
                Lg.w(e);
            }
        }
        return appInfo;
    }
}
