/*
 * Robolectric tests of the news lists, run in the host's service tab and in the standalone news
 * and channel screens against the local CmsServer, whose address is swapped through the
 * "linkme.server" system property. Each test opens a screen through helpers from NewsJobsTest and
 * ServiceTabJobsTest and drives it with pulls, scrolls, touch drags or bus events. It then waits
 * for rows, tips, recorded requests or ad reports. Server loss is faked in two ways: with a closed
 * loopback port, which refuses connections, or with an open socket that never answers, which
 * leaves a load hanging. CmsServer.clear() calls reset the request log, so later waits count only
 * what follows them.
 */
package com.sysaren.linkme.app.service;

import static android.os.Looper.getMainLooper;
import static com.sysaren.linkme.app.service.NewsJobsTest.busIds;
import static com.sysaren.linkme.app.service.NewsJobsTest.code;
import static com.sysaren.linkme.app.service.NewsJobsTest.find;
import static com.sysaren.linkme.app.service.NewsJobsTest.lastNews;
import static com.sysaren.linkme.app.service.NewsJobsTest.listenBus;
import static com.sysaren.linkme.app.service.NewsJobsTest.newsList;
import static com.sysaren.linkme.app.service.NewsJobsTest.openUri;
import static com.sysaren.linkme.app.service.NewsJobsTest.pull;
import static com.sysaren.linkme.app.service.NewsJobsTest.rows;
import static com.sysaren.linkme.app.service.NewsJobsTest.scrollToEnd;
import static com.sysaren.linkme.app.service.NewsJobsTest.tabs;
import static com.sysaren.linkme.app.service.ServiceTabJobsTest.startTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaren.linkme.app.service.adapter.Banner;
import com.sysaren.linkme.app.service.adapter.NewsListAdapter;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse.DataBean.ConListBean;
import com.sysaren.linkme.app.service.ui.CustomScrollView;
import com.sysaren.linkme.host.CmsServer;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** The rules the news jobs rest on: paging, cache, row styles, exposure once, empty and failed answers. */
public class NewsRulesTest extends HostTestBase {

    @After
    public void stopListening() {
        // The listener is stopped through a new NewsJobsTest instance, because no instance of that
        // class belongs to this test.
        new NewsJobsTest().stopListening();
    }

    @Test
    public void refreshWritesCacheThatOutlivesLoadMoreAndServerLoss() throws Exception {
        ListView lv = newsList(startTab(), 0);
        scrollToEnd(lv);
        // Page 1 has 6 rows, as the cached check below shows, so 11 rows means page 2 added 5.
        waitUntil("page 2", () -> rows(lv) == 11);
        // Screens are closed so that the next startTab builds a new list, and that list can only
        // fill from the cache.
        new NewsJobsTest().closeScreens();

        serverDown();
        ListView again = newsList(startTab(), 0);
        assertEquals(6, rows(again)); // page 1 as the last refresh left it
        assertEquals("tt_1001", code(again, 0));
        TextView tip = ((View) again.getParent()).findViewById(R.id.tv_update);
        // The tip is cleared first, so the wait below sees only the text this failed pull sets.
        tip.setText("");
        pull(again);
        waitUntil("error tip", () -> tip.getText().toString().equals("加载失败，请检查网络后重试"));
        // A failed refresh leaves the cached rows in place.
        assertEquals(6, rows(again));
    }

