/*
 * Tracks APK downloads for service apps and turns their transfer state into the numeric states
 * listed on getAppState. init must run first: it stores the application context, the transfer
 * manager and the apk directory under the cache folder, and the other methods read these. Each
 * download is a transfer task whose id is kept in taskIds under the app's key, so start, stop,
 * remove, pause and callback calls go from key to id to the transfer manager. A bus listener,
 * subscribed when the class loads, watches network changes. Moving to mobile data hangs up running
 * tasks and may open a dialog, and moving from mobile back to wifi restarts up to five pending or
 * failed tasks.
 */
package com.sysaren.linkme.app.service.apk;

import android.content.Context;
import android.content.Intent;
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
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class ServiceApkManager {

    /**
     * Absolute path ending in "/service_apk/", set by init and empty until then. File paths are
     * built by plain concatenation, apkDir + filename, and getAppState also looks for the same
     * name with ".tmp" appended.
     */
    public static String apkDir = "";
    private static ITransMrg transManager;
    /**
     * Maps an app key to its transfer task id. Keys are added only by downloadApk with a non-null
     * key and removed by untrackTask, removeTask and removeAllTasks.
     */
    private static Map<String, String> taskIds = new HashMap<>();
    private static boolean netChanged;
    private static Context appContext;
    /**
     * Last network type seen by the listener, which encodes it as 0 for none, 1 for wifi and 2 for
     * mobile; init seeds it from NetUtil.
     */
    private static int netState;

    static {
        // Runs at class load, so the listener is subscribed even before init; its handler checks
        // appContext and uses transManager, which init sets.
        registerNetListener();
    }

    public static void init(Context context) {
        appContext = context;
        transManager = ILibTransContract.Factory.getSingleInstance().getITransMrg(context);
        apkDir = ServiceHelper.getStorageContract(appContext).getStorageUtils().getCacheDirectory(context).getAbsolutePath() + "/service_apk/";
        netState = NetUtil.getNetworkState(context);
    }

    /**
     * Reads the JSON cached under CacheKey.ServiceAppInfo through appContext, so init must have
     * run. Returns null both when nothing is cached and when Gson cannot parse the text; the parse
     * error is only logged.
     */
    public static ServiceAppInfoResponse.Data getCachedAppInfo() {
        String localCache = ServiceHelper.getStorageContract(appContext).getFixCache().getStringFromMemoryDisk(CacheKey.ServiceAppInfo);
        if (TextUtils.isEmpty(localCache)) return null;
        try {
            return new Gson().fromJson(localCache, ServiceAppInfoResponse.Data.class);
        } catch (JsonSyntaxException e) {
            Lg.w(e);
        }
        return null;
    }

    /**
     * get the state of the app
     *
     * @param context the context
     * @param appInfo the info of the app
     * @return STATE_APP_NOT_EXIST = 0;         // 文件不存在
     * STATE_APP_NOT_DOWNLOAD = 1;      // 文件但没有下载
     * STATE_APP_PAUSE = 2;             // 下载暂停
     * STATE_APP_WAIT = 3;              // 等待下载
     * STATE_APP_FAIL = 4;              // 下载失败
     * STATE_APP_DOWNLOADED = 5;        // 下载完成
     * STATE_APP_RUNNING = 6;           // 下载中
     * STATE_APP_RUNNING_INITIAL = 7;   // 下载中初始话
     * STATE_FILE_EXISTED = 8;          // 本地有安装文件
     * STATE_APP_INSTALL = 9;           // 已安装
     */
    public static int getAppState(Context context, ServiceAppInfoResponse.AppInfo appInfo) {
        // Starts as 3 (waiting in the list above), which is also what a paused, canceled or
        // pending task returns below.
        int state = 3;
        // 已经安装了应用
        if (AppUtil.getAppInfoByPackageName(context, appInfo.pkgName) != null) {
            state = 9;
            // The method changes appInfo as it goes: isInstalled is always set, fileSize may be
            // filled in and progress may be updated.
            appInfo.isInstalled = true;
        } else {
            // 未安装
            appInfo.isInstalled = false;
            // 如果文件大小为0，就去preference中取
            if (appInfo.fileSize <= 0) {
                // Falls back to a size saved in the flow preference store under the file name.
                // With the default 0 the size stays unknown: the complete-file check below then
                // matches only an empty file, and progress is never computed.
                appInfo.fileSize = ServiceHelper.getLong(appContext, appInfo.getFileName(), 0);
            }
            // 如果本地有该安装文件，就去判断本地的文件大小和期望文件大小是否一样（此时只可能是下载完成了，且该文件没有被删除）
            String filepath = apkDir + appInfo.getFileName();
            File file = new File(filepath);
            // A finished file is recognised only when its length equals the expected size; a
            // partial or mismatched file falls through to the task check.
            if (file.exists() && file.length() == appInfo.fileSize) {
                state = 8;
            } else {
                TransNode node = transManager.getTransNode(getTaskId(appInfo.getKey()));
                if (node != null) {
                    // 先获取该tmp文件的大小
                    String tmpfilepath = apkDir + appInfo.getFileName() + ".tmp";
                    File tmpFile = new File(tmpfilepath);
                    if (tmpFile.exists()) {
                        long filesize = tmpFile.length();
                        if (appInfo.fileSize > 0 && filesize <= appInfo.fileSize) {
                            // Example: a 2,500,000 byte tmp file against an expected 10,000,000
                            // bytes gives 100 * 2500000 / 10000000 = 25. filesize is a long, so
                            // the product is computed in long, and the filesize <= fileSize test
                            // keeps the result at or below 100.
                            appInfo.progress = (int) (100 * filesize / appInfo.fileSize);
                        }
                    }
                    // Waiting maps to 7 and Running maps to 6; these early returns skip the
                    // tmp-file check below.
                    if (TransNode.TransStatus.Waiting == node.getTransStatus()) {
                        return 7;
                    } else if (TransNode.TransStatus.Running == node.getTransStatus()) {
                        return 6;
                    } else if (TransNode.TransStatus.Paused == node.getTransStatus() ||
                            TransNode.TransStatus.Canceled == node.getTransStatus() ||
                            TransNode.TransStatus.Pending == node.getTransStatus()) {
                        return state;
                    } else if (TransNode.TransStatus.Succeed == node.getTransStatus()) {
                        return 5;
                    } else if (TransNode.TransStatus.Failed == node.getTransStatus()) {
                        return 4;
                    }

                }
                // no task or an unhandled task status: decide by the tmp file
                String tmpfilepath = apkDir + appInfo.getFileName() + ".tmp";
                File tmpFile = new File(tmpfilepath);
                if (tmpFile.exists()) {
                    long filesize = tmpFile.length();
                    if (appInfo.fileSize > 0 && filesize <= appInfo.fileSize) {
                        appInfo.progress = (int) (100 * filesize / appInfo.fileSize);
                    }
                    // A tmp file with no tracked task, or with a task in an unhandled status,
                    // counts as paused (2).
                    state = 2;
                } else {
                    // With no tmp file, 1 means a download URL is known and 0 means there is none.
                    state = !StringUtil.isEmpty(appInfo.apkUrl) ? 1 : 0;
                }
            }
        }
        return state;
    }


    // Starts pending or failed tasks, at most five at a time
    public static void startPendingTasks(){
        // i counts only the tasks started by this call, so tasks already running are not counted,
        // unlike in hasMaxRunningTasks. HashMap order decides which five start when more than five
        // qualify.
        int i = 0;
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            String tid = entry.getValue();
            TransNode node = transManager.getTransNode(tid);
            if (node != null) {
                // Only Pending and Failed tasks are picked; pauseTask and pauseAllTasks move such
                // tasks to Paused, which keeps them out of this restart.
                if(node.getTransStatus() == TransNode.TransStatus.Pending ||
                        node.getTransStatus() == TransNode.TransStatus.Failed){
                    if (i == 5) {
                        return;
                    }
                    transManager.start(tid);
                    i++;
                }
            }
        }
    }

    public static void launchApp(Context context, String pkgName) {
        // Returns null for a package that is not installed or has no launcher activity, and then
        // nothing is started.
        Intent it = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        Lg.i("Launcher Intent " + it);
        if (it != null) {
            context.startActivity(it);
        }
    }

    /**
     * download the apk
     *
     * @param url      the url of apk file
     * @param filename the filename
     * @param key      the key of the docker app
     * @param callback the callback
     * @return start a task success
     */
    public static boolean downloadApk(String url, String filename, String key, TransCallback callback) {
        boolean isSuccess = true;
        // Refuses any start once five tracked tasks are Running or Waiting, and returns false
        // without touching existing tasks.
        if (hasMaxRunningTasks()) {
            isSuccess = false;
        } else {
            String tid = getTaskId(key);
            // new task
            if (tid == null) {
                // The name is checked only for new tasks; a restart reuses the node that is
                // already tracked.
                if (!isInApkDir(filename)) {
                    Lg.i("service apk file name is invalid");
                    return false;
                }
                TransNode transNode = new TransNode.Builder().url(url).local(apkDir + filename)
                        .mime("application/vnd.android.package-archive")
                        .supportBreakpoint()
                        .cancleAutoActive()
                        .build();
                // add download callback
                transManager.add(transNode, callback, true);
                // track task
                if (key != null) {
                    // With a null key the download still starts but stays untracked, so no
                    // key-based method can reach it later.
                    taskIds.put(key, transNode.getId());
                }
                // restart task
            } else {
                // An existing tracked task is restarted and true is returned; the callback
                // argument is not attached in this branch, which is the job of setCallback.
                transManager.start(tid);
            }
        }

        return isSuccess;
    }

    /**
     * pause the task
     */
    public static void stopTask(String key) {
        // For an untracked key, getTaskId yields null and that null id is passed on.
        transManager.stop(getTaskId(key));
    }

    /**
     * remove the task
     *
     * @param key the key of the service
     */
    public static void removeTask(String key) {
        // The task is removed from the transfer manager first, while its id can still be looked up
        // by key, and only then untracked.
        transManager.remove(getTaskId(key));
        if (hasTask(key)) {
            taskIds.remove(key);
        }
    }

    /**
     * remove all the tasks
     */
    public static void removeAllTasks() {
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            transManager.remove(entry.getValue());
        }
        // The map is cleared after the loop, because removing entries while iterating entrySet
        // would throw ConcurrentModificationException.
        taskIds.clear();
    }

    /**
     * install the downloaded apk
     *
     * @param context  the context
     * @param filename the apk file name in the apk directory
     */
    public static void installApk(Context context, String filename) {
        // Does nothing for a null context or an empty name.
        if (context == null || TextUtils.isEmpty(filename)) {
            return;
        }
        // Rejects names that resolve outside the apk directory, such as "../x.apk".
        if (!isInApkDir(filename)) {
            Lg.i("service apk file name is invalid");
            return;
        }
        File file = new File(apkDir, filename);
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (file.exists() && file.isFile()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.sysaren.linkme.fileprovider", file);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(i);
        } else {
            Lg.i("service apk is not exist");
        }
    }



    /**
     * Detaches the callback from every tracked task by passing null through setCallback.
     */
    public static void clearCallbacks() {
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            setCallback(entry.getKey(), null);
        }
    }

    /**
     * set callbacks
     *
     * @param key      the key of app
     * @param callback the callback
     */
    public static void setCallback(String key, TransCallback callback) {
        // Untracked keys are ignored.
        if (hasTask(key)) {
            transManager.setTransCallback(getTaskId(key), callback);
        }
    }

    /**
     * untrack the task
     */
    public static void untrackTask(String key) {
        // Only forgets the key; the transfer task itself stays with the transfer manager.
        if (hasTask(key)) {
            taskIds.remove(key);
        }
    }

    public static boolean hasTask(String key) {
        return taskIds.containsKey(key);
    }

    private static String getTaskId(String key) {
        // Returns null for unknown keys, and callers such as stopTask and pauseTask pass that null
        // on.
        return hasTask(key) ? taskIds.get(key) : null;
    }

    /**
     * Canonical paths resolve "..", so this returns true only when apkDir + filename lands
     * strictly inside the apk directory. Example: base "/c/service_apk" becomes "/c/service_apk/";
     * "a.apk" gives "/c/service_apk/a.apk" and passes, "" gives "/c/service_apk" and fails the
     * prefix test, and "../a.apk" gives "/c/a.apk" and also fails. An IOException while resolving
     * is logged and counts as invalid.
     */
    private static boolean isInApkDir(String filename) {
        try {
            String base = new File(apkDir).getCanonicalPath();
            String target = new File(apkDir + filename).getCanonicalPath();
            // A canonical path has no trailing separator, so one is added; without it a sibling
            // directory such as "service_apk2" would pass the prefix test.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            Lg.w(e);
            return false;
        }
    }

    private static void registerNetListener() {
        ServiceHelper.getBusContract().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                try {
                    if (obj != null && obj instanceof BusEvent) {
                        BusEvent evt = (BusEvent) obj;
                        // Only bus events with id 13 are handled, and the wifi and mobile flags
                        // are read from their extras.
                        if (evt.getId() == 13) {
                            Lg.i("ConnectEvent:网络切换");
                            boolean isWifi = false;
                            boolean isMobile = false;
                            if (evt.getExtra() != null && evt.getExtra().getBoolean("wifi_connect_info_id")) {
                                isWifi = true;
                            }
                            if (evt.getExtra() != null && evt.getExtra().getBoolean("mobile_connect_info_id")) {
                                isMobile = true;
                            }
                            Lg.d("net3 state , wifi:" + isWifi + "mobile:" + isMobile);
                            // Wifi wins when both flags are set: 1 for wifi, 2 for mobile, 0 for
                            // neither.
                            int currentNetState = 0;
                            if (isWifi) {
                                currentNetState = 1;
                            } else if (isMobile) {
                                currentNetState = 2;
                            }
                            netChanged = (currentNetState != netState);

                            // Example: the previous state is 1 (wifi) and the event reports mobile
                            // only, so running tasks are hung up. A change from 0 (no network) to
                            // mobile hangs nothing up.
                            if (netChanged && (!isWifi) && isMobile && (netState != 0)) {
                                // 网络切换到移动
                                hangupRunningTasks();
                                // The dialog opens only if some tracked task is still pending,
                                // failed, waiting or running after the hang-up. NEW_TASK lets it
                                // start from a non-Activity context.
                                if (!taskIds.isEmpty() && hasActiveTask()) {
                                    if (appContext != null) {
                                        Intent intent = new Intent(appContext, ServiceDialogActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 3);
                                        intent.putExtras(bundle);
                                        appContext.startActivity(intent);
                                    }
                                }
                            } else if (netChanged && isWifi && (netState == 2)) {
                                Lg.i("ConnectEvent:WiFi连接上，移动切换到WiFi");
                                startPendingTasks();
                            }

                            // Saved for the next event whichever branch ran.
                            netState = currentNetState;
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
                // An error ends the subscription, so the listener subscribes again to keep
                // receiving events.
                registerNetListener();
            }
        });
    }

    /**
     * Pending, Failed, Waiting and Running count as active; Paused, Canceled and Succeed do not.
     */
    private static boolean hasActiveTask() {
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            String tid = entry.getValue();
            TransNode node = transManager.getTransNode(tid);
            if (node != null) {
                if (TransNode.TransStatus.Pending == node.getTransStatus() ||
                        TransNode.TransStatus.Failed == node.getTransStatus() ||
                        TransNode.TransStatus.Waiting == node.getTransStatus() ||
                        TransNode.TransStatus.Running == node.getTransStatus()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as five tracked tasks are Running or Waiting; untracked transfers are
     * not counted.
     */
    private static boolean hasMaxRunningTasks() {
        int size = 0;
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            String tid = entry.getValue();
            TransNode node = transManager.getTransNode(tid);
            if (node != null) {
                if (TransNode.TransStatus.Running == node.getTransStatus() || TransNode.TransStatus.Waiting == node.getTransStatus()) {
                    size++;
                    if (size == 5) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //Turn off in progress
    public static void hangupRunningTasks() {
        // Only Running tasks are hung up; waiting ones are left as they are.
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            String tid = entry.getValue();
            TransNode node = transManager.getTransNode(tid);
            if (node != null) {
                if (TransNode.TransStatus.Running == node.getTransStatus()) {
                    transManager.hangupTask(tid);
                }
            }

        }
    }

    //pause task;
    public static void pauseTask(String key) {
        String tid = getTaskId(key);
        // Sets the status on the node directly instead of going through the transfer manager, and
        // only for Pending or Failed tasks; a running task needs stopTask.
        TransNode node = transManager.getTransNode(tid);
        if (node != null) {
            if (TransNode.TransStatus.Pending == node.getTransStatus() || TransNode.TransStatus.Failed == node.getTransStatus()) {
                node.setTransStatus(TransNode.TransStatus.Paused);
            }
        }
    }

    //pause all task
    public static void pauseAllTasks() {
        // Applies the pauseTask rule to every tracked task.
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            String tid = entry.getValue();
            TransNode node = transManager.getTransNode(tid);
            if (node != null) {
                if (TransNode.TransStatus.Pending == node.getTransStatus() || TransNode.TransStatus.Failed == node.getTransStatus()) {
                    node.setTransStatus(TransNode.TransStatus.Paused);
                }
            }

        }
    }
}
