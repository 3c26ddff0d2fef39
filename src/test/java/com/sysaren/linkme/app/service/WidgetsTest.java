/*
 * Drives the module's custom views, one adapter, an interpolator and a request as a caller would,
 * under Robolectric, and checks what each shows, draws or sends. Time moves only through idle(),
 * which advances the main looper in 10 ms steps. Animation cases first call frames() so
 * choreographer frames follow that same clock, and peaks() then samples each view's scale every
 * step to time its pulses. Drawing is observed through Recorder, a Canvas that keeps the texts,
 * baselines and circle alphas a view draws. Request cases read what the server recorded through
 * CmsServer.requests(), matched by index to paths().
 */
package com.sysaren.linkme.app.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sysaren.linkme.app.service.adapter.AppGridAdapter;
import com.sysaren.linkme.app.service.adapter.LocalServiceAdapter;
import com.sysaren.linkme.app.service.adapter.LocalServiceItem;
import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.app.service.req.GameAppInfoRequest;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.ui.AllExpandGridView;
import com.sysaren.linkme.app.service.ui.AllExpandListView;
import com.sysaren.linkme.app.service.ui.CustomGridLayoutManager;
import com.sysaren.linkme.app.service.ui.CustomScrollView;
import com.sysaren.linkme.app.service.ui.LogoRefreshView;
import com.sysaren.linkme.app.service.ui.OverShootInterpolator;
import com.sysaren.linkme.app.service.ui.QuickIndexView;
import com.sysaren.linkme.app.service.ui.RecyclerAppData;
import com.sysaren.linkme.app.service.ui.SrvLoadingView;
import com.sysaren.linkme.app.service.ui.SwitchControlView;
import com.sysaren.linkme.app.service.ui.autoload.PullHeaderLinkme;
import com.sysaren.linkme.app.service.ui.autoload.PullHeaderWifi;
import com.sysaren.linkme.host.CmsServer;
import com.sysaren.linkme.lib.storage.ILibStorageContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** J16: the widgets and the request the module offers to callers, each used as a caller would. */
public class WidgetsTest extends HostTestBase {

    /** Lets ViewAnimator keep its own displayed child (Robolectric's shadow keeps another). */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /** delayTime/numColumns/autoPlay from the layout: pages of two items, wrapping; autoPlay false stays. */
    @Test
    @Config(shadows = RealViewAnimator.class)
    public void switchControlViewPages() throws Exception {
        // Positions reported to onItemClick, in order, so the click at the end can be checked
        // against the page then shown.
        List<Integer> clicked = new ArrayList<>();
        SwitchControlView.SwitchAdapter adapter = new SwitchControlView.SwitchAdapter() {
            @Override
            public void onItemClick(int pos, View v) {
                clicked.add(pos);
            }

            @Override
            public View getView(int position, View convertView) {
                // Reuses the convertView when the switcher passes one, so recycled pages get new
                // text rather than new views.
                TextView t = convertView != null ? (TextView) convertView : new TextView(app);
                t.setText("item" + position);
                return t;
            }
        };
        // Must run before the switchers are built so their timed paging follows the looper clock
        // from the start.
        frames();
        SwitchControlView playing = switcher("true", adapter);
        SwitchControlView still = switcher("false", adapter);
        List<String> pages = new ArrayList<>(); // each page shown, in turn, over 4.5 s
        // Samples every 100 ms and appends a page only when it differs from the last one kept.
        // With delayTime 1000, two columns and limitSize 5, the pages are item0 item1, item2
        // item3, item4, then wrap; about four switches in 4.5 s give five entries.
        for (int t = 0; t < 4500; t += 100) {
            String page = String.join(" ", treeTexts(playing.getCurrentView()));
            if (pages.isEmpty() || !page.equals(pages.get(pages.size() - 1))) {
                pages.add(page);
            }
            idle(100);
        }
        assertEquals(Arrays.asList("item0 item1", "item2 item3", "item4", "item0 item1", "item2 item3"), pages);
        // The switcher built with autoPlay false has had the same time pass but still shows its
        // first page.
        assertEquals(Arrays.asList("item0", "item1"), treeTexts(still.getCurrentView()));
        ((ViewGroup) playing.getCurrentView()).getChildAt(1).performClick();
        // After 4.5 s the playing switcher shows item2 item3, so its second child reports position
        // 3.
        assertEquals(Collections.singletonList(3), clicked);
    }

