/*
 * Keeps an in-memory list of downloadable app entries, merged from a disk cache and a network
 * request, and splits it into installed and not-installed lists by the status ApkDownloadManager
 * reports. loadAppInfos drives the flow on io threads: the cached Data is emitted first, then the
 * network Data, and each non-empty result goes through mergeData, refreshStates and
 * deleteRedundantFiles while holding lock. The package install and uninstall callbacks move single
 * entries between the two split lists under the same monitor. Every change is announced on the
 * bus, and only when the bus has observers.
 */
package com.sysaren.linkme.app.service.apkdownload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysaren.linkme.app.service.AppInfoRepository;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse.AppInfo;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse.Data;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.FileUtils;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Lazily created single instance that holds three lists: appInfos (the merged list), and
 * installedAppInfos and uninstalledAppInfos, which split appInfos by state. List updates from
 * loading and from the install broadcasts are serialized through lock, the instance's monitor.
 */
public class AppInfoCache {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppInfoCache sInstance;
    /**
     * Aliases the instance itself, so synchronized (lock) blocks and the synchronized methods
     * exclude each other.
     */
    private final Object lock = this;
    /**
     * Merged list, persisted as appList by saveAppInfo; the two split lists below hold the same
     * AppInfo objects, so a state set through either one is visible in this one.
     */
    private ArrayList<ServiceAppInfoResponse.AppInfo> appInfos = new ArrayList();
    private ArrayList<ServiceAppInfoResponse.AppInfo> installedAppInfos = new ArrayList();
    private ArrayList<ServiceAppInfoResponse.AppInfo> uninstalledAppInfos = new ArrayList();
    private AppInfoRepository loader = new AppInfoRepository();

    /**
     * Prunes entries whose key ApkDownloadManager no longer tracks, then merges resp.appList: an
     * equal entry is replaced in place, a new one is appended or inserted. The result is persisted
     * and announced.
     */
    private synchronized void mergeData(Data resp) {
        List<AppInfo> newAppList = resp.appList;
        Iterator<AppInfo> iter = this.appInfos.iterator();
        while (iter.hasNext()) {
            if (!ApkDownloadManager.isTracked(iter.next().getKey())) {
                iter.remove();
            }
        }
        // Position just past the surviving entries; new entries with a file on disk are inserted
        // here. Example: pruned list [A,B] gives 2; new C without a file is appended to [A,B,C],
        // then new D with a file is inserted at 2 to give [A,B,D,C].
        int lastInstalledPos = this.appInfos.size();
        for (AppInfo app : newAppList) {
            if (this.appInfos.contains(app)) {
                this.appInfos.set(this.appInfos.indexOf(app), app);
            } else if (!hasCachedFile(app.getFileName()) || lastInstalledPos > this.appInfos.size()) {
                this.appInfos.add(app);
            } else {
                // new entries whose file is already on disk go ahead of the other new entries
                this.appInfos.add(lastInstalledPos, app);
            }
        }
        // Persist before announcing, so listeners that re-read the cache see the merged list.
        saveAppInfo(resp);
        postAppListChanged();
    }

    private Observable<Data> requestAppInfo(Context context) {
        return this.loader.fetchAppInfo(context);
    }

    /**
     * Keeps the other fields of the cached Data and only replaces its appList with the appInfos
     * list itself.
     */
    private void saveAppInfo(Data resp) {
        Data cachedInfo = ApkDownloadManager.getCachedAppInfo();
        if (cachedInfo == null) {
            cachedInfo = new Data();
        }
        cachedInfo.appList = this.appInfos;
        ApkDownloadManager.cacheAppInfo(cachedInfo);
        Lg.i("saveAppInfo:" + this.appInfos.size());
    }

    /**
     * Substring match, so a name such as "x.apk.tmp" counts as known when an entry's file name is
     * "x.apk".
     */
    private boolean isKnownFile(String path) {
        for (AppInfo app : this.appInfos) {
            if (path.contains(app.getFileName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds both split lists from appInfos; only state 9 goes to installed, and any other state
     * goes to uninstalled. Each entry's state field is overwritten on the way.
     */
    private void refreshStates(Context context) {
        this.installedAppInfos.clear();
        this.uninstalledAppInfos.clear();
        for (AppInfo app : this.appInfos) {
            app.state = ApkDownloadManager.getAppStatus(context, app);
            if (9 == app.state) {
                this.installedAppInfos.add(app);
            } else {
                this.uninstalledAppInfos.add(app);
            }
        }
        // Callers run on io threads, so the change event is hopped to the main thread.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            public void call(Object obj) {
                AppInfoCache.this.postInstallChanged();
            }
        });
    }

    /**
     * Substring match of fileName against the names in the apk directory; a missing directory or
     * an unreadable listing counts as no file.
     */
    private boolean hasCachedFile(String fileName) {
        File downloadDir = new File(ApkDownloadManager.apkDirectory);
        if (downloadDir == null || !downloadDir.exists()) {
            return false;
        }
        File[] files = downloadDir.listFiles();
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            String localName = files[i].getName();
            if (!TextUtils.isEmpty(localName) && localName.contains(fileName)) {
                return true;
            }
        }
        return false;
    }

