/*
 * Drives the news screens the way the host opens them and checks what the CMS server records,
 * which activities start and what the lists show. The service tab's pager, the channel and column
 * screens opened by URI, the article page and the web pages each get one test. Static helpers,
 * also used by NewsRulesTest, select a page, unwrap the list adapter, tap rows, scroll to the end
 * and pull to refresh with dispatched touch events. News requests are read as "category pageNum
 * rStatus" from the server's request log. Bus events are collected only after listenBus, and that
 * subscription is dropped after each test.
 */
package com.sysaren.linkme.app.service;

import static com.sysaren.linkme.app.service.ServiceTabJobsTest.startTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaren.linkme.app.service.adapter.NewsListAdapter;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse.DataBean.ConListBean;
import com.sysaren.linkme.host.CmsServer;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.storage.ILibStorageContract;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/** One test a news job (J2, J3, J4, J12–J15), each started as the host starts it. */
public class NewsJobsTest extends HostTestBase {

    /**
     * Static so the static helpers can read it; listenBus clears it before subscribing.
     */
    static final List<BusEvent> busSeen = new ArrayList<>();
    static Subscription busListener;

    @After
    public void stopListening() {
        if (busListener != null) {
            busListener.unsubscribe();
        }
    }

    @Test
    public void j2_channelListPagesOnAndRefreshes() throws Exception {
        // Page 0 is the headline channel; its first page brings 6 rows.
        ListView lv = newsList(startTab(), 0);
        assertEquals("tt_1001", code(lv, 0));
        assertEquals(6, rows(lv));
        assertEquals("toutiao 1 refresh", lastNews());

        // Stopping within the last rows asks for the next page: 6 rows grow to 11, then to 14.
        scrollToEnd(lv);
        waitUntil("page 2", () -> rows(lv) == 11);
        assertEquals("toutiao 2 loadmore", lastNews());
        assertEquals("tt_2001", code(lv, 6));
        scrollToEnd(lv);
        waitUntil("page 3", () -> rows(lv) == 14);
        assertEquals("toutiao 3 loadmore", lastNews());

        TextView tip = ((View) lv.getParent()).findViewById(R.id.tv_update);
        // Cleared so the text checked after the pull must come from this refresh.
        tip.setText("");
        pull(lv);
        // A refresh replaces the 14 paged rows with page 1's 6.
        waitUntil("refreshed", () -> rows(lv) == 6);
        assertEquals("toutiao 1 refresh", lastNews());
        assertEquals("智能推荐了4条新内容", tip.getText().toString());
    }

    @Test
    public void j3_tapOpensItemAndReportsClick() throws Exception {
        ListView lv = newsList(startTab(), 0);
        // Row 1 is an article, so the intent carries its recommendation extras.
        tap(lv, 1); // tt_1002, a "UC" article: opened with its recommendation extras
        Intent open = nextStarted();
        assertEquals(AdvAndNewsActivity.class.getName(), open.getComponent().getClassName());
        // CmsServer.start() is called here for the server's base address.
        assertEquals(CmsServer.start() + "/page/news.html?id=tt_1002", open.getStringExtra("param_url"));
        assertEquals("rec_tt_1002", open.getStringExtra("recoid"));
        assertEquals("click_toutiao", open.getStringExtra("label"));
        assertEquals("1", open.getStringExtra("reportType"));

        // Clearing the server's log means the waits below can only match this tap.
        CmsServer.clear();
        tap(lv, 2); // ms_1003, an ad: click report and its click url
        open = nextStarted();
        assertEquals(CmsServer.start() + "/page/news.html?id=ms_1003", open.getStringExtra("param_url"));
        // An ad tap hits its click monitor address and also sends a click report.
        waitUntil("click url", () -> CmsServer.monitorHits().contains("/monitor/click?ad=ms_1003"));
        waitUntil("click report", () -> report("ms_1003", "click") != null);
        Map<String, String> r = report("ms_1003", "click");
        assertEquals("2", r.get("reportType"));
        assertTrue(r.get("expandContent").contains("toutiao"));
    }

