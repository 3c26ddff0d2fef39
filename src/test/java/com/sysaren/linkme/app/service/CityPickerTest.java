/*
 * Tests the city picker on Robolectric, from the grouped city rows and the index bar to the header
 * with the located and hot cities. Each test builds CitySelectActivity and reads its RecyclerView,
 * either every bound row or the header row at child 0. Tests that read the header first copy the
 * city database asset to the database path. A choice is checked three ways: the stored
 * manualCityName and manualCityCode, the extras of bus event 21, and the picker finishing. Bus
 * events are gathered by a subscription made with the test object and dropped after each test.
 */
package com.sysaren.linkme.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.app.service.adapter.CitiesBean;
import com.sysaren.linkme.app.service.adapter.CityListAdapter;
import com.sysaren.linkme.app.service.adapter.CityRecord;
import com.sysaren.linkme.app.service.adapter.SectionItem;
import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/** J5, choosing a city, and the city rules it rests on (grouping, index bar, hot cities, located city). */
public class CityPickerTest extends HostTestBase {

    /**
     * Each test object collects only the events sent after it was built, because JUnit makes a new
     * instance for every test.
     */
    private final List<BusEvent> events = new ArrayList<>();
    private final Subscription bus = ILibBisBusContract.Factory.getSingleInstance().toObservable().subscribe(events::add);

    @After
    public void stopBus() {
        // Without this, the subscription would keep adding later tests' events to this instance's
        // list.
        bus.unsubscribe();
    }

    /** J5: from the service tab, the picker lists cities by letter, the index bar jumps, a city is chosen and the local tab renamed. */
    @Test
    public void chooseCityRenamesLocalTab() throws Exception {
        // Opened through open, so closeScreens destroys the host after the test.
        HostActivity host = open(HostActivity.class, null);
        // The local tab that gets renamed exists only once all four channel pages are in the
        // adapter.
        waitUntil("tabs", () -> {
            ViewPager vp = host.findViewById(R.id.vp_pager);
            return vp.getAdapter() != null && vp.getAdapter().getCount() == 4;
        });
        // as the local channel's city bar opens it
        CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class,
                new Intent(host, CitySelectActivity.class)).setup().get();
        // Lets the picker load and lay out its rows on the main looper before they are read.
        settle(200);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        List<String> rows = rowTexts(list);
        StringBuilder letters = new StringBuilder();
        // Starts at 1 to skip the header row, which rowTexts gives as "".
        for (int i = 1; i < rows.size(); i++) {
            // Only rows of view type 1 are collected, as the letter headings.
            if (list.getAdapter().getItemViewType(i) == 1) {
                letters.append(rows.get(i));
            }
        }
        // The expected sequence has 22 letters without I, O, U and V, the same count
        // cityDatabaseGroupsByLetter expects as groups.
        assertEquals("ABCDEFGHJKLMNPQRSTWXYZ", letters.toString());
        int g = rows.indexOf("G");
        // The G heading, its four cities in their stored order, then the next heading.
        assertEquals(List.of("G", "赣州", "贵阳", "桂林", "广州", "H"), rows.subList(g, g + 6));

        // Cells count from 0 with "#" first, so cell 7 is G.
        touchIndex(picker.findViewById(R.id.quickIndexView), 7); // "#", "A" … "G"
        settle(200);
        // The jump must put the G heading at the top, which also brings 广州 on screen for
        // rowWithText.
        assertEquals(g, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        rowWithText(list, "广州").performClick();

        // The choice is written to shared preferences under both keys.
        assertEquals("广州", ServiceHelper.getString(app, "manualCityName", ""));
        assertEquals("440100", ServiceHelper.getString(app, "manualCityCode", ""));
        // cityEvent returns the first bus event with id 21, so this reads the event sent by this
        // click.
        assertEquals("440100", cityEvent().getExtra().getString("cityCode"));
        assertTrue(picker.isFinishing());
        // The host renames the tab only after handling the event on the main looper, so the check
        // waits for it.
        waitUntil("local tab renamed", () -> treeTexts(host.findViewById(R.id.indicator)).contains("广州"));
        assertEquals("广州", ((ViewPager) host.findViewById(R.id.vp_pager)).getAdapter().getPageTitle(1).toString());
    }

