/*
 * Robolectric tests of the service tab's app grid, its APK download manager and its network
 * handling, run against the local CmsServer with helpers from ServiceTabJobsTest. The tests seed
 * APK files in the cache's service_apk folder, fake installed packages, the active network and the
 * SIM operator. Then they tap tiles and check tile labels and progress, started intents, dialogs,
 * toasts, and the requests and reports the server logged. Downloads that must stay open point at
 * ServiceTabJobsTest.StallServer, and its hits counter shows how many times a download
 * (re)connected. After each test closeAll tears down the screens and tasks left behind.
 */
package com.sysaren.linkme.app.service;

import static com.sysaren.linkme.app.service.ServiceTabJobsTest.APK_TYPE;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.CAMERA;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.READER;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.TRAVEL;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.appGrid;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.appNames;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.dialogActivity;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.install;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.open;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.packages;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.pager;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.press;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.reported;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.startTab;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.started;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.tap;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.texts;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.tile;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.titles;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.waitRunning;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.waitTile;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import com.sysaren.linkme.app.service.apkdownload.ApkDownloadManager;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.ui.ServiceDialogActivity;
import com.sysaren.linkme.app.service.util.NetworkCodes;
import com.sysaren.linkme.host.CmsServer;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * The rules the service tab's jobs rest on: app state from files and tasks, the mobile-data and
 * network-switch policy, the download-task limit, network and operator codes, and an unreachable
 * server.
 */
public class ServiceRulesTest extends HostTestBase {

    @After
    public void closeAllAfter() throws Exception {
        ServiceTabJobsTest.closeAll();
    }

    @Test
    public void appStateComesFromApkFilesOnDisk() throws Exception {
        // The same demo APK bytes seed every file, so a full copy is 285 bytes long.
        byte[] apk = Files.readAllBytes(new File(CmsServer.DATA, "apk/demo.apk").toPath());
        File dir = new File(app.getCacheDir(), "service_apk");
        dir.mkdirs();
        // The name comes from the module's own getFileName, so the grid counts the reader file as
        // downloaded and offers to install it.
        Files.write(new File(dir, fileName(READER, "reader", "app_01")).toPath(), apk);
        // Only 100 bytes go into a .tmp file, so the camera tile counts as partly downloaded.
        Files.write(new File(dir, fileName(CAMERA, "camera", "app_02") + ".tmp").toPath(), Arrays.copyOf(apk, 100));
        // The travel app is installed, so it is kept in the cached list but left out of the grid.
        install(TRAVEL);
        RecyclerView grid = appGrid(startTab());
        // apps with a file go first; the installed one is left out; the merged list is stored
        assertEquals(asList("快拍相机", "天天阅读", "口袋音乐", "健康步数"), appNames(grid));
        assertEquals(asList(CAMERA, READER, TRAVEL, "com.sysaren.demo.music", "com.sysaren.demo.health"),
                packages(ApkDownloadManager.getCachedAppInfo().appList));
        waitTile(grid, 1, "继续");
        // 100 of 285 bytes is 100 * 100 / 285 = 35.08, and the tile shows that as 35.
        assertEquals(35, tile(grid, 1).progress);
        waitTile(grid, 2, "安装");
        waitTile(grid, 3, "下载");

        tap(grid, 2);
        assertEquals(APK_TYPE, started("the installer", i -> Intent.ACTION_VIEW.equals(i.getAction())).getType());
        waitUntil("the install report", () -> reported("install").equals(asList("app_01")));
        tap(grid, 1);
        assertTrue(started("the installer", i -> APK_TYPE.equals(i.getType())).getData().toString()
                .endsWith(tile(grid, 1).getFileName()));
        // Resuming the camera download completed the file to its full 285 bytes before the
        // installer was started.
        assertEquals(285, new File(dir, tile(grid, 1).getFileName()).length());
        // The reader file was already complete, so tapping it went straight to install without any
        // download request.
        assertTrue(CmsServer.requests().stream().noneMatch(r -> r.get("_path").contains("app=reader")));

        // a file of no listed app goes at the next load, also while a download runs
        tile(grid, 3).apkUrl = new ServiceTabJobsTest.StallServer().url();
        tap(grid, 3);
        waitRunning(grid, 3);
        File stray = new File(dir, "stray.apk");
        Files.write(stray.toPath(), apk);
        appGrid(startTab());
        // The reload deletes the stray file while a download is running, and it keeps the files of
        // listed apps.
        waitUntil("the stray file deleted", () -> !stray.exists());
        assertTrue(new File(dir, fileName(READER, "reader", "app_01")).exists());
    }

