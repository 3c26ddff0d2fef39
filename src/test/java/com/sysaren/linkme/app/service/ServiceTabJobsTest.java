/*
 * Drives the service tab inside the host activity under Robolectric and checks its jobs end to
 * end. The jobs are channel tabs from the CMS, recommended-app downloads and installs, package
 * broadcasts, network switches, selected services, commonly used apps and the host's dialogs. Each
 * test opens screens through the inherited open helper, then polls with waitUntil until the views,
 * or the requests, reports and monitor hits CmsServer recorded, reach the expected state. The
 * static helpers find views, read adapter contents, tap tiles, press dialog buttons and fake
 * installed packages on the shadow package manager. StallServer is a loopback HTTP server that
 * feeds an apk slowly so a download keeps running. Each StallServer registers in a shared list,
 * and closeAll closes those servers after every test together with the opened screens and the
 * FileProvider root cache.
 */
package com.sysaren.linkme.app.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sysaren.linkme.app.service.adapter.AppGridAdapter;
import com.sysaren.linkme.app.service.apkdownload.ApkDownloadManager;
import com.sysaren.linkme.app.service.apkdownload.AppInfoCache;
import com.sysaren.linkme.app.service.receiver.AppInstallReceiver;
import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.ui.ServiceDialogActivity;
import com.sysaren.linkme.host.CmsServer;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.biswifi.ILibBisWifiContract;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetCapability;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetInfo;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetState;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The service tab's jobs J1, J6–J11, each started as the host starts it. The
 * static helpers are shared with {@link ServiceRulesTest}.
 */
public class ServiceTabJobsTest extends HostTestBase {

    /**
     * Package names shared with ServiceRulesTest; install gives each one a launcher activity named
     * after the package plus ".Main".
     */
    static final String READER = "com.sysaren.demo.reader";
    static final String CAMERA = "com.sysaren.demo.camera";
    static final String TRAVEL = "com.sysaren.demo.travel";
    /**
     * The standard MIME type of an Android package archive; j6 requires the installer intent to
     * carry it.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Each StallServer adds itself here in its constructor, so closeAll can close its socket even
     * when a test fails before reaching its end.
     */
    private static final List<StallServer> stalls = new ArrayList<>();

    /**
     * Runs after every test, pass or fail, so no screen, server socket or cached FileProvider root
     * leaks into the next test.
     */
    @After
    public void closeAllAfter() throws Exception {
        closeAll();
    }