    @Test
    public void j4_localChannelShowsBannersAndCityBar() throws Exception {
        // Stored before the tab starts, so the local channel asks for this city's news.
        ILibStorageContract.Factory.getSingleInstance(app).getSharedPreference(app, "com.sysaren.linkme.app.service")
                .put("manualCityName", "广州");
        HostActivity a = startTab();
        ListView lv = newsList(a, 1);
        // In the local channel, row 0 is the banner and service grid, so news starts at row 1.
        assertEquals("bd_1001", code(lv, 1));
        assertEquals("440100", lastNewsRequest().get("city")); // the chosen city's code
        View header = rowView(lv, 0);
        AdapterView<?> grid = header.findViewById(R.id.gv_service);
        assertEquals(4, grid.getAdapter().getCount());
        // Cell views are built straight from the grid adapter to read their titles.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("路况", ((TextView) cell.findViewById(R.id.tv_service_first_tittle)).getText().toString());

        // A grid cell opens its page in ActionItemActivity.
        grid.performItemClick(cell, 1, 1);
        Intent page = nextStarted();
        assertEquals(ActionItemActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(CmsServer.start() + "/page/life.html?tab=traffic", page.getStringExtra("param_url"));

        // The city bar in the header opens the picker.
        header.findViewById(R.id.rl_location).performClick();
        assertEquals(CitySelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void j12_channelScreenTabsRenameAndBack() throws Exception {
        listenBus();
        // With no databases folder, the screen must copy the city table itself before it can look
        // up the city code.
        File dbs = app.getDatabasePath("CityData.db").getParentFile(); // a fresh install: no databases folder
        // listFiles would return null for a missing folder, so that case loops over an empty
        // array.
        for (File f : dbs.exists() ? dbs.listFiles() : new File[0]) {
            f.delete();
        }
        dbs.delete();
        // The located "广州市" names the local tab "广州".
        ILibLocationContract.Factory.setLocation(new Location("中国", "广东省", "广州市", "23.13", "113.26"));
        SrvNewsActivity a = openUri(SrvNewsActivity.class, "linkme://service/srvnews?jmpsrc=home");
        ProgressBar loading = find(a.getWindow().getDecorView(), ProgressBar.class);
        // The progress bar shows while the channels load and is gone once the tabs are built.
        waitUntil("loading", () -> loading.getVisibility() == View.VISIBLE);
        waitUntil("tabs", () -> tabs(a).equals("头条|广州|视频|生活"));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_content).getVisibility());
        // news_list is null until the first page's view is inflated.
        waitUntil("news rows", () -> a.findViewById(R.id.news_list) != null && rows((ListView) a.findViewById(R.id.news_list)) == 6);
        ((ViewPager) a.findViewById(R.id.vp_pager)).setCurrentItem(1);
        waitUntil("local news", () -> lastNews().startsWith("bendi"));
        // The code comes from looking the located name up in the city table copied in this run.
        assertEquals("440100", lastNewsRequest().get("city")); // looked up in the copied city table

        Bundle city = new Bundle();
        city.putString("cityName", "上海");
        city.putString("cityCode", "310000");
        // Bus event 21 with a name and a code renames the local tab.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(21, city));
        waitUntil("renamed", () -> tabs(a).equals("头条|上海|视频|生活"));

        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        // Leaving the screen sends bus event 43.
        waitUntil("bus 43", () -> busIds().contains(43));
    }

    @Test
    public void j13_columnScreenListPagesOpensAndRefreshes() throws Exception {
        // The title is encoded so the Chinese text survives in the URI, and column picks the
        // category asked for.
        NewsActivity a = openUri(NewsActivity.class, "linkme://service/news?title=" + Uri.encode("热点资讯") + "&column=toutiao");
        ListView lv = a.findViewById(R.id.news_list);
        waitUntil("rows", () -> rows(lv) == 6);
        assertTrue(treeTexts(a.getWindow().getDecorView()).contains("热点资讯"));
        assertEquals("toutiao 1 refresh", lastNews());
        scrollToEnd(lv);
        waitUntil("page 2", () -> rows(lv) == 11);
        assertEquals("toutiao 2 loadmore", lastNews());
        // The ad in page 2 sends a show report once it is displayed.
        waitUntil("ad shown", () -> report("ms_1006", "show") != null);

        CmsServer.clear();
        tap(lv, 2); // ms_1003
        assertEquals(CmsServer.start() + "/page/news.html?id=ms_1003", nextStarted().getStringExtra("param_url"));
        waitUntil("click report", () -> report("ms_1003", "click") != null);

        pull(lv);
        waitUntil("refreshed", () -> rows(lv) == 6);
        assertEquals("toutiao 1 refresh", lastNews());

        // Lets the tip from the good refresh go away, so the tip read next comes from the failed
        // one.
        settle(1500); // the tip is gone
        NewsRulesTest.serverDown();
        pull(lv);
        waitUntil("refresh failed", () -> ((TextView) a.findViewById(R.id.tv_update)).getText().toString().equals("加载失败，请检查网络后重试"));
        CmsServer.start();
        // The retry asks for page 1 as a load-more and adds its 6 rows to the 6 already shown,
        // giving 12.
        a.findViewById(R.id.tv_foot_text).performClick(); // the footer's retry adds a page to the rows shown
        waitUntil("retried", () -> "toutiao 1 loadmore".equals(lastNews()));
        waitUntil("rows kept", () -> rows(lv) == 12);
    }

    @Test
    public void j14_articlePageLoadsAndWarnsOffWifi() throws Exception {
        listenBus();
        String url = CmsServer.start() + "/page/news.html?id=tt_1001";
        // The first open is on the Wi-Fi network set by the base setup, so bus event 19 is not
        // expected.
        AdvAndNewsActivity a = open(AdvAndNewsActivity.class, new Intent().putExtra("param_url", url).putExtra("url", url));
        assertEquals(url, shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        settle(200);
        assertFalse(busIds().contains(19));

        // On a mobile network, opening the article sends bus event 19.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        open(AdvAndNewsActivity.class, new Intent().putExtra("param_url", url));
        waitUntil("bus 19", () -> busIds().contains(19));
    }

    @Test
    public void j15_webChannelAndWebFragmentLoadUrlWithoutHeader() throws Exception {
        HostActivity a = startTab();
        ViewPager vp = a.findViewById(R.id.vp_pager);
        waitUntil("tabs", () -> vp.getAdapter() != null && vp.getAdapter().getCount() == 4);
        // Page 3 is the web channel, shown by a ServiceWebViewFragment.
        vp.setCurrentItem(3);
        waitUntil("web channel", () -> shownPage(a) instanceof ServiceWebViewFragment && shownPage(a).getView() != null);
        assertWebPage(shownPage(a).getView(), CmsServer.start() + "/page/life.html");

        ServiceWebFragment web = new ServiceWebFragment();
        Bundle args = new Bundle();
        args.putString("url", CmsServer.start() + "/page/news.html");
        web.setArguments(args);
        // A bare FragmentActivity hosts the fragment; commitNow makes its view exist before the
        // check.
        FragmentActivity holder = open(FragmentActivity.class, new Intent());
        holder.getSupportFragmentManager().beginTransaction().add(android.R.id.content, web).commitNow();
        assertWebPage(web.getView(), CmsServer.start() + "/page/news.html");
    }

    // ---- helpers shared with NewsRulesTest ----

    static void assertWebPage(View root, String url) {
        // Checks the first WebView in the tree and requires the first TextView there to be hidden.
        assertEquals(url, shadowOf(find(root, WebView.class)).getLastLoadedUrl());
        assertEquals(View.GONE, find(root, TextView.class).getVisibility());
    }

    static <T extends Activity> T openUri(Class<T> screen, String uri) {
        return open(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The host page now shown. */
    static Fragment shownPage(FragmentActivity a) {
        // With the host's "service" fragment present, its child fragments hold the pages;
        // otherwise the activity's own fragments do.
        Fragment main = a.getSupportFragmentManager().findFragmentByTag("service");
        List<Fragment> pages = main == null ? a.getSupportFragmentManager().getFragments() : main.getChildFragmentManager().getFragments();
        for (Fragment f : pages) {
            // The pager marks its current page with the user-visible hint, so the first such
            // fragment is taken; null means none yet.
            if (f != null && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    /** Selects the host tab's page and waits for its news rows. */
    static ListView newsList(FragmentActivity a, int page) throws Exception {
        ViewPager vp = a.findViewById(R.id.vp_pager);
        waitUntil("tabs", () -> vp.getAdapter() != null && vp.getAdapter().getCount() == 4);
        vp.setCurrentItem(page);
        // More than 3 adapter rows means the first page has arrived.
        waitUntil("news rows", () -> shownPage(a) instanceof NewsFragment && ((NewsFragment) shownPage(a)).getListView() != null
                && adapter(((NewsFragment) shownPage(a)).getListView()).getCount() > 3);
        settle(300);
        return ((NewsFragment) shownPage(a)).getListView();
    }

    static NewsListAdapter adapter(ListView lv) {
        // The list wraps its adapter in a HeaderViewListAdapter because of the pull header, so the
        // news adapter is unwrapped.
        return (NewsListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** News rows (the local channel's header row included). */
    static int rows(ListView lv) {
        return adapter(lv).getCount();
    }

    static String code(ListView lv, int row) {
        return ((ConListBean) adapter(lv).getItem(row)).conCode;
    }

    /** The list's child showing adapter row {@code row}, after a layout pass. */
    static View rowView(ListView lv, int row) throws Exception {
        // List positions count header views, so adapter row r is at r plus that count.
        lv.setSelection(row + lv.getHeaderViewsCount());
        settle(200);
        // Child indexes start at the first visible position: with one header and row 2 selected,
        // position 3 is first, so child 0 is returned.
        return lv.getChildAt(row + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    static void tap(ListView lv, int row) throws Exception {
        View v = rowView(lv, row);
        // The position includes the header views, and the id argument is given as the adapter row.
        lv.performItemClick(v, row + lv.getHeaderViewsCount(), row);
    }

    /** Scrolls to the last row and lets the scroll stop. */
    static void scrollToEnd(ListView lv) throws Exception {
        // Selecting the last position puts the last rows on screen.
        lv.setSelection(lv.getCount() - 1);
        settle(200);
        ((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the list's header down past its height and lets go. */
    static void pull(ListView lv) throws Exception {
        lv.setSelection(0);
        settle(200);
        // One time base keeps the gesture's events in order.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Thirteen moves of 30 px, from 80 to 440; with PullListViewNormal each adds (int)(30 /
        // 1.8) = 16 px, 208 px in all, which ends past the refresh height when 104 dp is under 208
        // px.
        for (int y = 80; y <= 450; y += 30) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The release starts the refresh because the header is taller than the refresh height.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** "category pageNum rStatus" of the last news request. */
    static String lastNews() {
        Map<String, String> r = lastNewsRequest();
        // Null when the server has logged no news request yet.
        return r == null ? null : r.get("category") + " " + r.get("pageNum") + " " + r.get("rStatus");
    }

    static Map<String, String> lastNewsRequest() {
        Map<String, String> last = null;
        // The whole log is scanned and the last matching request is kept.
        for (Map<String, String> r : CmsServer.requests()) {
            if (r.get("_path").startsWith("/cms/generalGetContent")) {
                last = r;
            }
        }
        return last;
    }

    static Map<String, String> report(String aid, String label) {
        // Returns the first report with both the aid and the label, or null.
        for (Map<String, String> r : CmsServer.reports()) {
            if (aid.equals(r.get("aid")) && label.equals(r.get("label"))) {
                return r;
            }
        }
        return null;
    }

    static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start.
        Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity started", i);
        return i;
    }

    static void listenBus() {
        busSeen.clear();
        // Replaces busListener with a new subscription.
        busListener = ILibBisBusContract.Factory.getSingleInstance().toObservable().subscribe(busSeen::add);
    }

    static List<Integer> busIds() {
        List<Integer> ids = new ArrayList<>();
        // A copy is iterated so an event added during the loop does not break the iteration.
        for (BusEvent e : new ArrayList<>(busSeen)) {
            ids.add(e.getId());
        }
        return ids;
    }

    static String tabs(Activity a) {
        // The indicator's first child holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each tab's texts are joined, and the tabs are separated by "|".
            s.append(i > 0 ? "|" : "").append(String.join("", treeTexts(strip.getChildAt(i))));
        }
        return s.toString();
    }

    static <V extends View> V find(View v, Class<V> type) {
        // Depth-first, parent before children, so the first match in layout order is returned.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