    /** The header: the located city's button, a hot city saved with its code looked up by name, "#" back to the top. */
    @Test
    public void hotCityAndLocatedCity() throws Exception {
        // The header looks cities up in the copied database, so the copy must come before the
        // picker is built.
        copyCityDb();
        grantLocation();
        // Set before the picker is built so its first header binding shows this city.
        ILibLocationContract.Factory.setLocation(new Location("中国", "广东省", "深圳市", "22.54", "114.06"));
        CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        settle(200);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Scrolling away first means only the "#" cell can bring the header back as child 0.
        list.scrollToPosition(40);
        settle(200);
        touchIndex(picker.findViewById(R.id.quickIndexView), 0);
        settle(200);
        View head = list.getChildAt(0);
        TextView located = head.findViewById(R.id.city_locate_btn);
        assertEquals(View.VISIBLE, located.getVisibility());
        // The located "深圳市" is shown without its "市".
        assertEquals("深圳", located.getText().toString());

        head.findViewById(R.id.shanghai_btn).performClick();
        assertEquals("上海", ServiceHelper.getString(app, "manualCityName", ""));
        // The hot city is stored with its code, looked up by its name.
        assertEquals("310000", ServiceHelper.getString(app, "manualCityCode", ""));
        assertEquals("上海", cityEvent().getExtra().getString("cityName"));
        assertTrue(picker.isFinishing());
    }

