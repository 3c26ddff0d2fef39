/*
 * Tracks APK downloads for service apps through the transfer library, keeping static state that
 * maps caller keys to transfer task ids. init must run first, because it sets the context, the
 * transfer manager and the download directory that almost every other method reads. getAppStatus
 * combines installed-package checks, files on disk and transfer-node state into one integer
 * status. A bus subscription created in the static initializer reacts to network changes: a switch
 * to mobile data hangs up running transfers and can open a dialog, while a return from mobile to
 * WiFi restarts pending ones. No more than five transfers are counted as running or started at
 * once.
 */
package com.sysaren.linkme.app.service.apkdownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.ui.ServiceDialogActivity;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.NetUtil;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.storage.entity.CacheKey;
import com.sysaren.linkme.lib.trans.ILibTransContract;
import com.sysaren.linkme.lib.trans.ITransMrg;
import com.sysaren.linkme.lib.trans.TransCallback;
import com.sysaren.linkme.lib.trans.entity.TransNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class ApkDownloadManager {

    /**
     * Holds the absolute cache path ending in "/service_apk/" once init has run; both final APKs
     * and their ".tmp" partial files live here.
     */
    public static String apkDirectory = "";
    private static ITransMrg transMgr;
    /**
     * Maps a caller key to the transfer task id. Only downloads started with a non-null key are
     * entered here, so only those can be found again by key.
     */
    private static Map<String, String> pendingDownloads = new HashMap<>();
    private static Context appContext;
    /**
     * Network type seen at the last bus event, or at init; the handler sets it to 1 for WiFi, 2
     * for mobile and 0 for neither.
     */
    private static int lastNetworkType;
    private static boolean networkChanged;

    static {
        // The subscription is made when the class loads, which can be before init, so appContext
        // and transMgr may still be null when the first event arrives.
        subscribeNetworkEvents();
    }

    /**
     * Checks in order: installed package (9); a complete file whose length equals fileSize (8); a
     * tracked transfer node mapped by its status (7 to 3); otherwise a ".tmp" file (2), an apk URL
     * (1), or nothing (0). Along the way it sets isInstalled, fileSize and progress on appInfo.
     */
    public static int getAppStatus(Context context, ServiceAppInfoResponse.AppInfo appInfo) {
        int status = 3;
        if (AppUtil.getAppInfoByPackageName(context, appInfo.pkgName) != null) {
            appInfo.isInstalled = true;
            status = 9;
        } else {
            appInfo.isInstalled = false;
            if (appInfo.fileSize <= 0) {
                // A missing size falls back to the stored long value keyed by the file name,
                // defaulting to 0. With 0, any existing file that is not empty fails the length
                // match below.
                appInfo.fileSize = LibGateway.getLong(appContext, appInfo.getFileName(), 0);
            }
            String apkPath = apkDirectory + appInfo.getFileName();
            File apkFile = new File(apkPath);
            if (apkFile.exists() && apkFile.length() == appInfo.fileSize) {
                status = 8;
            } else {
                String taskId = getTaskId(appInfo.getKey());
                TransNode node = transMgr.getTransNode(taskId);
                if (node != null) {
                    String tmpApkPath = apkDirectory + appInfo.getFileName() + ".tmp";
                    File tmpApkFile = new File(tmpApkPath);
                    if (tmpApkFile.exists()) {
                        long curSize = tmpApkFile.length();
                        // Progress is computed in long math before the cast, for example 2,500,000
                        // of 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25. It is skipped
                        // when the size is unknown or the partial file is larger.
                        if (appInfo.fileSize > 0 && curSize <= appInfo.fileSize) {
                            appInfo.progress = (int) (curSize * 100 / appInfo.fileSize);
                        }
                    }
                    // Paused, Canceled and Pending all return 3; a node status outside the listed
                    // ones falls through to the partial-file checks below.
                    if (TransNode.TransStatus.Waiting == node.getTransStatus()) {
                        status = 7;
                        return status;
                    }
                    if (TransNode.TransStatus.Running == node.getTransStatus()) {
                        status = 6;
                        return status;
                    }
                    if (TransNode.TransStatus.Paused == node.getTransStatus()
                            || TransNode.TransStatus.Canceled == node.getTransStatus()
                            || TransNode.TransStatus.Pending == node.getTransStatus()) {
                        status = 3;
                        return status;
                    }
                    if (TransNode.TransStatus.Succeed == node.getTransStatus()) {
                        status = 5;
                        return status;
                    }
                    if (TransNode.TransStatus.Failed == node.getTransStatus()) {
                        status = 4;
                        return status;
                    }
                }
                String tmpApkPath = apkDirectory + appInfo.getFileName() + ".tmp";
                File tmpApkFile = new File(tmpApkPath);
                if (tmpApkFile.exists()) {
                    long curSize = tmpApkFile.length();
                    if (appInfo.fileSize > 0 && curSize <= appInfo.fileSize) {
                        appInfo.progress = (int) (curSize * 100 / appInfo.fileSize);
                    }
                    // Reached with no tracked node, or with a node whose status matched none of
                    // the checks above.
                    status = 2;
                } else {
                    if (!StringUtil.isEmpty(appInfo.apkUrl)) {
                        status = 1;
                    } else {
                        status = 0;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Restarts Pending or Failed tracked transfers, stopping after five starts. HashMap order is
     * unspecified, so which five start is arbitrary.
     */
    public static void startPendingDownloads() {
        int count = 0;
        for (Map.Entry<String, String> entry : pendingDownloads.entrySet()) {
            TransNode node = transMgr.getTransNode(entry.getValue());
            if (node != null) {
                if (node.getTransStatus() == TransNode.TransStatus.Pending
                        || node.getTransStatus() == TransNode.TransStatus.Failed) {
                    if (count == 5) {
                        break;
                    }
                    transMgr.start(entry.getValue());
                    count++;
                }
            }
        }
    }

    public static void init(Context context) {
        appContext = context;
        transMgr = ILibTransContract.Factory.getSingleInstance().getITransMrg(context);

        // The path depends on appContext, so apkDirectory stays empty until init runs and file
        // checks resolve against relative paths.
        apkDirectory = LibGateway.getStorageContract(appContext).getStorageUtils().getCacheDirectory(context).getAbsolutePath() + "/service_apk/";

        // This seeds the value the network handler compares against. A return value of 0 here
        // blocks the first mobile-switch hangup.
        lastNetworkType = NetUtil.getNetworkState(context);
    }

    public static void launchApp(Context context, String packname) {
        PackageManager manager = context.getPackageManager();
        // Returns null when the package has no launcher activity or is not installed; in that case
        // nothing is started.
        Intent intent = manager.getLaunchIntentForPackage(packname);
        Lg.i("Launcher Intent " + intent);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Serializes the data to JSON and keeps it under CacheKey.ServiceAppInfo in the memory/disk
     * fix cache; a null argument is ignored.
     */
    public static void cacheAppInfo(ServiceAppInfoResponse.Data data) {
        if (data != null) {
            Gson gson = new Gson();
            String jsonData = gson.toJson(data, ServiceAppInfoResponse.Data.class);
            LibGateway.getStorageContract(appContext).getFixCache()
                    .putStringToMemoryDisk(CacheKey.ServiceAppInfo, jsonData);
        }
    }

    public static void stopDownload(String key) {
        String taskId = getTaskId(key);
        transMgr.stop(taskId);
    }

    /**
     * Untracked keys are ignored, so a callback can only be attached to a download started with a
     * key.
     */
    public static void setDownloadCallback(String key, TransCallback transCallback) {
        if (isTracked(key)) {
            String taskId = getTaskId(key);
            transMgr.setTransCallback(taskId, transCallback);
        }
    }

    /**
     * Returns false without queuing anything when five tracked transfers are already Running or
     * Waiting. A tracked key restarts its existing task; otherwise a new resumable transfer node
     * is added.
     */
    public static boolean startDownload(String url, String fileName, String key,
                                        TransCallback callback) {
        if (isDownloadLimitReached()) {
            return false;
        }

        String taskId = getTaskId(key);
        if (taskId == null) {
            TransNode newNode = new TransNode.Builder()
                    .url(url)
                    .local(apkDirectory + fileName)
                    .mime("application/vnd.android.package-archive")
                    .supportBreakpoint()
                    .cancleAutoActive()
                    .build();
            transMgr.add(newNode, callback, true);
            // A null key still queues the transfer, but it is never tracked, so later key-based
            // stop, pause or remove calls cannot reach it.
            if (key != null) {
                pendingDownloads.put(key, newNode.getId());
            }
        } else {
            transMgr.start(taskId);
        }

        return true;
    }

    /**
     * Removes every tracked transfer from the manager and then forgets all keys; untracked
     * transfers are left alone.
     */
    public static void removeAllDownloads() {
        for (Map.Entry<String, String> entry : pendingDownloads.entrySet()) {
            transMgr.remove(entry.getValue());
        }
        pendingDownloads.clear();
    }

    public static void installApk(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }

        File file = new File(apkDirectory, fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (file.exists() && file.isFile()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.sysaren.linkme.fileprovider",
                        file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } else {
            Lg.i("service apk is not exist");
        }
    }

    /**
     * The transfer is removed from the manager before the key mapping is dropped, because
     * getTaskId needs the mapping to find the task id.
     */
    public static void removeDownload(String key) {
        String taskId = getTaskId(key);
        transMgr.remove(taskId);

        if (isTracked(key)) {
            pendingDownloads.remove(key);
        }
    }

    /**
     * Only Pending or Failed nodes are set to Paused; Running and Waiting transfers keep going.
     */
    public static void pauseDownloads() {
        for (Map.Entry<String, String> entry : pendingDownloads.entrySet()) {
            TransNode node = transMgr.getTransNode(entry.getValue());
            if (node == null) {
                continue;
            }
            if (node.getTransStatus() == TransNode.TransStatus.Pending
                    || node.getTransStatus() == TransNode.TransStatus.Failed) {
                node.setTransStatus(TransNode.TransStatus.Paused);
            }
        }
    }

    public static void forgetDownload(String key) {
        if (isTracked(key)) {
            pendingDownloads.remove(key);
        }
    }

    /**
     * Detaches the callback from every tracked transfer by setting it to null; it does not start
     * or resume anything.
     */
    public static void restartDownloads() {
        for (Map.Entry<String, String> entry : pendingDownloads.entrySet()) {
            setDownloadCallback(entry.getKey(), null);
        }
    }

    public static boolean isTracked(String key) {
        return pendingDownloads.containsKey(key);
    }

    /**
     * Used by the network handler when the device switches to mobile data.
     */
    public static void hangupRunningDownloads() {
        for (Map.Entry<String, String> entry : pendingDownloads.entrySet()) {
            TransNode node = transMgr.getTransNode(entry.getValue());
            if (node != null && node.getTransStatus() == TransNode.TransStatus.Running) {
                transMgr.hangupTask(entry.getValue());
            }
        }
    }

    /**
     * Same rule as pauseDownloads, for one key: only a Pending or Failed node becomes Paused.
     */
    public static void pauseDownload(String key) {
        String taskId = getTaskId(key);
        TransNode node = transMgr.getTransNode(taskId);
        if (node != null) {
            if (TransNode.TransStatus.Pending == node.getTransStatus()
                    || TransNode.TransStatus.Failed == node.getTransStatus()) {
                node.setTransStatus(TransNode.TransStatus.Paused);
            }
        }
    }

    /**
     * Returns null when nothing is cached or when the stored JSON cannot be parsed; the parse
     * error is only logged.
     */
    public static ServiceAppInfoResponse.Data getCachedAppInfo() {
        ServiceAppInfoResponse.Data appInfo;
        String data = LibGateway.getStorageContract(appContext).getFixCache()
                .getStringFromMemoryDisk(CacheKey.ServiceAppInfo);
        if (TextUtils.isEmpty(data)) {
            appInfo = null;
        } else {
            try {
                Gson gson = new Gson();
                appInfo = gson.fromJson(data, ServiceAppInfoResponse.Data.class);
            } catch (JsonSyntaxException e) {
                Lg.w(e);
                appInfo = null;
            }
        }

        return appInfo;
    }

    /**
     * Returns null for an untracked key, including null, which callers treat as "no task yet".
     */
    private static String getTaskId(String key) {
        return isTracked(key) ? pendingDownloads.get(key) : null;
    }

    public static void clearCachedAppInfo() {
        LibGateway.getStorageContract(appContext).getFixCache().remove(CacheKey.ServiceAppInfo);
    }

    /**
     * Listens on the app bus for events with id 13 and derives the network type from the wifi and
     * mobile flags in the event extras.
     */
    private static void subscribeNetworkEvents() {
        LibGateway.getBusContract().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object busEvent) {
                // All handler errors are caught and logged, so one bad event cannot end the
                // subscription.
                try {
                    if (busEvent != null && busEvent instanceof BusEvent) {
                        BusEvent entity = (BusEvent) busEvent;
                        if (entity.getId() == 13) {
                            Lg.i("ConnectEvent:网络切换");
                            // Missing extras count as false for both flags.
                            boolean wifiState = entity.getExtra() != null && entity.getExtra()
                                    .getBoolean("wifi_connect_info_id");
                            boolean mobileState = entity.getExtra() != null && entity.getExtra()
                                    .getBoolean("mobile_connect_info_id");
                            Lg.d("net3 state , wifi:" + wifiState + "mobile:" + mobileState);
                            int currentNetworkType;
                            if (wifiState) {
                                currentNetworkType = 1;
                            } else {
                                if (mobileState) {
                                    currentNetworkType = 2;
                                } else {
                                    currentNetworkType = 0;
                                }
                            }
                            networkChanged = currentNetworkType != lastNetworkType;
                            // The hangup happens only when moving onto mobile data without WiFi
                            // from a previous non-zero type; a first connection from type 0 does
                            // not hang anything up.
                            if (networkChanged && !wifiState && mobileState &&
                                    lastNetworkType != 0) {
                                hangupRunningDownloads();
                                // The dialog opens only when some tracked transfer is still
                                // Pending, Failed, Waiting or Running after the hangup, and only
                                // if init has set appContext.
                                if (!pendingDownloads.isEmpty() && hasActiveDownloads()) {
                                    if (appContext != null) {
                                        Intent dialogIntent = new Intent(appContext,
                                                ServiceDialogActivity.class);
                                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Bundle data = new Bundle();
                                        data.putInt("type", 3);
                                        dialogIntent.putExtras(data);
                                        appContext.startActivity(dialogIntent);
                                    }
                                }
                            } else if (networkChanged && wifiState &&
                                    lastNetworkType == 2) {
                                Lg.i("ConnectEvent:WiFi连接上，移动切换到WiFi");
                                startPendingDownloads();
                            }
                            // Updated after the checks so each comparison uses the previous
                            // event's type.
                            lastNetworkType = currentNetworkType;
                        }
                    }
                } catch (Exception e) {
                    Lg.w(e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Lg.w(throwable);
                // An Rx subscription ends after onError, so the handler subscribes again to keep
                // receiving network events.
                subscribeNetworkEvents();
            }
        });
    }

    /**
     * Returns true as soon as any tracked node is Pending, Failed, Waiting or Running; nodes the
     * manager no longer knows are skipped.
     */
    private static boolean hasActiveDownloads() {
        for (Map.Entry<String, String> entry : pendingDownloads.entrySet()) {
            String taskId = entry.getValue();
            TransNode node = transMgr.getTransNode(taskId);
            if (node != null && (TransNode.TransStatus.Pending == node.getTransStatus()
                    || TransNode.TransStatus.Failed == node.getTransStatus()
                    || TransNode.TransStatus.Waiting == node.getTransStatus()
                    || TransNode.TransStatus.Running == node.getTransStatus())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only Running or Waiting tracked nodes and returns true once the count reaches five;
     * Pending and Failed nodes do not count toward the limit.
     */
    private static boolean isDownloadLimitReached() {
        int count = 0;
        for (Map.Entry<String, String> entry : pendingDownloads.entrySet()) {
            String taskId = entry.getValue();
            TransNode node = transMgr.getTransNode(taskId);
            if (node == null) {
                continue;
            }

            if (TransNode.TransStatus.Running == node.getTransStatus()
                    || TransNode.TransStatus.Waiting == node.getTransStatus()) {
                count++;
                if (count == 5) {
                    return true;
                }
            }
        }
        return false;
    }
}