    private Observable<Data> loadCacheObservable(final Context context) {
        return getCacheAppInfo(context);
    }

    /**
     * Emits the cached Data once and completes; a read failure is logged and emitted as null, like
     * an empty cache.
     */
    private Observable<Data> getCacheAppInfo(final Context context) {
        return Observable.create(new OnSubscribe<Data>() {
            public void call(Subscriber<? super Data> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    Data appInfo = null;
                    try {
                        appInfo = ApkDownloadManager.getCachedAppInfo();
                    } catch (Exception e) {
                        Lg.e("Exception", e);
                        Lg.d("getCacheAppInfo Exception");
                    }
                    if (appInfo == null) {
                        subscriber.onNext(null);
                        Lg.i("getCacheAppInfo appInfo = null");
                    } else {
                        subscriber.onNext(appInfo);
                        Lg.i("getCacheAppInfo:" + (appInfo.appList == null ? 0 : appInfo.appList.size()));
                    }
                    subscriber.onCompleted();
                }
            }
        }).doOnError(new Action1<Throwable>() {
            public void call(Throwable throwable) {
                Lg.d("getCacheAppInfo Exception:" + throwable.getMessage());
                // On an error this starts its own network request and handles the result like
                // loadAppInfos, merging only when the list is non-empty.
                AppInfoCache.this.requestAppInfo(context).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<Data>() {
                    public void onCompleted() {
                    }

                    public void onError(Throwable e) {
                    }

                    public void onNext(Data data) {
                        handleData(data);
                    }

                    private void handleData(Data data) {
                        if (data == null || data.appList == null || data.appList.size() <= 0) {
                            AppInfoCache.this.resetAppInfos();
                            AppInfoCache.this.deleteRedundantFiles();
                            return;
                        }
                        synchronized (AppInfoCache.this.lock) {
                            AppInfoCache.this.mergeData(data);
                            AppInfoCache.this.refreshStates(context);
                            AppInfoCache.this.deleteRedundantFiles();
                        }
                    }
                });
            }
        }).filter(new Func1<Data, Boolean>() {
            // Drops null or empty cache results, so an empty cache adds nothing ahead of the
            // network result in loadAppInfos.
            public Boolean call(Data data) {
                return Boolean.valueOf(data != null && data.appList != null && data.appList.size() > 0);
            }
        });
    }

    /**
     * Deletes every file or subdirectory in the apk directory whose name contains no entry's file
     * name; failures are logged and stop the scan.
     */
    private void deleteRedundantFiles() {
        File downloadDir = new File(ApkDownloadManager.apkDirectory);
        if (downloadDir != null && downloadDir.exists()) {
            try {
                File[] files = downloadDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File tmpFile = files[i];
                        String name = tmpFile.getName();
                        if (!(name == null || isKnownFile(name))) {
                            Lg.i("删除冗余文件：" + name);
                            if (tmpFile.isDirectory()) {
                                FileUtils.deleteFiles(tmpFile);
                            } else {
                                tmpFile.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Lg.w(e);
            }
        }
    }

    /**
     * Clears the persisted cache and both split lists; appInfos itself is left as is, so
     * deleteRedundantFiles afterwards still keeps files matching it.
     */
    private void resetAppInfos() {
        ApkDownloadManager.clearCachedAppInfo();
        this.installedAppInfos.clear();
        this.uninstalledAppInfos.clear();
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            public void call(Object obj) {
                AppInfoCache.this.postInstallChanged();
            }
        });
    }

    private void postErrorEvent() {
        if (LibGateway.getBusContract().hasObservers()) {
            LibGateway.getBusContract().send(new BusEvent(69, new Bundle()));
        }
    }

    /**
     * Returns the subscription so the caller can cancel loading; each emission is handled on an io
     * thread.
     */
    public Subscription loadAppInfos(final Context context) {
        // startWith subscribes the cache source first, so the cached list is merged and shown
        // before the network result overrides matching entries.
        return requestAppInfo(context).startWith(loadCacheObservable(context)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<Data>() {
            public void onCompleted() {
            }

            // A failure of either source ends the stream and only posts event 69.
            public void onError(Throwable e) {
                AppInfoCache.this.postErrorEvent();
            }

            public void onNext(Data data) {
                handleData(data);
            }

            private void handleData(Data data) {
                if (data == null || data.appList == null || data.appList.size() <= 0) {
                    synchronized (AppInfoCache.this.lock) {
                        AppInfoCache.this.resetAppInfos();
                        AppInfoCache.this.deleteRedundantFiles();
                    }
                    return;
                }
                synchronized (AppInfoCache.this.lock) {
                    AppInfoCache.this.mergeData(data);
                    AppInfoCache.this.refreshStates(context);
                    AppInfoCache.this.deleteRedundantFiles();
                }
            }
        });
    }

    private AppInfoCache() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the class lock once the instance
     * exists.
     */
    public static AppInfoCache getInstance() {
        if (sInstance == null) {
            synchronized (AppInfoCache.class) {
                if (sInstance == null) {
                    sInstance = new AppInfoCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Finds the first not-installed entry whose pkgName equals pkg exactly, removes its apk, its
     * ".tmp" file and its download record, then rechecks its status. Only state 9 moves it to the
     * installed list; any other state posts event 8 and keeps it where it is.
     */
    public synchronized void onAppInstalled(String pkg, Context context) {
        if (!StringUtil.isEmpty(pkg)) {
            for (int i = 0; i < this.uninstalledAppInfos.size(); i++) {
                AppInfo app = this.uninstalledAppInfos.get(i);
                if (pkg.equals(app.pkgName)) {
                    String savePath = ApkDownloadManager.apkDirectory + app.getFileName();
                    File apkFile = new File(savePath);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    ApkDownloadManager.removeDownload(app.getKey());
                    // Same path as the apk plus ".tmp".
                    File tmpFile = new File(ApkDownloadManager.apkDirectory + app.getFileName() + ".tmp");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    app.state = ApkDownloadManager.getAppStatus(context, app);
                    if (9 == app.state) {
                        this.installedAppInfos.add(app);
                        // Safe to remove by index because the method returns right after this
                        // match.
                        this.uninstalledAppInfos.remove(i);
                        if (LibGateway.getBusContract().hasObservers()) {
                            LibGateway.getBusContract().send(new BusEvent(56, null));
                        }
                        // nothing left to install: drop the first entry in state 10
                        if (this.uninstalledAppInfos.size() == 0) {
                            AppInfo temp = null;
                            for (AppInfo entry : this.installedAppInfos) {
                                if (10 == entry.state) {
                                    temp = entry;
                                    break;
                                }
                            }
                            if (temp != null) {
                                this.installedAppInfos.remove(temp);
                                Lg.i("mUninstallAppInfos.size() == 0,清除添加入口");
                            }
                        }
                        postInstallChanged();
                        Lg.i("onInstallSuc");
                    } else {
                        if (LibGateway.getBusContract().hasObservers()) {
                            LibGateway.getBusContract().send(new BusEvent(8, null));
                        }
                        Lg.i("Install app not right");
                    }
                    Lg.i("onInstall mUninstallAppInfos:" + this.uninstalledAppInfos.size());
                    return;
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; callers see later merges and must not change it outside
     * lock.
     */
    public ArrayList<AppInfo> getAppInfos() {
        return this.appInfos;
    }

    /**
     * Unlike the install callbacks, this matches pkgName case-insensitively and takes no lock.
     */
    public AppInfo getUninstalledByPkg(String pkg) {
        if (this.uninstalledAppInfos != null && !TextUtils.isEmpty(pkg)) {
            Iterator<AppInfo> it = this.uninstalledAppInfos.iterator();
            while (it.hasNext()) {
                AppInfo app = it.next();
                if (app != null && pkg.equalsIgnoreCase(app.pkgName)) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * Moves the first installed entry whose pkgName equals pkg exactly to the not-installed list,
     * whatever its new state is, and posts events 7 and 50.
     */
    public synchronized void onAppUninstalled(String pkg, Context context) {
        if (!StringUtil.isEmpty(pkg)) {
            for (int i = 0; i < this.installedAppInfos.size(); i++) {
                AppInfo app = this.installedAppInfos.get(i);
                if (pkg.equals(app.pkgName)) {
                    app.state = ApkDownloadManager.getAppStatus(context, app);
                    this.uninstalledAppInfos.add(app);
                    if (LibGateway.getBusContract().hasObservers()) {
                        LibGateway.getBusContract().send(new BusEvent(7, null));
                    }
                    this.installedAppInfos.remove(i);
                    postInstallChanged();
                    return;
                }
            }
        }
    }

    public ArrayList<AppInfo> getInstalledAppInfos() {
        return this.installedAppInfos;
    }

    public ArrayList<AppInfo> getUninstalledAppInfos() {
        return this.uninstalledAppInfos;
    }

    /**
     * Posts event 50 with an empty Bundle, only when the bus has observers.
     */
    public void postInstallChanged() {
        if (LibGateway.getBusContract().hasObservers()) {
            LibGateway.getBusContract().send(new BusEvent(50, new Bundle()));
        }
    }

    /**
     * Posts event 52 after a merge, only when the bus has observers.
     */
    public void postAppListChanged() {
        if (LibGateway.getBusContract().hasObservers()) {
            LibGateway.getBusContract().send(new BusEvent(52, new Bundle()));
        }
    }
}