    @Test
    public void onMobileDataADownloadAsksFirstThenPausesAndResumes() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        HostActivity tab = startTab();
        RecyclerView grid = appGrid(tab);
        ServiceTabJobsTest.StallServer stall = new ServiceTabJobsTest.StallServer();
        tile(grid, 1).apkUrl = stall.url();

        tap(grid, 1);
        // On mobile data the first tap opens a confirmation dialog before any download starts.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前为移动网络，下载应用会消耗流量，是否继续？"));
        // shown in the tab's window: a dialog on the application context has no window token
        assertEquals(tab.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
        press(ShadowDialog.getLatestDialog(), "取消");
        settle(300);
        // Cancelling starts no request, and the tile goes back to its download label.
        assertEquals(0, stall.hits.get());
        waitTile(grid, 1, "下载");

        tap(grid, 1);
        press(ShadowDialog.getLatestDialog(), "继续下载");
        waitTile(grid, 1, "暂停");
        // Tapping a running tile pauses it.
        tap(grid, 1);
        waitTile(grid, 1, "继续");

        setNetwork(ConnectivityManager.TYPE_WIFI);
        stall.release();
        Dialog asked = ShadowDialog.getLatestDialog();
        tap(grid, 1);
        started("the installer", i -> APK_TYPE.equals(i.getType()));
        // Two hits come from the first start and the resume. The resume on Wi-Fi asks no question,
        // so the latest dialog is still the one from before.
        assertEquals(2, stall.hits.get());
        assertTrue(ShadowDialog.getLatestDialog() == asked); // no question on Wi-Fi
    }

    @Test
    public void switchDialogContinuesOrStopsHungDownloads() throws Exception {
        RecyclerView grid = appGrid(startTab());
        switchNetwork(ConnectivityManager.TYPE_MOBILE);
        switchNetwork(ConnectivityManager.TYPE_WIFI);
        settle(300);
        // Every started activity is drained, so no switch dialog can slip through unseen.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("no downloads, no question", i.getComponent().getClassName().equals(ServiceDialogActivity.class.getName()));
        }
        ServiceTabJobsTest.StallServer stall = new ServiceTabJobsTest.StallServer();
        tile(grid, 1).apkUrl = stall.url();
        tap(grid, 1);
        waitRunning(grid, 1);

        switchNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity dialog = open(ServiceDialogActivity.class, started("the question", ServiceDialogActivity.class));
        press(ShadowDialog.getLatestDialog(), "继续下载");
        assertTrue(dialog.isFinishing());
        // The switch to mobile hung the download, and choosing to continue reconnects it, which
        // makes the second hit.
        waitUntil("the download going on", () -> stall.hits.get() == 2);
        waitRunning(grid, 1);