    @Test
    public void loadMorePastTheLastPageKeepsRows() throws Exception {
        ListView lv = newsList(startTab(), 2); // video: 4, 3 and 2 rows
        scrollToEnd(lv);
        // Page 1 holds 4 rows and page 2 adds 3, which gives 7. Page 3 adds 2, which gives 9.
        waitUntil("page 2", () -> rows(lv) == 7);
        scrollToEnd(lv);
        waitUntil("page 3", () -> rows(lv) == 9);
        TextView tip = ((View) lv.getParent()).findViewById(R.id.tv_update);
        scrollToEnd(lv);
        // The fourth page is still requested, and the wait checks that request by its channel,
        // page and kind, even though the answer adds nothing.
        waitUntil("page 4 asked", () -> "video 4 loadmore".equals(lastNews()));
        waitUntil("no-more tip", () -> "已经是最新，请稍后再试".equals(tip.getText().toString()));
        assertEquals(9, rows(lv));
        assertEquals("vd_3002", code(lv, 8));
        // The no-latest view stays hidden because the list already has rows; only the tip reports
        // that there is nothing more.
        assertEquals(View.GONE, ((View) lv.getParent()).findViewById(R.id.rl_no_latest_news).getVisibility());
        TextView footer = lv.findViewById(R.id.tv_more_click);
        // After an empty page the footer goes back to its tap-to-load text, so the user can still
        // ask again.
        assertEquals("点击加载更多", footer.getText().toString());
    }

    @Test
    public void emptyFirstPageShowsNoInfoAndRetries() throws Exception {
        NewsActivity a = openUri(NewsActivity.class, "linkme://service/news?title=sport&column=sport");
        View noInfo = a.findViewById(R.id.rl_no_info_view);
        // The sport column's first page comes back empty, so the no-info view shows instead of a
        // list.
        waitUntil("no info", () -> noInfo.getVisibility() == View.VISIBLE);
        assertEquals("已经是最新，请稍后再试", ((TextView) a.findViewById(R.id.tv_update)).getText().toString());
        // The request log is cleared before the click, so the awaited refresh can only come from
        // the retry.
        CmsServer.clear();
        noInfo.performClick();
        waitUntil("retried", () -> "sport 1 refresh".equals(lastNews()));
    }

    @Test
    public void offlineShowsNetErrorOnlyWithoutCache() throws Exception {
        serverDown();
        // With the server unreachable, no network and nothing cached yet, only the net-error view
        // can fill the screen.
        setNetwork(-1);
        NewsActivity a = openUri(NewsActivity.class, "linkme://service/news?title=t&column=toutiao");
        View error = a.findViewById(R.id.rl_net_error);
        waitUntil("net error", () -> error.getVisibility() == View.VISIBLE);
        CmsServer.start();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The refresh is tapped only after the server and Wi-Fi are back, so this reload succeeds
        // and hides the error view.
        a.findViewById(R.id.tv_net_error_refresh).performClick();
        ListView lv = a.findViewById(R.id.news_list);
        waitUntil("rows", () -> rows(lv) == 6);
        assertEquals(View.GONE, error.getVisibility());

        new NewsJobsTest().closeScreens(); // offline again, now with the list cached
        serverDown();
        setNetwork(-1);
        NewsActivity b = openUri(NewsActivity.class, "linkme://service/news?title=t&column=toutiao");
        ListView cached = b.findViewById(R.id.news_list);
        waitUntil("cached rows", () -> rows(cached) == 6);
        // The extra second gives a late error time to show, so the assertion proves that the
        // cached rows keep the error view hidden.
        settle(1000);
        assertEquals(View.GONE, b.findViewById(R.id.rl_net_error).getVisibility());
    }

    /** The local column on its own screen: its header has no banners, and the rows show. */
    @Test
    public void localColumnScreenShowsItsRows() throws Exception {
        NewsActivity a = openUri(NewsActivity.class, "linkme://service/news?title=t&column=bendi");
        ListView lv = a.findViewById(R.id.news_list);
        // More than 3 rows is enough to show that the column's items load beneath its own header.
        waitUntil("rows", () -> rows(lv) > 3);
    }

    @Test
    public void reselectingATabRefreshesOnlyItsChannel() throws Exception {
        HostActivity a = startTab();
        ListView lv = newsList(a, 0);
        TextView tip = ((View) lv.getParent()).findViewById(R.id.tv_update);
        tip.setText("");
        CmsServer.clear();
        Bundle other = new Bundle();
        other.putString("channel", "video");
        // Bus 20 names the video channel, so the list on the first channel must ignore it.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(20, other));
        settle(500);
        // The empty tip proves that no refresh ran on this channel.
        assertEquals("", tip.getText().toString());

        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        // The first child of the indicator's strip is the tab already selected, so clicking it is
        // a reselection and refreshes only that channel.
        strip.getChildAt(0).performClick();
        waitUntil("refresh", () -> "toutiao 1 refresh".equals(lastNews()));
        waitUntil("tip", () -> tip.getText().length() > 0);
    }