    /** The located city name loses its suffix; no fix says why (no permission, or no location). */
    @Test
    public void locatedCityName() throws Exception {
        copyCityDb();
        View head = header();
        // With no location permission, the header offers the settings link instead of a city.
        assertEquals(View.VISIBLE, head.findViewById(R.id.no_locate_permission).getVisibility());
        head.findViewById(R.id.no_locate_permission).performClick();
        // The click opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf((Application) app).getNextStartedActivity().getAction());

        grantLocation();
        // Permission is granted but the base setup left no location, so the "no city" view shows.
        assertEquals(View.VISIBLE, header().findViewById(R.id.no_locate_city).getVisibility());
        // Each pair is a raw city name and the label expected after its suffix is cut; the third
        // also expects simplified characters.
        String[][] cases = {{"日喀则地区", "日喀则"}, {"恩施土家族苗族自治州", "恩施"}, {"澳門特別行政區", "澳门"}, {"广州市", "广州"}};
        for (String[] c : cases) {
            // Each case builds a new picker through header, so the header binds with this
            // location.
            ILibLocationContract.Factory.setLocation(new Location("中国", "", c[0], "0", "0"));
            // The raw name is the failure message.
            assertEquals(c[0], c[1], ((TextView) header().findViewById(R.id.city_locate_btn)).getText().toString());
        }

        // an adapter given no groups (its count allows it) still binds its header
        RecyclerView list = (RecyclerView) header().getParent();
        // Null groups and an empty name make an adapter with no city rows.
        CityListAdapter empty = new CityListAdapter((CitySelectActivity) list.getContext(), null, "");
        RecyclerView.ViewHolder h = empty.createViewHolder(list, empty.getItemViewType(0));
        // Binding position 0 must not fail even with no groups, and the header still shows its "no
        // city" view.
        empty.bindViewHolder(h, 0);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.no_locate_city).getVisibility());
    }

    /** A channel record without a name, or a section item without an id, equals only itself. */
    @Test
    public void recordsWithoutKeyEqualOnlyThemselves() {
        CityRecord named = new CityRecord();
        named.name = "深圳";
        CityRecord unnamed = new CityRecord();
        // A record with no name is unequal to a named one.
        assertFalse(unnamed.equals(named));
        assertTrue(unnamed.equals(unnamed));
        SectionItem item = new SectionItem();
        item.id = "1";
        SectionItem noId = new SectionItem();
        assertFalse(noId.equals(item));
        // ArrayList.remove calls noId.equals on each element, so item is skipped and noId matches
        // itself, returning true.
        assertTrue(new ArrayList<>(List.of(item, noId)).remove(noId));
    }

    /** "Locate again" asks the location stand-in after 3 s and shows the fix's city. */
    @Test
    public void locateAgain() throws Exception {
        copyCityDb();
        grantLocation();
        View head = header();
        // Clicking "no city" starts locating and shows the locating view.
        head.findViewById(R.id.no_locate_city).performClick();
        assertEquals(View.VISIBLE, head.findViewById(R.id.rl_locating_city).getVisibility());
        // Set after the click, so only the delayed lookup can see this location.
        ILibLocationContract.Factory.setLocation(new Location("中国", "西藏", "日喀则地区", "29.27", "88.88"));
        // 3200 ms on the looper clock passes the 3 s delay plus time for the rebinding.
        settle(3200);
        RecyclerView list = (RecyclerView) head.getParent();
        // Child 0 is read again from the list because the header row may be rebound into another
        // view.
        TextView located = list.getChildAt(0).findViewById(R.id.city_locate_btn);
        assertEquals(View.VISIBLE, located.getVisibility());
        // "日喀则地区" is shown without its "地区".
        assertEquals("日喀则", located.getText().toString());
    }

    /** CityDatabase, offered to callers: the asset's cities in one group per letter, in order. */
    @Test
    public void cityDatabaseGroupsByLetter() throws Exception {
        copyCityDb();
        // CityDatabase reads the copied file, not the asset, so the copy comes first.
        List<CitiesBean.CityGroup> groups = new CityDatabase(app).loadCities();
        assertEquals(22, groups.size());
        // Index 20 of the 22 groups in letter order is Y.
        assertEquals("Y", groups.get(20).getLetter());
        assertEquals("烟台", groups.get(20).getCities().get(0).getName());
        // Each city keeps the code stored with it.
        assertEquals("370600", groups.get(20).getCities().get(0).getCode());
    }

    private BusEvent cityEvent() {
        for (BusEvent e : events) {
            if (e.getId() == 21) {
                return e;
            }
        }
        // A test that expects a choice fails here when no event 21 was sent.
        throw new AssertionError("no bus 21");
    }

    /** The service tab leaves the asset at getDatabasePath (MainFragment.copyDbToData); done here without the tab. */
    private void copyCityDb() throws Exception {
        // getDatabasePath does not create the folder, and Files.copy needs it to exist.
        File db = app.getDatabasePath("CityData.db");
        db.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("CityData.db")) {
            // REPLACE_EXISTING lets the copy run again when the file is already there.
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void grantLocation() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A new picker's header row. */
    private View header() throws Exception {
        // Built directly rather than through open, so each call makes a fresh picker with the
        // current location and permission.
        CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        settle(100);
        // The list is at its top on a new picker, so child 0 is the header row.
        return ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    private static void touchIndex(View index, int cell) {
        // The bar's height is split into 27 cells by integer division, and the touch lands 2 px
        // into the cell; a height of 540 gives 20 per cell, so cell 7 is touched at y 142.
        float y = index.getHeight() / 27 * cell + 2;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // A down and an up at the same point make one tap on the cell.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** Each row's text as the adapter binds it (the header row as ""). */
    private static List<String> rowTexts(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for every position, so rows off screen are read too.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            // Rows that are not a TextView, such as the header, count as "".
            rows.add(h.itemView instanceof TextView ? ((TextView) h.itemView).getText().toString() : "");
        }
        return rows;
    }

    private static View rowWithText(RecyclerView list, String text) {
        // Only rows now attached as children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