    /** Destroys the screens the test opened (their downloads go with the service tab) and the stall servers. */
    static void closeAll() throws Exception {
        destroyScreens();
        // Closing a server socket ends its accept loop, and answer threads see socket.isClosed
        // between bytes and stop sending.
        for (StallServer stall : stalls) {
            stall.close();
        }
        // Emptied so the next test starts with no servers and does not close the same sockets a
        // second time.
        stalls.clear();
        // the FileProvider keeps the first cache folder it saw; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and then read with null as the
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Sets a location whose city is 广州市 before the tab opens; the second channel title must show
     * it as 广州.
     */
    @Test
    public void j1_channelTabsFromCmsCachedForOffline() throws Exception {
        ILibLocationContract.Factory.setLocation(new Location("中国", "广东省", "广州市", "23.13", "113.26"));
        HostActivity tab = startTab();
        ViewPager pager = pager(tab);
        assertEquals(asList("头条", "广州", "视频", "生活"), titles(pager));
        // Only the last of the four pages is a web page; the first three are news lists.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3 ? ServiceWebViewFragment.class : NewsFragment.class,
                    ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        // The first-run guide is a popup window, so it is looked up as the application's latest
        // popup rather than as a view of the tab.
        waitUntil("the first-run guide", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View slideDown = tab.findViewById(R.id.rl_slide_down);
        assertTrue("the slide-down hint", slideDown.isShown());
        slideDown.performClick();
        waitUntil("the hint stopped", () -> !slideDown.isShown());
        // a fix that comes after the start titles the local channel at the next reload
        ILibLocationContract.Factory.setLocation(new Location("中国", "广东省", "深圳市", "22.54", "114.06"));
        // After this bus event the tab must reload its channels, and the local title must follow
        // the new fix, 深圳市 giving 深圳.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(43, new Bundle()));
        waitUntil("the new local title", () -> titles(pager).equals(asList("头条", "深圳", "视频", "生活")));
        // network-state label: host's Wi-Fi detection, then the VPN broadcast
        TextView label = tab.findViewById(R.id.tv_service_connect_change_state);
        // Wi-Fi detection reports connected with a successful capability, which must make the
        // label visible with its Wi-Fi text.
        ILibBisWifiContract.Factory.setDetectNetInfo(new NetInfo(NetState.Connected, NetCapability.Success));
        waitUntil("the Wi-Fi label", () -> label.isShown() && label.getText().toString().equals("当前使用Wi-Fi网络"));
        // The VPN state broadcast arrives after the Wi-Fi state and must replace the label text.
        app.sendBroadcast(new Intent("action.vpn.state_change").putExtra("vpn_state_code", 20009));
        waitUntil("the VPN label", () -> label.getText().toString().equals("当前使用移动网络"));
        // operations icon of COMMON_ACTIVITY opens its page
        View icon = tab.findViewById(R.id.iv_activity_srv);
        assertTrue(icon.isShown());
        icon.performClick();
        // The page url is the CMS base url with a fixed path and query appended.
        assertEquals(PAWifiConfig.getCmsUrl() + "/page/life.html?tab=activity",
                started("the activity page", ActionItemActivity.class).getStringExtra("param_url"));

        // The second half reopens the tab with the screens closed, the network set by the base
        // helper and the CMS log cleared, checking that the last titles come back as the test name
        // says, from a cache.
        closeScreens();
        setNetwork(-1);
        CmsServer.clear();
        assertEquals(asList("头条", "深圳", "视频", "生活"), titles(pager(startTab())));
        // No service-config request may reach the server, so the titles above cannot have come
        // from a fresh CMS answer.
        assertTrue(CmsServer.requests().stream().noneMatch(r -> r.get("_path").equals("/cms/getSrvConfig")));
    }

    /**
     * A tap on a recommended app downloads its apk and starts the installer with a FileProvider
     * uri, reporting click and success; once installed, the same tile launches the app and reports
     * the open.
     */
    @Test
    public void j6_tapDownloadsInstallsAndOpensRecommendedApps() throws Exception {
        RecyclerView grid = appGrid(startTab());
        // Names are read from position 1 onwards, because position 0 is the grid's title row.
        assertEquals(asList("天天阅读", "快拍相机", "城市出行", "口袋音乐"), appNames(grid));
        // Exposure goes two ways: to the report endpoint by aid, and to each app's monitor url.
        waitUntil("exposure of the shown apps", () -> reported("show").containsAll(asList("app_01", "app_02", "app_03", "app_04"))
                && CmsServer.monitorHits().containsAll(asList("/monitor/show?app=app_01", "/monitor/show?app=app_04")));

        // Read before the tap so the apk's file name is known for the size check.
        ServiceAppInfoResponse.AppInfo reader = tile(grid, 1);
        tap(grid, 1);
        // started drops every earlier activity start, so the first VIEW intent found after the tap
        // is taken as the installer.
        Intent installer = started("the installer", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        File apk = new File(ApkDownloadManager.apkDirectory, reader.getFileName());
        // 285 bytes is the full length of the served apk, the same total j8's progress is measured
        // against, so the whole file was written.
        assertEquals(285, apk.length());
        assertEquals(APK_TYPE, installer.getType());
        // The data must be the content uri FileProvider builds for this file under this authority,
        // not a file uri.
        assertEquals(FileProvider.getUriForFile(app, "com.sysaren.linkme.fileprovider", apk), installer.getData());
        // The click monitor url must be hit exactly twice for one tap, while the click report is
        // sent once.
        waitUntil("click and download reports", () -> reported("click").equals(asList("app_01"))
                && reported("download_succeed").equals(asList("app_01"))
                && Collections.frequency(CmsServer.monitorHits(), "/monitor/click?app=app_01") == 2);

        // installed now: before the grid drops it, its tile opens the app
        install(READER);
        Intent added = packageIntent(Intent.ACTION_PACKAGE_ADDED, READER);
        // Each registered AppInstallReceiver gets the added intent directly on the test thread,
        // with the application as its context.
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof AppInstallReceiver)
                .forEach(r -> r.broadcastReceiver.onReceive(app, added));
        // Position 1 still holds the reader tile, which now opens the installed app instead of
        // downloading.
        tap(grid, 1);
        Intent launch = started("the app", i -> Intent.ACTION_MAIN.equals(i.getAction()));
        assertEquals(READER, launch.getComponent().getPackageName());
        waitUntil("the open report", () -> reported("open").equals(asList("app_01")));
    }

    /**
     * Package added and removed broadcasts move apps between the recommended grid and the commonly
     * used grid, and update AppInfoCache's list of installed apps.
     */
    @Test
    public void j7_packageBroadcastsMoveAppsAndTheGridFollows() throws Exception {
        for (String pkg : asList(READER, CAMERA, "com.sysaren.demo.chat", "com.sysaren.demo.shortvideo")) {
            install(pkg);
        }
        HostActivity tab = startTab();
        // Four rows are the title row plus three apps; the installed reader and camera are not
        // offered.
        RecyclerView grid = appGrid(tab, 4);
        assertEquals(asList("城市出行", "口袋音乐", "健康步数"), appNames(grid));
        GridView used = tab.findViewById(R.id.grid_service_commonly_app);
        waitUntil("the commonly used apps", () -> texts(used).equals(asList("微聊", "短视频", "天天阅读")));

        // The package leaves the shadow package manager before the broadcast, so the receiver
        // finds it already gone.
        shadowOf(app.getPackageManager()).removePackage(READER);
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, READER));
        // The removed reader comes back at the end of the recommended grid and leaves the commonly
        // used one.
        waitUntil("the removed app in the grid", () -> appNames(grid).equals(asList("城市出行", "口袋音乐", "健康步数", "天天阅读")));
        waitUntil("the removed app out of the commonly used", () -> texts(used).equals(asList("微聊", "短视频")));
        assertFalse(packages(AppInfoCache.getInstance().getInstalledAppInfos()).contains(READER));

        // Travel leaves the grid without joining the commonly used list, while shop joins that
        // list as 网购商城.
        install(TRAVEL);
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, TRAVEL));
        install("com.sysaren.demo.shop");
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.sysaren.demo.shop"));
        waitUntil("the installed app in the commonly used", () -> texts(used).equals(asList("微聊", "短视频", "网购商城")));
        waitUntil("the installed app out of the grid", () -> appNames(grid).equals(asList("口袋音乐", "健康步数", "天天阅读")));
        // Compared as sets; only camera and travel remain in the cache's installed list, since the
        // reader was removed and the other installed packages are not among its entries.
        assertEquals(new HashSet<>(asList(CAMERA, TRAVEL)), new HashSet<>(packages(AppInfoCache.getInstance().getInstalledAppInfos())));
    }

    /**
     * A switch to mobile data hangs up a running download and asks through a dialog; back on Wi-Fi
     * the download connects to the server again and the dialog closes.
     */
    @Test
    public void j8_networkSwitchHangsUpAndResumesDownloads() throws Exception {
        RecyclerView grid = appGrid(startTab());
        StallServer stall = new StallServer();
        // The tile's apk url now points at a StallServer, so the download keeps running for the
        // rest of the test.
        tile(grid, 1).apkUrl = stall.url();
        tap(grid, 1);
        waitRunning(grid, 1);
        // 100 of 285 bytes with integer percent gives 100 * 100 / 285 = 35, so at least 35 means
        // the first burst arrived.
        waitUntil("progress of 100 of 285 bytes", () -> tile(grid, 1).progress >= 35);

        switchNetwork(ConnectivityManager.TYPE_MOBILE);
        // The switch dialog is a ServiceDialogActivity started with a type extra of 3.
        Intent ask = started("the switch dialog", ServiceDialogActivity.class);
        assertEquals(3, ask.getIntExtra("type", 0));
        waitTile(grid, 1, "继续");
        assertEquals("hung up (pending)", 3, tile(grid, 1).state);

        // started only records the intent, so the dialog activity is opened here with it to check
        // its buttons.
        Activity dialog = open(ServiceDialogActivity.class, ask);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(asList("继续下载", "停止下载")));
        switchNetwork(ConnectivityManager.TYPE_WIFI);
        // hits counts accepted connections, so a second one means the download started again
        // against the server.
        waitUntil("the download resumed", () -> stall.hits.get() == 2);
        waitTile(grid, 1, "暂停");
        // The dialog activity finishes by itself once Wi-Fi returns, without a button press.
        assertTrue(dialog.isFinishing());
    }

    /**
     * Selected services come from the CMS, are cached as a string in the module's shared
     * preferences, reported on show, and fetched again after each of two bus events.
     */
    @Test
    public void j9_selectedServicesShownCachedReportedAndReloaded() throws Exception {
        HostActivity tab = startTab();
        GridView services = tab.findViewById(R.id.gv_service);
        waitUntil("the selected services", () -> services.getAdapter().getCount() == 4);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            codes.add(((SelectedServiceResponse.DataBean.ListBean) services.getAdapter().getItem(i)).conCode);
        }
        assertEquals(asList("hd_taxi", "hd_bill", "ms_sel_food", "ms_sel_movie"), codes);
        // The cached string must contain the last service code in quotes.
        assertTrue(app.getSharedPreferences("com.sysaren.linkme.app.service", 0)
                .getString("srv_selected_cache", "").contains("\"ms_sel_movie\""));
        waitUntil("exposure reports", () -> reported("show").containsAll(asList("hd_taxi", "hd_bill", "ms_sel_food", "ms_sel_movie"))
                && CmsServer.monitorHits().containsAll(asList("/monitor/show?ad=ms_sel_food", "/monitor/show?ad=ms_sel_movie")));

        // Clearing the request log lets the count below see only requests caused by the two
        // events.
        CmsServer.clear();
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(23, new Bundle()));
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(64, new Bundle()));
        // Each of the two events must cause its own request, so one request is not enough.
        waitUntil("two reloads", () -> CmsServer.requests().stream()
                .filter(r -> r.get("_path").equals("/cms/getSelectedService")).count() == 2);
    }

    /**
     * The commonly used section lists the three installed apps, and nothing else, under its
     * visible heading.
     */
    @Test
    public void j10_commonlyUsedAppsAreTheInstalledOnes() throws Exception {
        for (String pkg : asList("com.sysaren.demo.chat", "com.sysaren.demo.shortvideo", "com.sysaren.demo.shop")) {
            install(pkg);
        }
        HostActivity tab = startTab();
        GridView used = tab.findViewById(R.id.grid_service_commonly_app);
        waitUntil("the commonly used apps", () -> used.isShown() && used.getAdapter().getCount() > 0);
        // The checks run only after settle, so they see the grid after it first became non-empty
        // rather than at that moment.
        settle(500);
        assertTrue(tab.findViewById(R.id.tv_commonly_app).isShown());
        // Compared as sets, so the order of the commonly used apps is not checked here.
        assertEquals(new HashSet<>(asList("微聊", "短视频", "网购商城")), new HashSet<>(texts(used)));
        assertEquals(3, used.getAdapter().getCount());
    }

    @Test
    public void j11_hostDialogsShowAndFinishWithTheirDialog() throws Exception {
        // 1: a message with its button
        Activity normal = dialogActivity(1, "流量包已到账", "title", "提示", "isSingleBt", "好的");
        // Extras come as string pairs: title shows first, then the close mark ×, the message and
        // the single button's text.
        assertEquals(asList("提示", "×", "流量包已到账", "好的"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        press(ShadowDialog.getLatestDialog(), "好的");
        assertTrue(normal.isFinishing());
        // isSingleBt given as the boolean flag: the one button still has a word
        open(ServiceDialogActivity.class, new Intent(app, ServiceDialogActivity.class)
                .putExtra("type", 1).putExtra("msg", "流量包已到账").putExtra("isSingleBt", true));
        // With isSingleBt as a boolean and no button text given, the one button shows 确定.
        press(ShadowDialog.getLatestDialog(), "确定");

        // 2: the UDP reminder, counted per package in the flow prefs
        ILibBisCmsContract.Factory.getSingleInstance().loadSrv(null);
        // The reminder text is a CMS config column, so the config must be loaded before the dialog
        // opens.
        waitUntil("the CMS config", () -> ILibBisCmsContract.Factory.getSingleInstance().getItem(ConfigConstant.Column.FLOW_UDP_GUIDE) != null);
        String pkg = "com.sysaren.demo.chat";
        Activity udp = dialogActivity(2, pkg);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                ILibBisCmsContract.Factory.getSingleInstance().getItem(ConfigConstant.Column.FLOW_UDP_GUIDE).cfgValue));
        press(ShadowDialog.getLatestDialog(), "知道了");
        assertTrue(udp.isFinishing());
        // After one show closed with 知道了 the per-package value in the flow prefs is 1|-1; after
        // the second, closed with 不再提醒, it is 2|1.
        assertEquals("1|-1", app.getSharedPreferences("flow_name_sharepre", 0).getString("udp_" + pkg, null));
        udp = dialogActivity(2, pkg);
        press(ShadowDialog.getLatestDialog(), "不再提醒");
        assertTrue(udp.isFinishing());
        assertEquals("2|1", app.getSharedPreferences("flow_name_sharepre", 0).getString("udp_" + pkg, null));
        Dialog last = ShadowDialog.getLatestDialog();
        // Once 不再提醒 was pressed, the third start finishes at once without a new dialog: the latest
        // dialog is still the old, dismissed one.
        assertTrue(dialogActivity(2, pkg).isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == last && !last.isShowing());

        // 4: token error; feedback opens the help page
        Activity token = dialogActivity(4, "登录已失效");
        // Feedback opens the help url in ActionItemActivity and finishes the dialog activity.
        press(ShadowDialog.getLatestDialog(), "立即反馈");
        assertEquals(PAWifiConfig.getHelpUrl(), started("the help page", ActionItemActivity.class).getStringExtra("param_url"));
        assertTrue(token.isFinishing());
    }

    // ---- helpers, shared with ServiceRulesTest ----

    /** The host's activity with the service tab, as the host shows it. */
    static HostActivity startTab() {
        // Every test here and in ServiceRulesTest reaches the tab this way, with no intent given.
        return open(HostActivity.class, null);
    }

    /** ServiceDialogActivity started as the host does, with extra "type", "msg" and more string extras. */
    static Activity dialogActivity(int type, String msg, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDialogActivity.class)
                .putExtra("type", type).putExtra("msg", msg);
        // Keys and values alternate and all values go in as strings, so isSingleBt passed here is
        // a string, unlike the boolean j11 passes; an odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(ServiceDialogActivity.class, intent);
    }

    static ViewPager pager(Activity tab) throws Exception {
        ViewPager pager = tab.findViewById(R.id.vp_pager);
        // Waits for exactly four pages, so it only fits a CMS answer with four channels.
        waitUntil("the channel tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        return pager;
    }

    /**
     * Reads each page title from the adapter in page order.
     */
    static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The recommended-apps grid once it has its title row and four apps. */
    static RecyclerView appGrid(Activity tab) throws Exception {
        // Five rows are the title row plus four apps.
        return appGrid(tab, 5);
    }

    static RecyclerView appGrid(Activity tab, int rows) throws Exception {
        RecyclerView grid = tab.findViewById(R.id.recycler_view_service_lovely_app);
        // Polls until the adapter's item count, title row included, equals rows.
        waitUntil("the recommended apps", () -> grid.getAdapter().getItemCount() == rows);
        return grid;
    }

    static ServiceAppInfoResponse.AppInfo tile(RecyclerView grid, int position) {
        // Positions count the title row, so position 1 is the first app.
        return ((AppGridAdapter) grid.getAdapter()).getAppInfo(position);
    }

    static List<String> appNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the title row at position 0.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            names.add(tile(grid, i).appName);
        }
        return names;
    }

    static List<String> packages(List<ServiceAppInfoResponse.AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (ServiceAppInfoResponse.AppInfo info : apps) {
            names.add(info.pkgName);
        }
        return names;
    }

    /** Taps a tile; at once when it is laid out (no looper run before the tap). */
    static void tap(RecyclerView grid, int position) throws Exception {
        // A holder found at once is clicked without waiting, so no queued work runs between the
        // caller's last step and the tap.
        if (grid.findViewHolderForAdapterPosition(position) == null) {
            waitUntil("tile " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        }
        // The holder is looked up again, because the one found inside the wait is not kept.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits until the tile shows this download state text. */
    static void waitTile(RecyclerView grid, int position, String state) throws Exception {
        // The holder is looked up on each poll; a position not laid out yet counts as no match.
        waitUntil("tile " + position + " " + state, () -> {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.tv_service_app_download_state);
            return text != null && text.isShown() && state.equals(text.getText().toString());
        });
    }

    /** Waits until the tile's download runs (state 6; waiting, 7, looks the same). */
    static void waitRunning(RecyclerView grid, int position) throws Exception {
        waitTile(grid, position, "暂停");
        // Checked after the text wait, so the model state is read only once the tile shows the
        // pause text.
        waitUntil("tile " + position + " running", () -> tile(grid, position).state == 6);
    }

    /** The aids of the reports the server got with this label, in order. */
    static List<String> reported(String label) {
        // A report without a label never matches, since label.equals(null) is false; order is the
        // order CmsServer recorded.
        List<String> aids = new ArrayList<>();
        CmsServer.reports().stream().filter(r -> label.equals(r.get("label"))).forEach(r -> aids.add(r.get("aid")));
        return aids;
    }

    static Intent started(String what, Class<?> screen) throws Exception {
        // Matches on the explicit component's class name; intents with no component are skipped.
        return started(what, i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** Waits for an activity start that matches; the ones before it are dropped. */
    static Intent started(String what, Predicate<Intent> match) throws Exception {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            // getNextStartedActivity removes each intent it returns, so starts that do not match
            // are gone for later calls of started.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Installs a package with a launcher activity. */
    static void install(String pkg) {
        // The app label is the package name, through nonLocalizedLabel.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The launcher activity is the package plus ".Main", given a MAIN and LAUNCHER filter so a
        // launch-intent lookup for the package can resolve it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static Intent packageIntent(String action, String pkg) {
        // The package: scheme carries the package name, as the system's package broadcasts do.
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    /** The texts a view tree shows, in order; a list's or grid's rows are asked of its adapter. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Hidden views and all their children give no text; INVISIBLE and GONE both count as
        // hidden.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            // Empty TextViews are left out, so a blank label adds nothing to the list.
            if (((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        } else if (v instanceof android.widget.AdapterView) {
            // Rows are built fresh from the adapter with no recycled view, so rows off screen are
            // read too and the AdapterView's own children are not.
            Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.addAll(texts(a.getView(i, null, (ViewGroup) v)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Presses the dialog's shown button with this text. */
    static void press(Dialog dialog, String text) {
        assertTrue(dialog.isShowing());
        List<View> views = new ArrayList<>();
        // findViewsWithText matches text that contains the word, ignoring case, so the loop below
        // also requires a shown view with exactly equal text; the list is cast through List<?>
        // because the method takes an ArrayList.
        dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle(); // the dismiss listener
                return;
            }
        }
        // The message lists the dialog's shown texts so a failure tells which buttons there were.
        throw new AssertionError("no button " + text + " in " + texts(dialog.getWindow().getDecorView()));
    }

    /**
     * An apk url that answers the first 100 bytes at once and then one byte a second, so the
     * download keeps running (until {@link #release}, after which the rest comes at once).
     */
    static final class StallServer {
        /**
         * Port 0 lets the system pick a free port; the socket is bound to the loopback address
         * only, with a backlog of 50.
         */
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Counts accepted connections; j8 reads a count of 2 as the download having resumed.
         */
        final AtomicInteger hits = new AtomicInteger();
        /**
         * Volatile so answer threads see release before their next byte.
         */
        private volatile boolean whole;

        StallServer() throws IOException {
            // Registered before the apk is read, so closeAll still closes the socket opened by the
            // field even if reading fails.
            stalls.add(this);
            byte[] apk = Files.readAllBytes(new File(CmsServer.DATA, "apk/demo.apk").toPath());
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        // Blocks until a client connects; once the socket is closed this throws,
                        // which ends the loop.
                        Socket s = socket.accept();
                        hits.incrementAndGet();
                        // Each connection gets its own thread, so a hung-up download and its
                        // resume can overlap.
                        Thread answer = new Thread(() -> {
                            try (Socket open = s) {
                                // Reads once to take the request without parsing it, so any path
                                // and any range request get the whole body from byte 0.
                                open.getInputStream().read(new byte[8192]);
                                OutputStream out = open.getOutputStream();
                                // Content-Length is the full apk length while the bytes trickle
                                // in, so the client measures progress against the full size.
                                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes("US-ASCII"));
                                out.write(apk, 0, 100);
                                // Flushes before each pause so the client gets every byte as
                                // written; stops once the server socket is closed.
                                for (int sent = 100; sent < apk.length && !socket.isClosed(); sent++) {
                                    out.flush();
                                    // One byte a second after the first 100; release makes the
                                    // pause zero.
                                    Thread.sleep(whole ? 0 : 1000);
                                    out.write(apk[sent]);
                                }
                            } catch (IOException | InterruptedException gone) {
                                // the download was stopped
                            }
                        });
                        // Daemon threads do not keep the JVM alive once the tests end.
                        answer.setDaemon(true);
                        answer.start();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }, "StallServer");
            t.setDaemon(true);
            t.start();
        }

        String url() {
            // The path is never read by the server; any path returns the same apk.
            return "http://127.0.0.1:" + socket.getLocalPort() + "/apk/slow.apk";
        }

        void release() {
            // Takes effect before the next byte of every running answer.
            whole = true;
        }

        void close() throws IOException {
            // Stops accepting and lets running answers stop at their next byte, but does not
            // itself close sockets already accepted.
            socket.close();
        }
    }
}