    @Test
    public void bus44EndsTheLoadAndLaterRefreshesRun() throws Exception {
        HostActivity host = startTab();
        ListView tab = newsList(host, 0);
        settle(1500); // the first refresh's tip is gone
        // The load is cancelled on the first tab's list, and a later pull must still refresh it.
        cancelLoadBy44(tab);
        // the next page, not loaded yet, keeps its bus: shown, its reselection (bus 20) refreshes it
        newsList(host, 1);
        Bundle reselect = new Bundle();
        reselect.putString("channel", "bendi");
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(20, reselect));
        // Two content requests for bendi are expected: the page's first load when it was shown,
        // and the refresh that bus 20 triggered.
        waitUntil("the local page refreshed", () -> CmsServer.requests().stream()
                .filter(r -> r.get("_path").startsWith("/cms/generalGetContent") && "bendi".equals(r.get("category"))).count() == 2);
        closeScreens();
        NewsActivity a = openUri(NewsActivity.class, "linkme://service/news?title=t&column=toutiao");
        ListView column = a.findViewById(R.id.news_list);
        waitUntil("rows", () -> rows(column) == 6);
        settle(1500);
        // The same rule holds on the standalone column screen: after bus 44 a new pull still
        // refreshes.
        cancelLoadBy44(column);
    }

    @Test
    public void eachAdExposureIsReportedOnceWhenShown() throws Exception {
        // the guide seen: no slide-down hint over the list's foot, where the drags start
        app.getSharedPreferences("com.sysaren.linkme.app.service", 0).edit().putString("srvPopExist", "Y").commit();
        HostActivity a = startTab();
        ListView lv = newsList(a, 0);
        CustomScrollView tab = a.findViewById(R.id.scroller);
        CmsServer.clear();
        listenBus();
        drag(a, 400, 300, 0); // the header scrolls away, up to the channel tabs and not past them
        // The outer scroller stops exactly at the top of the highlight line, which equals its top
        // layout height, so the channel tabs stay pinned.
        assertEquals(a.findViewById(R.id.high_line_top).getTop(), tab.getScrollY());
        assertEquals(tab.getTopLayoutHeight(), tab.getScrollY());
        // The first shown ad needs three things: bus 70 once the scrolling settles, one show
        // report, and one hit on its monitor URL.
        waitUntil("shown ad", () -> busIds().contains(70) && shows("ms_1003") == 1
                && CmsServer.monitorHits().contains("/monitor/show?ad=ms_1003"));
        assertEquals(0, shows("ms_1006")); // below the fold
        drag(a, 400, 300, 100); // now the list scrolls, to near its end: page 2
        assertEquals(tab.getTopLayoutHeight(), tab.getScrollY());
        waitUntil("page 2", () -> rows(lv) == 11);
        scrollToEnd(lv);
        waitUntil("page 3", () -> rows(lv) == 14);
        scrollToEnd(lv); // past the last page: the last row is an ad
        waitUntil("last row's ad", () -> shows("gdt_3003") == 1);
        // Jumping to row 0 first lets the downward drag bring the header back instead of scrolling
        // the list.
        lv.setSelection(0);
        settle(200);
        // The y values rise from 70 to 460, so the finger moves down the screen.
        drag(a, 70, 100, 460); // at the list's top the header comes back, its scroll stop sends bus 70 again
        assertEquals(0, tab.getScrollY());
        // Two bus 70 events means one came from the first header scroll and one from this one.
        waitUntil("bus 70", () -> Collections.frequency(busIds(), 70) == 2);
        scrollToEnd(lv);
        settle(1000);
        // Even after the rows come back into view and the list scrolls to its end again, each ad
        // has exactly one show report and ms_1003 one monitor hit.
        assertEquals(1, shows("ms_1003"));
        assertEquals(1, shows("ms_1006"));
        assertEquals(1, shows("gdt_3003"));
        assertEquals(1, Collections.frequency(CmsServer.monitorHits(), "/monitor/show?ad=ms_1003"));
    }

    @Test
    public void rowStyleFollowsVideoFlagThenAdType() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each entry lists adType, hasVideo, category and the expected holder's class name. A true
        // hasVideo wins over adType, and the video category changes both the ad and the item
        // holder.
        String[][] table = {
                // adType, hasVideo, category, holder
                {"1", "false", null, "TextNewsHolder"},
                {"2", "false", null, "TextNewsHolder"},
                {"3", "false", null, "AdStyleOneHolder"},
                {"4", "false", null, "AdStyleTwoHolder"},
                {"4", "false", "video", "VideoChannelAdHolder"},
                {"5", "false", null, "AdStyleFiveHolder"},
                {"6", "false", null, "AdStyleSixHolder"},
                {"7", "false", null, "SpecialNewsHolder"},
                {"3", "true", null, "VideoItemHolder"},
                {"4", "true", "video", "VideoChannelItemHolder"},
                {"9", "false", null, "TextNewsHolder"},
        };
        List<Object> items = new ArrayList<>();
        for (String[] row : table) {
            ConListBean b = new ConListBean();
            b.adType = row[0];
            b.hasVideo = row[1];
            b.category = row[2];
            b.conTitle = "t" + items.size();
            b.isAd = "0";
            // Each bean's articles list holds the bean itself.
            b.articles = new ArrayList<>(Collections.singletonList(b));
            items.add(b);
        }
        // Null banners on a non-local channel give one row per item, so row i is table entry i.
        NewsListAdapter adapter = new NewsListAdapter(a, "toutiao", items, null);
        for (int i = 0; i < table.length; i++) {
            assertEquals("adType " + table[i][0], table[i][3], holderOf(adapter, i));
        }
        // adType 6: a page and a point for each picture set; the shown page's point stands apart
        ConListBean six = (ConListBean) items.get(6);
        // Both picture URLs carry the query row=6, so the check below can count their requests
        // apart from every other image.
        six.imageUrl = PAWifiConfig.getCmsUrl() + "/img/red.png?row=6";
        six.imageUrl2 = PAWifiConfig.getCmsUrl() + "/img/blue.png?row=6";
        View row = adapter.getView(6, null, new FrameLayout(a));
        // The row is attached as the content view, so its pager and points are laid out and can
        // load their pictures.
        a.setContentView(row);
        ViewGroup points = row.findViewById(R.id.banner_item_points);
        Supplier<List<Integer>> colors = () -> {
            List<Integer> out = new ArrayList<>();
            for (int i = 0; i < points.getChildCount(); i++) {
                out.add(((GradientDrawable) points.getChildAt(i).getBackground()).getColor().getDefaultColor());
            }
            return out;
        };
        // Two pictures give two points, and the first point, for the shown page, has the color
        // that differs.
        assertEquals(Arrays.asList(0xfffc5d4a, 0xccffffff), colors.get());
        ((ViewPager) row.findViewById(R.id.viewfilpper)).setCurrentItem(1);
        // Moving the pager to page 1 moves the differing color to the second point.
        assertEquals(Arrays.asList(0xccffffff, 0xfffc5d4a), colors.get());
        waitUntil("both pictures", () -> CmsServer.requests().stream().filter(r -> r.get("_path").endsWith("?row=6")).count() == 2);
        // On the local channel with a banner list the adapter adds a header row, so 11 items give
        // 12 rows.
        assertEquals(12, new NewsListAdapter(a, "bendi", items, new ArrayList<Banner>()).getCount());
        // Row 0 is that header: an empty banner list gives the bar without a grid, and one banner
        // gives the grid bar.
        assertEquals("LocalBarNoGridHolder", holderOf(new NewsListAdapter(a, "bendi", items, new ArrayList<Banner>()), 0));
        assertEquals("LocalGridBarHolder", holderOf(new NewsListAdapter(a, "bendi", items, Collections.singletonList(new Banner())), 0));
        // With null banners on the local channel, row 1 is still a plain text row.
        assertEquals("TextNewsHolder", holderOf(new NewsListAdapter(a, "bendi", items, null), 1));
    }

    @Test
    public void channelScreenShowsErrorThenRetries() throws Exception {
        serverDown();
        SrvNewsActivity a = openUri(SrvNewsActivity.class, "linkme://service/srvnews?jmpsrc=home");
        View error = a.findViewById(R.id.rl_net_error);
        waitUntil("error", () -> error.getVisibility() == View.VISIBLE);
        // No channels were ever loaded or cached, so the tab strip is empty.
        assertEquals("", tabs(a));
        CmsServer.start();
        a.findViewById(R.id.btn_retry).performClick();
        waitUntil("tabs", () -> tabs(a).equals("头条|北京|视频|生活"));
        assertEquals(View.GONE, error.getVisibility());

        closeScreens();
        try (ServerSocket stalled = new ServerSocket(0)) { // answers nothing: the load hangs past the 15 s wait
            System.setProperty("linkme.server", "http://127.0.0.1:" + stalled.getLocalPort());
            SrvNewsActivity b = openUri(SrvNewsActivity.class, "linkme://service/srvnews?jmpsrc=home");
            // The 15500 ms pass the 15 s wait by half a second.
            settle(15500);
            // After the wait the progress bar is hidden, and the tabs come from the cache the
            // successful load above wrote.
            assertEquals(View.GONE, find(b.getWindow().getDecorView(), ProgressBar.class).getVisibility());
            assertEquals("头条|北京|视频|生活", tabs(b)); // the cached channels
        }
    }

    // ---- helpers ----

    /** Pulls with the server not answering, sends bus 44 while the refresh is in flight, then pulls again. */
    static void cancelLoadBy44(ListView lv) throws Exception {
        // The socket stays open only inside the try. The OS queues the connection, but nothing
        // reads or answers it, so the pull stays in flight while bus 44 arrives.
        try (ServerSocket stalled = new ServerSocket(0)) {
            System.setProperty("linkme.server", "http://127.0.0.1:" + stalled.getLocalPort());
            pull(lv);
            settle(200);
            ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(44, new Bundle()));
            // The 1500 ms let the cancelled load finish its work before the socket closes.
            settle(1500);
        }
        CmsServer.start();
        // The log is cleared before the second pull, so the awaited refresh is the new one.
        CmsServer.clear();
        pull(lv);
        waitUntil("refreshed again", () -> "toutiao 1 refresh".equals(lastNews()));
    }

    /** Points the module at a loopback port where nothing listens. */
    static void serverDown() throws Exception {
        // Port 0 makes the OS pick a free port. The socket closes when the try ends, so
        // connections to that port are refused for as long as nothing else takes it.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("linkme.server", "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    /** A finger on the host's window: down at the first y, moved through the others, lifted. */
    static void drag(Activity a, int... ys) {
        // All events share one down time, and each event's own time is 20 ms after the one before.
        long t = SystemClock.uptimeMillis();
        // The loop runs ys.length + 1 times. drag(a, 400, 300, 0) gives a down at 400, moves at
        // 300 and 0, and an up at 0, all at x = 160. At least one y is needed, because with none
        // ys[-1] throws.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 160, ys[Math.min(i, ys.length - 1)], 0));
            // The main looper is idled after each event, so scroll and handler work runs before
            // the next event.
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Counts the reports the server recorded whose aid matches and whose label is "show". The
     * tests use this to prove that an ad was reported exactly once.
     */
    static int shows(String aid) {
        int n = 0;
        for (Map<String, String> r : CmsServer.reports()) {
            if (aid.equals(r.get("aid")) && "show".equals(r.get("label"))) {
                n++;
            }
        }
        return n;
    }

    static String holderOf(NewsListAdapter adapter, int row) {
        // With a null convertView and a new parent, the adapter builds a new row each time. The
        // tag's class then names the holder that the row's type picked.
        View v = adapter.getView(row, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return v.getTag().getClass().getSimpleName();
    }
}
