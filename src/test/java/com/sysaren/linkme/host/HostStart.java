/*
 * Opens one screen of the service module on a Robolectric device backed by the CMS server and
 * prints what it ends up showing. start() runs in a fixed order: start the server, install the
 * sample commonly used apps, open the screen, then idle until newsList finds rows or 20 s pass,
 * plus twenty more steps. After that it prints the tabs, news rows, recommended apps, selected
 * services, commonly used apps and the server's counters, and stops the server. idle() advances
 * both the looper clock and real time so background loads can finish. newsList and shownList
 * search the visible fragments for the news list, and texts walks a view tree, asking list
 * adapters for their rows.
 */
package com.sysaren.linkme.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysaren.linkme.app.service.NewsActivity;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.SrvNewsActivity;
import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.app.service.resp.VpnFreqUseAppResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Start example, run only when asked: {@code mvn -q test -Dtest=HostStart [-Dstart=news|srvnews]}.
 * Starts the CMS server stand-in, then the host's service tab ({@link HostActivity}), or
 * {@code NewsActivity} / {@code SrvNewsActivity} opened by URI as the host does, lets the work
 * settle and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        // The server must be running before any screen is built, since the screens send their
        // requests as they start.
        CmsServer.start();
        // the device has the commonly used apps of the sample data installed, all but the last
        VpnFreqUseAppResponse used = new Gson().fromJson(new String(Files.readAllBytes(
                new File(CmsServer.DATA, "vpn/vpnFreUseApp.json").toPath()), "UTF-8"), VpnFreqUseAppResponse.class);
        // subList drops the last app, so it remains uninstalled. Each package is registered with
        // the shadow package manager, carrying its name and label from the sample data.
        for (VpnFreqUseAppResponse.AppInfo app : used.appList.subList(0, used.appList.size() - 1)) {
            PackageInfo info = new PackageInfo();
            info.packageName = app.pkgName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app.pkgName;
            info.applicationInfo.nonLocalizedLabel = app.appName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }

        // With no start property the host's service tab opens.
        String start = System.getProperty("start", "");
        Activity activity;
        if (start.equals("news")) {
            // The title goes through Uri.encode because it is a query parameter.
            activity = open(NewsActivity.class, "linkme://service/news?title=" + Uri.encode("热点资讯") + "&column=toutiao");
        } else if (start.equals("srvnews")) {
            activity = open(SrvNewsActivity.class, "linkme://service/srvnews?jmpsrc=home");
        } else {
            activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        }
        // Bounded by 20 s of real time. It stops early once newsList returns a list with at least
        // one row.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && newsList(activity) == null; ) {
            idle();
        }
        // Twenty more steps, about two seconds, for the remaining requests and image loads.
        for (int i = 0; i < 20; i++) {
            idle(); // the other requests and their images
        }

        System.out.println("== " + activity.getClass().getSimpleName() + " on " + System.getProperty("linkme.server"));
        View tabs = activity.findViewById(R.id.indicator);
        if (tabs != null) {
            System.out.println("tabs: " + String.join(" | ", texts(tabs, new ArrayList<String>())));
        }
        AdapterView<?> list = newsList(activity);
        System.out.println("news rows:");
        // A header-wrapped adapter is unwrapped so the loop below counts only data rows, not
        // header views.
        Adapter rows = list == null ? null : list.getAdapter();
        if (rows instanceof HeaderViewListAdapter) {
            rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
        }
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            // The class name of the row's tag shows which holder, and so which row layout, built
            // it.
            String holder = row.getTag() == null ? "" : row.getTag().getClass().getSimpleName();
            System.out.println("  " + i + " [" + holder + "] " + String.join(" | ", texts(row, new ArrayList<String>())));
        }
        RecyclerView apps = (RecyclerView) activity.findViewById(R.id.recycler_view_service_lovely_app);
        if (apps != null && apps.getAdapter() != null) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
                // Each position gets a freshly created and bound holder, so every item is printed
                // even if it is not laid out on screen.
                RecyclerView.ViewHolder holder = apps.getAdapter().createViewHolder(apps, apps.getAdapter().getItemViewType(i));
                apps.getAdapter().bindViewHolder(holder, i);
                names.add(String.join(" ", texts(holder.itemView, new ArrayList<String>())));
            }
            System.out.println("recommended apps: " + String.join(" | ", names));
        }
        AdapterView<?> selected = (AdapterView<?>) activity.findViewById(R.id.gv_service);
        if (selected != null && selected.getAdapter() != null) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < selected.getAdapter().getCount(); i++) {
                // Assumes this grid's adapter items are ListBean, printing each one's type and
                // code.
                SelectedServiceResponse.DataBean.ListBean item = (SelectedServiceResponse.DataBean.ListBean) selected.getAdapter().getItem(i);
                items.add(item.conType + " " + item.conCode);
            }
            System.out.println("selected services: " + String.join(" | ", items));
        }
        View commonly = activity.findViewById(R.id.grid_service_commonly_app);
        if (commonly != null) {
            System.out.println("commonly used apps: " + String.join(" | ", texts(commonly, new ArrayList<String>())));
        }
        // Totals of requests, reports and monitor hits the server recorded during the run.
        System.out.println("server: " + CmsServer.requests().size() + " requests, " + CmsServer.reports().size()
                + " reports, " + CmsServer.monitorHits().size() + " monitor hits");
        CmsServer.stop();
    }

    private static Activity open(Class<? extends Activity> screen, String uri) {
        // setClass targets the screen directly while keeping ACTION_VIEW and the URI, which the
        // activity reads its parameters from.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs what is due on the main looper and lets 100 ms pass, on the clock and for the threads. */
    private static void idle() throws InterruptedException {
        // idleFor runs main-looper tasks due within the next 100 ms. The sleep gives worker
        // threads the same 100 ms of real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    /** The news list on screen, once it has rows: the shown pager page's, or the activity's own. */
    private static AdapterView<?> newsList(Activity activity) {
        // Fragments are searched first; if none holds a list, the activity's own news_list is
        // used.
        View list = shownList(((FragmentActivity) activity).getSupportFragmentManager());
        if (list == null) {
            list = activity.findViewById(R.id.news_list);
        }
        // Returns null both when there is no list and when it has no rows yet, which keeps
        // start()'s polling loop waiting.
        return list instanceof AdapterView && ((AdapterView<?>) list).getCount() > 0 ? (AdapterView<?>) list : null;
    }

    private static View shownList(FragmentManager fm) {
        // Only fragments whose user-visible hint is set and that have a view are searched. Child
        // fragments are tried first, so the innermost visible page's list wins.
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                View inner = shownList(f.getChildFragmentManager());
                View list = inner != null ? inner : f.getView().findViewById(R.id.news_list);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The texts a view shows, in order; an inner list's or grid's rows are asked of its adapter. */
    private static List<String> texts(View v, List<String> out) {
        // Views that are INVISIBLE or GONE are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // A TextView with empty text adds nothing, since it is neither an AdapterView nor a
        // ViewGroup.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            // Rows are built from the adapter with no convertView, so rows scrolled out of sight
            // are included too.
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                texts(a.getView(i, null, (ViewGroup) v), out);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