        switchNetwork(ConnectivityManager.TYPE_WIFI);
        // Going through Wi-Fi and back to mobile asks the question again for the same download.
        switchNetwork(ConnectivityManager.TYPE_MOBILE);
        dialog = open(ServiceDialogActivity.class, started("the question", ServiceDialogActivity.class));
        press(ShadowDialog.getLatestDialog(), "停止下载");
        assertTrue(dialog.isFinishing());
        switchNetwork(ConnectivityManager.TYPE_WIFI);
        settle(500);
        // After choosing to stop, a return to Wi-Fi does not restart the download, so the hit
        // count stays at 2.
        assertEquals("a stopped download stays stopped on Wi-Fi", 2, stall.hits.get());
        waitTile(grid, 1, "继续");
    }

    @Test
    public void atMostFiveDownloadsRunAndFiveResume() throws Exception {
        RecyclerView grid = appGrid(startTab());
        ServiceTabJobsTest.StallServer stall = new ServiceTabJobsTest.StallServer();
        for (int i = 0; i < 5; i++) {
            // The first five are started through the manager directly, and each start call returns
            // true.
            assertTrue(ApkDownloadManager.startDownload(stall.url(), "limit" + i, "limit" + i, null));
        }
        waitUntil("five running", () -> stall.hits.get() == 5);
        settle(300); // their answers come in
        tap(grid, 1);
        // A sixth download, started by a tap, is refused with the limit toast, and its tile keeps
        // the download label.
        assertEquals("最多同时下载5个应用", ShadowToast.getTextOfLatestToast());
        waitTile(grid, 1, "下载");

        // seven pending tasks: only five start again
        ApkDownloadManager.hangupRunningDownloads();
        // With the five hung up, two more can start, so seven tasks exist in all.
        assertTrue(ApkDownloadManager.startDownload(stall.url(), "limit5", "limit5", null));
        assertTrue(ApkDownloadManager.startDownload(stall.url(), "limit6", "limit6", null));
        waitUntil("seven started", () -> stall.hits.get() == 7);
        settle(300);
        ApkDownloadManager.hangupRunningDownloads();
        ApkDownloadManager.startPendingDownloads();
        // Only five of the seven pending tasks resume: 7 + 5 = 12 hits. The settle and recheck
        // show that no sixth task starts later.
        waitUntil("five resumed", () -> stall.hits.get() == 12);
        settle(500);
        assertEquals(12, stall.hits.get());
    }

    @Test
    public void requestsCarryTheNetworkAndOperatorCodes() throws Exception {
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // An LTE mobile connection and SIM operator 46001 are faked, so every request the tab
        // sends should carry them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lte);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        appGrid(startTab());
        waitUntil("the selected services request", () -> request("/cms/getSelectedService") != null);
        for (String path : asList("/cms/getSelectedService", "/cms/getLoveLyAppInfo")) {
            // Both CMS requests send "4" as the network code for LTE and pass the SIM operator
            // unchanged as imsi.
            assertEquals(path, "4", request(path).get("network"));
            assertEquals(path, "46001", request(path).get("imsi"));
        }
        waitUntil("a report", () -> request("/cms/common/uploadClientEvent") != null);
        // The event report sends the same network code, under the field nt.
        assertEquals("4", request("/cms/common/uploadClientEvent").get("nt"));

        // Wifi maps to "1" in either case, 3G to "3", 2G to "2", and an empty or null name to "0".
        assertEquals(asList("1", "1", "3", "2", "0", "0"), asList(NetworkCodes.toNetworkCode("wifi"), NetworkCodes.toNetworkCode("WIFI"),
                NetworkCodes.toNetworkCode("3G"), NetworkCodes.toNetworkCode("2G"), NetworkCodes.toNetworkCode(""), NetworkCodes.toNetworkCode(null)));
        // An empty operator name gives an empty code.
        assertEquals(asList("46000", "46003", ""), asList(NetworkCodes.toOperatorCode("YD"), NetworkCodes.toOperatorCode("DX"),
                NetworkCodes.toOperatorCode("")));
    }

    @Test
    public void unreachableServerShowsRefreshViewThenTheCache() throws Exception {
        String dead = deadServer();
        System.setProperty("linkme.server", dead);
        HostActivity tab = startTab();
        View error = tab.findViewById(R.id.rl_net_error);
        // With a dead server and nothing cached, the tab shows its refresh view.
        waitUntil("the refresh view", () -> error.getVisibility() == View.VISIBLE);
        Thread.sleep(1000); // the start's other requests fail too before the server is back
        settle(100);

        CmsServer.start();
        tab.findViewById(R.id.tv_refresh).performClick();
        assertEquals(asList("头条", "北京", "视频", "生活"), titles(pager(tab)));
        assertEquals(View.GONE, error.getVisibility());
        // Bus 23 makes the tab load its selected services, and four of them come back.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(23, new Bundle()));
        GridView services = tab.findViewById(R.id.gv_service);
        waitUntil("the selected services", () -> services.getAdapter().getCount() == 4);

        // unreachable again: channels and selected services come from the cache
        ServiceTabJobsTest.closeAll();
        System.setProperty("linkme.server", dead);
        tab = startTab();
        assertEquals(asList("头条", "北京", "视频", "生活"), titles(pager(tab)));
        GridView cached = tab.findViewById(R.id.gv_service);
        waitUntil("the cached services", () -> cached.getAdapter().getCount() == 4);
        View toast = tab.findViewById(R.id.tv_top_toast);
        // With a cache present, a dead server shows a top toast instead of the refresh view.
        waitUntil("the network toast", () -> toast.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.rl_net_error).getVisibility());
    }

    @Test
    public void commonlyUsedAppsNeedThreeAndShowFour() throws Exception {
        // Five of the server's frequently used apps are installed, and the grid shows only the
        // first four.
        for (String pkg : asList("com.sysaren.demo.chat", "com.sysaren.demo.shortvideo", "com.sysaren.demo.shop",
                "com.sysaren.demo.map", READER)) {
            install(pkg);
        }
        GridView used = startTab().findViewById(R.id.grid_service_commonly_app);
        waitUntil("four of five", () -> used.isShown() && used.getAdapter().getCount() == 4);
        assertEquals("the server's first four, in its order", asList("微聊", "短视频", "网购商城", "地图导航"), ServiceTabJobsTest.texts(used));

        ServiceTabJobsTest.closeAll();
        for (String pkg : asList("com.sysaren.demo.shop", "com.sysaren.demo.map", READER)) {
            // Removing three packages leaves two installed apps, fewer than the three needed, so
            // the section and its title stay hidden.
            shadowOf(app.getPackageManager()).removePackage(pkg);
        }
        HostActivity tab = startTab();
        waitUntil("the commonly used apps request", () -> request("/vpn/vpnFreUseApp") != null);
        settle(1000);
        assertFalse(tab.findViewById(R.id.grid_service_commonly_app).isShown());
        assertFalse(tab.findViewById(R.id.tv_commonly_app).isShown());
    }

    @Test
    public void failedDownloadOffersRetryAndIsReported() throws Exception {
        RecyclerView grid = appGrid(startTab());
        // A URL the server has no APK for makes the download fail.
        tile(grid, 1).apkUrl = PAWifiConfig.getCmsUrl() + "/apk/missing.apk";
        tap(grid, 1);
        waitTile(grid, 1, "重新下载");
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        waitUntil("the failure report", () -> reported("download_failed").equals(asList("app_01")));
        // The request log is cleared, so the retry's request is the only match.
        CmsServer.clear();
        tap(grid, 1);
        waitUntil("a retry", () -> request("/apk/missing.apk") != null);
    }

    @Test
    public void dialogWithoutMessageFinishesUnshown() throws Exception {
        // For dialog types 1 and 4, an empty message finishes the activity at once, and no new
        // dialog becomes the latest one.
        for (int type : new int[] {1, 4}) {
            Dialog before = ShadowDialog.getLatestDialog();
            assertTrue(dialogActivity(type, "").isFinishing());
            assertTrue("type " + type, ShadowDialog.getLatestDialog() == before);
        }
    }

    /**
     * Builds the file name the module derives for an app from its package, APK URL and cid, so the
     * seeded files match the names the grid looks for.
     */
    private static String fileName(String pkg, String app, String cid) {
        ServiceAppInfoResponse.AppInfo info = new ServiceAppInfoResponse.AppInfo();
        info.pkgName = pkg;
        info.apkUrl = PAWifiConfig.getCmsUrl() + "/apk/demo.apk?app=" + app;
        info.cid = cid;
        return info.getFileName();
    }

    /** The fields of the first request to this path (query left out), or null. */
    private static Map<String, String> request(String path) {
        // The query is cut at the first '?' before the path is compared.
        return CmsServer.requests().stream().filter(r -> r.get("_path").split("\\?")[0].equals(path)).findFirst().orElse(null);
    }

    private static String deadServer() throws IOException {
        // The socket is bound to loopback with a backlog of 1 and closed on return, so the URL
        // points at a port where connections are refused as long as nothing else takes it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