    private SwitchControlView switcher(String autoPlay, SwitchControlView.SwitchAdapter adapter) {
        // Builds the attributes as a layout inflater would supply them, which is where delayTime,
        // numColumns and autoPlay are read from.
        SwitchControlView view = new SwitchControlView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.delayTime, "1000").addAttribute(R.attr.numColumns, "2")
                .addAttribute(R.attr.autoPlay, autoPlay).build());
        view.setAdapter(adapter).limitSize(5).factory();
        // startAutoPlay is called for both views; only the autoPlay attribute differs between
        // them.
        view.startAutoPlay();
        return view;
    }

    /** The touched row's letter, once per change; each letter drawn on its row's baseline. */
    @Test
    public void quickIndexView() {
        QuickIndexView index = new QuickIndexView(app);
        // 540 px over 27 rows gives 20 px a row.
        layout(index, 60, 540); // rows of 20 px
        List<String> words = new ArrayList<>();
        index.setOnIndexChangeListener(words::add);
        // y 65 falls in row 65 / 20 = 3, reported as C. The move to 75 stays in row 3 and reports
        // nothing.
        touch(index, MotionEvent.ACTION_DOWN, 65);
        touch(index, MotionEvent.ACTION_MOVE, 75);
        // y 525 is row 26, Z. The move to 545 lies below the 540 px view and adds no entry.
        touch(index, MotionEvent.ACTION_MOVE, 525);
        touch(index, MotionEvent.ACTION_MOVE, 545);
        touch(index, MotionEvent.ACTION_UP, 545);
        // A new press in row 26 reports Z again even though the last letter was already Z.
        touch(index, MotionEvent.ACTION_DOWN, 530);
        assertEquals(Arrays.asList("C", "Z", "Z"), words);

        Recorder canvas = new Recorder();
        index.draw(canvas);
        assertEquals(27, canvas.texts.size());
        for (int i = 0; i < 27; i++) {
            // The row top is 20 * i, so subtracting it leaves the baseline's offset inside its own
            // row, which must fall in the row's lower half (10 to 20 px).
            float inRow = canvas.ys.get(i) - 20 * i;
            assertTrue(canvas.texts.get(i) + " at " + inRow, inRow >= 10 && inRow <= 20);
        }
    }

    /** 24 dp (18 px at ldpi) when wrapping or unlimited; one of three dots lit in turn every 400 ms until cancelled. */
    @Test
    @Config(qualifiers = "ldpi")
    public void srvLoadingView() throws Exception {
        SrvLoadingView loading = new SrvLoadingView(app, null);
        // At ldpi the density is 0.75, so 24 dp comes to 18 px. The same size results under
        // AT_MOST 100 and UNSPECIFIED.
        loading.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(18, loading.getMeasuredWidth());
        assertEquals(18, loading.getMeasuredHeight());
        layout(loading, 72, 24);
        loading.start();
        // Each check lands midway between the 400 ms switches, 200 ms after one, so step rounding
        // cannot tip it to a neighbouring dot.
        idle(200);
        assertEquals(0, litDot(loading));
        idle(400);
        assertEquals(1, litDot(loading));
        idle(400);
        assertEquals(2, litDot(loading));
        // cancle is the view's own method name. After it, 800 ms (two periods) pass, and dot 0 is
        // lit, so the cycle neither advanced nor carried on.
        loading.cancle();
        idle(800);
        assertEquals(0, litDot(loading));
    }

    private static int litDot(View v) {
        // Expects exactly three circles per draw and returns the index of the one drawn at full
        // alpha 255, or -1 if none is.
        Recorder canvas = new Recorder();
        v.draw(canvas);
        assertEquals(3, canvas.alphas.size());
        return canvas.alphas.indexOf(255);
    }

    /** The five icons pulse one after another, the cycle repeats, refreshComplete stops and hides it. */
    @Test
    public void logoRefreshView() throws Exception {
        // Frames must be paused and paced before logoRefreshing starts the pulse animations.
        frames();
        LogoRefreshView logo = new LogoRefreshView(app);
        logo.logoRefreshing(true);
        View[] icons = {logo.findViewById(R.id.iv_l_srv), logo.findViewById(R.id.iv_n_srv),
                logo.findViewById(R.id.iv_k_srv), logo.findViewById(R.id.iv_wifi_srv), logo.findViewById(R.id.iv_smile_srv)};
        // The icons must pulse in order, 150 ms apart, and the cycle repeats every 1400 ms.
        assertPulses(icons, 1400);
        logo.refreshComplete();
        // refreshComplete removes the icon row from layout (GONE), not merely hiding it.
        assertEquals(View.GONE, logo.findViewById(R.id.rl_txt_icon_srv).getVisibility());
        // Two more seconds with no icon reaching pulse scale shows the loop was stopped, not just
        // hidden.
        assertNull(peaks(icons, 2000)[0]);
    }

    /** Pull: the logo grows in; refreshing: the letters pulse in a loop; finish, even mid-pulse: the logo fades out and the loop stops. */
    @Test
    public void pullHeaderLinkme() throws Exception {
        frames();
        PullHeaderLinkme header = new PullHeaderLinkme(app, false);
        View logo = header.findViewById(R.id.iv_pull_refresh_linkme);
        // The first STATE_NORMAL starts the logo growing in. After 400 ms it is fully opaque.
        header.setState(PullHeaderLinkme.STATE_NORMAL, 0);
        idle(400);
        assertEquals(1f, logo.getAlpha(), 0.01f);
        header.setState(PullHeaderLinkme.STATE_NORMAL, 0);
        idle(100); // released while the logo still grows
        // Switching to refreshing 100 ms into a new grow-in must hide the logo at once rather than
        // wait for it to finish.
        header.setState(PullHeaderLinkme.STATE_REFRESHING, 0);
        assertEquals(View.INVISIBLE, logo.getVisibility());
        View[] letters = {header.findViewById(R.id.iv_l), header.findViewById(R.id.iv_n), header.findViewById(R.id.iv_k),
                header.findViewById(R.id.iv_wifi), header.findViewById(R.id.iv_smile)};
        assertPulses(letters, 1400);
        // assertPulses used 1000 + 1400 = 2400 ms, so this ends at 3500 ms. The third cycle,
        // starting at 2800 ms, has its smile peak due near 3550 ms, so the finish below lands
        // mid-pulse. Each 10 ms step checks that every letter scales evenly on both axes.
        for (int t = 0; t < 1100; t += 10) { // into the next cycle's smile pulse; each letter grows evenly
            idle(10);
            for (View letter : letters) {
                assertEquals(letter.getScaleX(), letter.getScaleY(), 0.01f);
            }
        }
        header.setState(PullHeaderLinkme.STATE_REFRESHING_FINISH, 0);
        // Finishing shows the logo again immediately. 600 ms later it and the letter row are
        // invisible, and no letter pulses in the next two seconds.
        assertEquals(View.VISIBLE, logo.getVisibility());
        idle(600);
        assertEquals(View.INVISIBLE, logo.getVisibility());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.rl_txt_icon).getVisibility());
        assertNull(peaks(letters, 2000)[0]);
    }

    /** The same states for the Wi-Fi header: its bars pulse from the logo up, in a loop, until finished (here mid-pulse). */
    @Test
    public void pullHeaderWifi() throws Exception {
        frames();
        PullHeaderWifi header = new PullHeaderWifi(app, false);
        View icon = header.findViewById(R.id.iv_pull_refresh_wifi);
        header.setState(PullHeaderWifi.STATE_NORMAL, 0);
        idle(400);
        assertEquals(1f, icon.getAlpha(), 0.01f);
        header.setState(PullHeaderWifi.STATE_NORMAL, 0);
        idle(100);
        header.setState(PullHeaderWifi.STATE_REFRESHING, 0);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        View[] bars = {header.findViewById(R.id.iv_wifi_logo), header.findViewById(R.id.iv_wifi_bottom),
                header.findViewById(R.id.iv_wifi_middle), header.findViewById(R.id.iv_wifi_top)};
        // Four bars, cycle 1250 ms, each peaking 150 ms after the previous one, starting from the
        // logo.
        assertPulses(bars, 1250);
        // assertPulses used 1000 + 1250 = 2250 ms, so the finish comes at 3000 ms. The cycle that
        // started at 2500 ms has its top bar (i = 3) peaking at 2500 + 600 = 3100 ms.
        idle(750); // finished while the top bar still pulses
        header.setState(PullHeaderWifi.STATE_REFRESHING_FINISH, 0);
        idle(600);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertNull(peaks(bars, 2000)[0]);
    }

    /** Animation frames every 10 ms of the looper's clock (by default Robolectric runs a whole animation at once). */
    private static void frames() {
        // Paused, the choreographer delivers frames only as the looper clock advances. A 10 ms
        // frame delay gives one frame per idle() step.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
    }

    /** Icon i peaks at 150 ms + 150 ms * i, and the first again one cycle later. */
    private static void assertPulses(View[] icons, long cycle) {
        // The first window covers one second, enough for five icons peaking at 150, 300, 450, 600
        // and 750 ms, each within 40 ms.
        Long[] at = peaks(icons, 1000);
        for (int i = 0; i < icons.length; i++) {
            assertNotNull("icon " + i + " never pulsed", at[i]);
            assertEquals("icon " + i, 150 + 150 * i, at[i], 40);
        }
        // This second window starts 1000 ms in, so the first icon's next peak at cycle + 150 shows
        // up at cycle - 1000 + 150; for 1400 that is 550 ms.
        Long again = peaks(icons, cycle)[0];
        assertNotNull("no second cycle", again);
        assertEquals(cycle - 1000 + 150, again, 60);
    }

    /** For each view, the time (ms from now, in 10 ms steps) its scale first reaches 1.29, or null. */
    private static Long[] peaks(View[] views, long within) {
        // Each entry keeps only its first crossing and stays null if the view never reaches 1.29
        // within the window. Resolution is one 10 ms step.
        Long[] at = new Long[views.length];
        for (long t = 10; t <= within; t += 10) {
            idle(10);
            for (int i = 0; i < views.length; i++) {
                if (at[i] == null && views[i].getScaleX() >= 1.29f) {
                    at[i] = t;
                }
            }
        }
        return at;
    }

    /** Dragged by the finger within 0..topLayoutHeight; a release near the top hides the header and tells the listener. */
    @Test
    public void customScrollView() throws Exception {
        CustomScrollView scroll = new CustomScrollView(app);
        LinearLayout content = new LinearLayout(app);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(new View(app), new LinearLayout.LayoutParams(-1, 300));
        RelativeLayout title = new RelativeLayout(app);
        // The scroll view looks up this id; the title sits from 300 to 350 px inside 1350 px of
        // content.
        title.setId(R.id.high_line_top);
        content.addView(title, new LinearLayout.LayoutParams(-1, 50));
        content.addView(new View(app), new LinearLayout.LayoutParams(-1, 1000));
        scroll.addView(content);
        // Attaching to an activity gives the scroll view a real size and layout before any drag.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(scroll);
        idle(100);
        scroll.setTopLayoutHeight(300);
        int[] popped = {0};
        scroll.monitorSrvPopToTop(() -> popped[0]++);

        // Before setCanScroll(true), a 250 px upward drag leaves the view at 0.
        drag(scroll, 400, 300, 150);
        assertEquals(0, scroll.getScrollY());
        scroll.setCanScroll(true);
        // With scrolling on, the finger moves up 150 px and the content follows exactly: 400 - 250
        // = 150.
        drag(scroll, 400, 300, 250);
        assertEquals(150, scroll.getScrollY());
        // A further 100 px brings it to 250, with the title 50 px from the top. The release then
        // snaps it to topLayoutHeight 300, marks the header hidden and calls the listener once.
        drag(scroll, 400, 300); // the title ends 50 px from the top
        assertEquals(300, scroll.getScrollY());
        assertTrue(scroll.topViewisHided());
        assertEquals(1, popped[0]);
        // A 1000 px downward drag is held at 0 and shows the header again.
        drag(scroll, 100, 400, 1100);
        assertEquals(0, scroll.getScrollY());
        assertFalse(scroll.topViewisHided());
        // With this preference stored, the same kind of drag still ends hidden at 300, but the
        // listener is not called a second time.
        ServiceHelper.putPref(app, "srvPopExist", "Y");
        drag(scroll, 400, 300, 150);
        assertEquals(300, scroll.getScrollY());
        assertEquals(1, popped[0]);
    }

    private static void drag(View v, float... ys) {
        // Events are spaced 100 ms apart at a fixed x: down at the first y, a move to each later
        // y, and up at the last y.
        long t = 0;
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, t + 100, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
    }

    /**
     * The service tab's grid, a title row over apps in 4 columns, is measured to its rows, each
     * cell at its share of the width (pictures of 4:1 here), also when its cells come recycled.
     */
    @Test
    public void customGridLayoutManager() {
        RecyclerView grid = new RecyclerView(app);
        CustomGridLayoutManager manager = new CustomGridLayoutManager(app, 4);
        // Position 0 (the title) takes all 4 spans; every other item takes one.
        manager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 4 : 1;
            }
        });
        grid.setLayoutManager(manager);
        int[] count = {10};
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                ImageView cell = new ImageView(app);
                cell.setAdjustViewBounds(true);
                // A 40 x 10 bitmap with adjusted bounds and full-width params makes each cell's
                // height a quarter of its width.
                cell.setImageBitmap(android.graphics.Bitmap.createBitmap(40, 10, android.graphics.Bitmap.Config.ARGB_8888));
                cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        int unlimited = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        grid.measure(exactly(400), unlimited);
        // At 400 px wide the title is 400 x 100 and each app is 100 x 25. Ten items are the title
        // plus 9 apps, so rows of 4, 4 and 1 give 100 + 75 = 175.
        assertEquals("title and 3 rows of 9 apps", 100 + 3 * 25, grid.getMeasuredHeight());
        grid.layout(0, 0, 400, 175);
        // Shrinking to four items (title plus 3 apps) must shrink the measured height to a single
        // app row.
        count[0] = 4;
        grid.getAdapter().notifyDataSetChanged();
        grid.measure(exactly(400), unlimited);
        assertEquals("title and 3 apps", 100 + 25, grid.getMeasuredHeight());
        grid.layout(0, 0, 400, 125);
        // Changing one item leaves recycled cells around, and the next measure must still count
        // only the rows the data needs.
        grid.getAdapter().notifyItemChanged(1); // as a download's progress does
        grid.measure(exactly(400), unlimited);
        assertEquals("again, with the cells left over", 100 + 25, grid.getMeasuredHeight());
    }

    /** Inside a scrolling parent (no height limit) both lists show every row. */
    @Test
    public void allExpandViews() {
        List<String> items = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
        // Each row is a fresh 40 px TextView. The same adapter feeds both the list and the grid.
        ArrayAdapter<String> rows = new ArrayAdapter<String>(app, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = new TextView(app);
                t.setLayoutParams(new ViewGroup.LayoutParams(-1, 40));
                t.setText(getItem(position));
                return t;
            }
        };
        AllExpandListView list = new AllExpandListView(app);
        list.setDividerHeight(0);
        list.setAdapter(rows);
        AllExpandGridView grid = new AllExpandGridView(app);
        grid.setNumColumns(4);
        grid.setAdapter(rows);
        int unlimited = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        list.measure(exactly(400), unlimited);
        grid.measure(exactly(400), unlimited);
        // Unbounded height: ten 40 px rows with no divider give 400, and the grid's ceil(10 / 4) =
        // 3 rows give 120.
        assertEquals(400, list.getMeasuredHeight());
        assertEquals(120, grid.getMeasuredHeight());
    }

    /** A local service's title, and its icon fetched from the server; a reused cell keeps its new item's icon. */
    @Test
    public void localServiceAdapter() throws Exception {
        LocalServiceItem item = new LocalServiceItem();
        item.title = "生活缴费";
        // The icon address is built from the linkme.server system property, so it points at the
        // running server.
        item.iconUrl = System.getProperty("linkme.server") + "/img/red.png";
        LocalServiceItem later = new LocalServiceItem();
        later.title = "路况";
        later.iconUrl = System.getProperty("linkme.server") + "/img/blue.png";
        LocalServiceAdapter adapter = new LocalServiceAdapter(app, Arrays.asList(item, later));
        View cell = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("生活缴费", ((TextView) cell.findViewById(R.id.tv_service_first_tittle)).getText().toString());
        ImageView icon = cell.findViewById(R.id.iv_service_icon);
        Drawable placeholder = icon.getDrawable();
        // Waits until the placeholder drawable is replaced, then checks that the server saw the
        // request and that the bitmap is 16 px wide.
        waitUntil("icon", () -> icon.getDrawable() != placeholder);
        assertTrue(paths().contains("/img/red.png"));
        assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // the grid scrolls: a cell still waiting for blue.png is reused for red.png, cached by now
        android.graphics.Bitmap red = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // getView(1) starts loading blue.png into a new cell, which is then passed back as
        // convertView for item 0, whose red.png is already cached.
        View reused = adapter.getView(0, adapter.getView(1, null, new FrameLayout(app)), new FrameLayout(app));
        ImageView reusedIcon = reused.findViewById(R.id.iv_service_icon);
        // Waits until blue.png's answer has been cached, then gives the looper 300 ms to deliver
        // any late result to the reused cell.
        waitUntil("the late answer", () -> ILibStorageContract.Factory.getSingleInstance(app).getImageCacheManager()
                .getImageLoader().isCached(later.iconUrl, 0, 0));
        idle(300);
        // Reference equality checks that the cell still holds the very bitmap shown for red.png.
        assertTrue("the reused cell shows red.png", ((BitmapDrawable) reusedIcon.getDrawable()).getBitmap() == red);
    }

    /** Starts at 0, overshoots 1 on the way (1.125 halfway with the default factor 2), ends at 1. */
    @Test
    public void overShootInterpolator() {
        OverShootInterpolator overshoot = new OverShootInterpolator();
        assertEquals(0f, overshoot.getInterpolation(0f), 1e-6f);
        assertEquals(1.125f, overshoot.getInterpolation(0.5f), 1e-6f);
        assertEquals(1f, overshoot.getInterpolation(1f), 1e-6f);
        // With factor 4 the halfway value rises from 1.125 to 1.375, so a larger factor overshoots
        // further.
        assertEquals(1.375f, new OverShootInterpolator(4f).getInterpolation(0.5f), 1e-6f);
    }

    /** Posts its set fields to the info-stream url and parses the apps of the answer. */
    @Test
    public void gameAppInfoRequest() throws Exception {
        AtomicReference<ServiceAppInfoResponse> answer = new AtomicReference<>();
        // The callback stores the parsed response, ignoring status. The test polls the reference
        // until it is set.
        GameAppInfoRequest request = new GameAppInfoRequest((status, resp) -> answer.set(resp));
        request.city = "440100";
        request.columnCode = "game";
        request.exec();
        waitUntil("answer", () -> answer.get() != null);
        assertEquals("200", answer.get().code);
        assertEquals("赛车达人", answer.get().data.appList.get(1).appName);
        // indexOf takes the first recorded call to this path; since paths() follows requests() in
        // order, the same index picks that call's parameters.
        Map<String, String> sent = CmsServer.requests().get(paths().indexOf("/infoStream/getContent"));
        assertEquals("440100", sent.get("city"));
        assertEquals("game", sent.get("columnCode"));
        // openId was never set on the request, so it must not be sent at all.
        assertFalse(sent.containsKey("openId"));
    }

    /** An uninstalled app moved from its flat position (1: the first app) joins the installed ones; past the end nothing moves. */
    @Test
    public void appGridMovesAnUninstalledApp() {
        ArrayList<ServiceAppInfoResponse.AppInfo> apps = new ArrayList<>();
        for (String name : Arrays.asList("a", "b", "c")) {
            ServiceAppInfoResponse.AppInfo info = new ServiceAppInfoResponse.AppInfo();
            info.pkgName = name;
            apps.add(info);
        }
        AppGridAdapter grid = new AppGridAdapter(app);
        grid.setUninstalledApps(apps);
        // Flat position 1 is the first app. Moving it leaves installData with just that app and
        // unInstallData with the other two, in their order.
        grid.moveApp(apps.get(0), 1, RecyclerAppData.DATA_TYEP_DATA2);
        assertEquals(Arrays.asList(apps.get(0)), grid.getAppData().installData);
        assertEquals(Arrays.asList(apps.get(1), apps.get(2)), grid.getAppData().unInstallData);
        // Position 3 lies past the end here; the item count stays 3.
        grid.moveApp(apps.get(2), 3, RecyclerAppData.DATA_TYEP_DATA2);
        assertEquals(3, grid.getItemCount());
    }

    private static List<String> paths() {
        // Reads each recorded request's _path entry, keeping order and size equal to
        // CmsServer.requests() so indices line up.
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : CmsServer.requests()) {
            out.add(r.get("_path"));
        }
        return out;
    }

    /** Records the text and dots a view draws. */
    static class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Float> ys = new ArrayList<>();
        final List<Integer> alphas = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Keeps the text and its baseline y; x and paint are ignored.
            texts.add(text);
            ys.add(y);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Circles record only their paint alpha, which litDot uses to find the lit dot.
            alphas.add(paint.getAlpha());
        }
    }

    private static int exactly(int px) {
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }

    private static void layout(View v, int w, int h) {
        // Measuring exactly and laying out at the origin gives the view the size its touch and
        // draw code divide up.
        v.measure(exactly(w), exactly(h));
        v.layout(0, 0, w, h);
    }

    /** Runs the main looper for the given time, 10 ms a step (a step's tasks all run at its end). */
    private static void idle(long ms) {
        // Steps of 10 ms match the frame delay set by frames(). A task due partway through a step
        // runs at that step's end, so times seen are rounded up to 10 ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void touch(View v, int action, float y) {
        // Every event carries time 0 and x 5; only the action and y vary.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }
}
