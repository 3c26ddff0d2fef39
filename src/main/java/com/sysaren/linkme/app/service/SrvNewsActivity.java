/*
 * Shows news channels as tabs over a swipeable pager, building the channel list from a CMS config
 * when online and from a serialized file cache otherwise. onCreate first makes sure the city
 * database has been copied out of the assets. initViewPager then wires the adapter, indicator and
 * page listener, works out the current city and starts the CMS load, whose callback posts
 * fetchChannelsFromCms or the cache fallback onto the shared handler. The channels list,
 * clickPosition and localChannelIndex are shared by these paths, and the channel whose province is
 * "bendi" carries the city name as its code. Bus events and location updates keep that city
 * current, and shared preferences under one name hold the city, coordinates and saved channel
 * index across runs.
 */
package com.sysaren.linkme.app.service;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.service.adapter.CityRecord;
import com.sysaren.linkme.app.service.adapter.NewsPagerAdapter;
import com.sysaren.linkme.app.service.ui.CustomViewPager;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.FileUtils;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.TabPageIndicator;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Also serves as its own click listener for the back and retry views, and as a location listener
 * that stores the trimmed city name from each update.
 */
public class SrvNewsActivity extends BasicActivity implements
        View.OnClickListener, ILibLocationContract.LocationListener {

    /**
     * Its first child is a LinearLayout of TabView items, and onPageSelected reaches into that
     * tree to set each tab's font.
     */
    private TabPageIndicator tabIndicator;
    //    切换频道
    private CustomViewPager viewPager;
    //    保存所有频道信息
    private ArrayList<CityRecord> channels = new ArrayList<CityRecord>();
    /**
     * Created in initViewPager; showChannels and the city-change event push the current channels
     * into it, so neither may run before that.
     */
    private NewsPagerAdapter pagerAdapter;

    /**
     * Static, so it is shared by every instance of this activity; queryCityCode opens it lazily,
     * and onDestroy closes and clears it, after which the next query reopens it.
     */
    private static SQLiteDatabase database;
    /**
     * Set by resolveCity or by a city-change event; it becomes the code of the "bendi" channel and
     * is the lookup key for queryCityCode.
     */
    private String cityName;
    private String cityCode;
    private ImageView backButton;
    private RelativeLayout contentLayout;
    /**
     * True from showLoading until resetLoading; it stops a second showLoading from adding another
     * bar and another timeout, and the timeout checks it to decide whether to show cached
     * channels.
     */
    private boolean loading = false;
    /**
     * Created in onCreate before any delayed work is posted; onDestroy removes every pending
     * callback on it.
     */
    private Handler handler;

    private RelativeLayout netErrorLayout;
    private RelativeLayout noNewsLayout;
    private TextView retryButton;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Position of the "bendi" channel, kept in the preference "srvLocalChannelIndex" so a
     * city-change event can find it after a restart.
     */
    private int localChannelIndex;
    private Subscription busSubscription;

    /**
     * Page to open and bold first; read from the "click_position_hl" intent extra and left at 0
     * when the activity is started through Small.getUri.
     */
    private int clickPosition;

    /**
     * Always returns a list, never null: an empty one when nothing could be read. A null result
     * from deserialize deletes the file, so the unreadable cache is not tried again on the next
     * read.
     */
    private ArrayList<CityRecord> readChannelCache(String filePath) {
//        初始化频道列表
        ArrayList<CityRecord> userChannelList = new ArrayList<>();
        File channelCache = new File(filePath);
        Object object = FileUtils.deserialize(filePath);

        if (object != null) {

            try {
                userChannelList = (ArrayList<CityRecord>) object;
            } catch (Exception e) {
                Lg.d("Exception:: userChannelList" + e);
            }
        } else {
            channelCache.delete();
        }
        return userChannelList;
    }

    /**
     * Events are received on the io scheduler and delivered on the main thread, so onBusEvent can
     * touch views directly. Exceptions from onBusEvent are caught and logged inside call, because
     * in RxJava an exception thrown from onNext would end the stream. If the stream still errors,
     * the error handler subscribes again and stores the new subscription in busSubscription.
     */
    private void registerBusEvents() {
        busSubscription = ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent event) {

                        try {
                            SrvNewsActivity.this.onBusEvent(event);
                        } catch (Exception e) {
                            Lg.e("Exception", e);

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        Lg.e("register Throwable", throwable);
                        registerBusEvents();
                    }
                });
        this.subscribe(busSubscription);

    }

    /**
     * Only event id 21 is handled; any other id is logged and otherwise ignored.
     */
    private void onBusEvent(BusEvent event) {
        Lg.d("eventId::" + event.getId());
        switch (event.getId()) {
            // City change: renames the local channel tab, using the index that
            // fetchChannelsFromCms saved (0 if it was never saved). An index that is not the local
            // channel's renames no tab.
            case 21:
                String city = event.getExtra().getString("cityName");
                cityName = city;
                cityCode = event.getExtra().getString("cityCode");
                localChannelIndex = ILibStorageContract.Factory
                        .getSingleInstance(this)
                        .getSharedPreference(this, "com.sysaren.linkme.app.service")
                        .get("srvLocalChannelIndex", 0);

                // The bounds check matters when the saved index came from a longer list than the
                // one now held, for example index 3 with only 2 cached channels.
                if (channels != null && localChannelIndex < channels.size()
                        && "bendi".equalsIgnoreCase(channels.get(localChannelIndex).province)) {
                    channels.get(localChannelIndex).setCode(city);
                }
                if (pagerAdapter != null) {
                    pagerAdapter.setChannels(channels);
                }

                if (tabIndicator != null) {
                    tabIndicator.notifyDataSetChanged();
                }

                if (viewPager
                        != null) {
                    // Posted so the font update runs on a later pass of the main loop, after the
                    // indicator has been told to rebuild its tabs, and bolds the local channel's
                    // tab.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageChangeListener != null) {
                                pageChangeListener
                                        .onPageSelected(localChannelIndex);
                            }
                        }
                    });
                }

                break;
        }
    }

    /**
     * Looks the name up in the CityData table of the bundled database. An empty or null name gives
     * "", a name with no matching row gives the fixed "110000", and an exception while opening or
     * querying leaves the result null. The cursor is closed in finally whether or not the lookup
     * succeeded.
     */
    private String queryCityCode(String cityName) {
        String cityCode = null;
        if (!TextUtils.isEmpty(cityName)) {

            Cursor cursor = null;
            try {
                if (database == null) {
                    // openOrCreateDatabase resolves this name under the same databases folder that
                    // copyCityDatabase writes to; if no copy is there, an empty database is
                    // created, the query throws, and the code stays null.
                    database = openOrCreateDatabase("CityData.db", MODE_PRIVATE, null);
                }

                cursor = database.rawQuery(
                        "select * from CityData where cityName = ?", new String[]{cityName});
                if (cursor != null && cursor.moveToFirst()) {
                    cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                    Lg.d("cityCode:::" + cityCode);
                } else {
                    cityCode = "110000";
                }
            } catch (Exception e) {
                Lg.d("Exception::" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            Lg.d("cityName:" + cityName + " cityCode:" + cityCode);
        } else {
            cityCode = "";
        }
        return cityCode;
    }

    /**
     * Empties "manualCityName", so the next resolveCity without a location fix falls back to "北京".
     */
    private void clearManualCity() {
        ILibStorageContract.Factory.getSingleInstance(this).getSharedPreference(this, "com.sysaren.linkme.app.service").put("manualCityName", "");

    }

    /**
     * Needs viewPager and tabIndicator already found and the city database in place, because
     * queryCityCode runs here. The adapter must be set on the pager before setViewPager binds the
     * indicator to it. The city is resolved before the load starts, so fetchChannelsFromCms can
     * put cityName into the "bendi" channel.
     */
    private void initViewPager() {

        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), channels);
        viewPager.setAdapter(pagerAdapter);
        // 将tabIndicator与ViewPager绑定
        tabIndicator.setViewPager(viewPager);
        if (channels.size() > 0) {
            viewPager.setCurrentItem(0);
        }
        resolveCity();
        cityCode = queryCityCode(cityName);
        // Offline, the loading bar and its timeout are skipped, and the cached channels, or the
        // error view, are shown at once.
        if (!DeviceUtil.isNetAvailable(this)) {
            loadCachedChannels();
        } else {
            showLoading();
            // Both outcomes are posted to the handler after 500 ms instead of being run in the
            // callback, so channel building and view updates run on the handler's thread and are
            // dropped if onDestroy clears it first.
            ILibBisCmsContract.Factory.getSingleInstance()
                    .loadSrv(new ILibBisCmsContract.LoaderCallback() {


                        @Override
                        public void onLoadComplete(boolean result) {

                            Lg.d("load srvCms ok");
                            if (result) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchChannelsFromCms();
                                    }
                                }, 500);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetLoading();
                                        loadCachedChannels();
                                    }
                                }, 500);
                            }
                        }
                    });
        }
        // 指示器消费所有触摸事件
        tabIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // Records a tracking action for the tapped tab with the channel's statisticId, kept in
        // initial, and the current city code only for the "bendi" channel; other channels send an
        // empty city.
        tabIndicator.setOnTabSelectedListener(new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {

                if ("bendi".equalsIgnoreCase(channels.get(position).province)) {
                    ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_SRV_CHANNEL,
                                   "statisticId", channels.get(position).initial,
                                   "city", queryCityCode(cityName));
                } else {
                    ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_SRV_CHANNEL,
                                   "statisticId", channels.get(position).initial,
                                   "city", "");
                }

                tabIndicator.setCurrentItem(position);
            }
        });
        // Besides the pager, it is also called directly with a position after channel updates.
        // With 4 tabs and position 2, tabs 0, 1 and 3 get the normal font and tab 2 gets bold; a
        // position of 4 or more, or no tabs yet, changes nothing.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LinearLayout group = (LinearLayout) tabIndicator.getChildAt(0);
                int tabCount = group.getChildCount();
                if (position >= tabCount || tabCount == 0) {
                    return;
                }
                for (int i = 0; i < tabCount; i++) {
                    if (i != position) {
                        // Each tab view is expected to hold a RelativeLayout whose first child is
                        // the title TextView; the casts throw ClassCastException if the indicator
                        // builds its tabs differently.
                        RelativeLayout tabLink = (RelativeLayout) ((TabPageIndicator.TabView) group.getChildAt(
                                i)).getChildAt(0);
                        ((TextView) tabLink.getChildAt(0))
                                .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                    }

                }
                if (position < tabCount) {
                    RelativeLayout tabLink = (RelativeLayout) ((TabPageIndicator.TabView) group.getChildAt(position))
                            .getChildAt(0);
                    ((TextView) tabLink.getChildAt(0)).setTypeface(
                            Typeface.defaultFromStyle(Typeface.BOLD));

                }
                tabIndicator.setCurrentItem(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The indicator starts on tab 0 here; showChannels later moves the pager to clickPosition
        // once channels arrive.
        tabIndicator.setCurrentItem(0);
    }

    /**
     * 数据库已存在时返回true；刚从assets复制或复制失败时返回false
     */
    private boolean copyCityDatabase(String packageName) {
        // This path must be where openOrCreateDatabase("CityData.db") looks, or the copied file is
        // never opened. Its folder is made first, since a fresh install may not have it yet.
        File dbDest = getDatabasePath("CityData.db");
        // Returning true lets onCreate build the pager at once. An existing file is never copied
        // again, even if the bundled asset is different.
        if (dbDest.exists()) {
            return true;
        }
        try {
            dbDest.getParentFile().mkdirs();
            // A temporary file takes the database's name only when whole, so a failed or killed
            // copy leaves nothing that a later start takes for the database.
            File tmp = new File(dbDest.getPath() + ".tmp");
            FileOutputStream output = new FileOutputStream(tmp);
            // Copied in 1024-byte chunks until read returns -1.
            InputStream input = getAssets().open("CityData.db");
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            input.close();
            output.close();
            tmp.renameTo(dbDest);
            // False here as well, so onCreate waits a second before building the pager after a
            // fresh copy.
            return false;
        } catch (IOException e) {
            Lg.d("Exception" + e);
        }
        return false;
    }

    /**
     * 从cms配置的频道,适于联网后
     */
    private void fetchChannelsFromCms() {
        List<ConfigConstant.Item> items;

        items = ILibBisCmsContract.Factory.getSingleInstance()
                .getItems(ConfigConstant.Column.SRV_NEWS_CHANNEL);

        if (items != null && items.size() > 0) {
            channels.clear();
            for (int i = 0; i < items.size(); i++) {
                CityRecord channel = new CityRecord();
                // Fields map as name from cfgCode, province from cfgValue, pinyin from url and
                // initial from statisticId, with code taken from adTitle or, for "bendi", from the
                // city name.
                channel.name = items.get(i).cfgCode;
                channel.province = items.get(i).cfgValue;
                channel.pinyin = items.get(i).url;
                channel.index = i + 1;

                if ("bendi".equalsIgnoreCase(channel.province)) {
                    channel.code = cityName;
                    // A later "bendi" item overwrites this, and a "bendi" item past the fourth is
                    // never reached, so the saved index keeps its earlier value in that case.
                    localChannelIndex = i;
                    ILibStorageContract.Factory
                            .getSingleInstance(this)
                            .getSharedPreference(this, "com.sysaren.linkme.app.service")
                            .put("srvLocalChannelIndex", localChannelIndex);
                } else {
                    channel.code = items.get(i).adTitle;
                }
                channel.initial = items.get(i).statisticId;
                channels.add(channel);
                if (channels.size() == 4) {
                    break;
                }
            }

            if (channels != null && channels.size() > 0) {
                showChannels();
                // Written to the same path readChannelCache loads from, so the next offline start
                // or failed load shows this list.
                FileUtils.serialize(ILibStorageContract.Factory
                                            .getSingleInstance(this).getStorageUtils()
                                            .getCacheDirectory(this).getAbsolutePath() +
                                    "/CYSrvChannelCache/", channels);
            }
            if (viewPager != null) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageChangeListener != null) {
                            // Bolds the page first shown (click_position_hl) once the pager has
                            // settled with the new channels.
                            pageChangeListener.onPageSelected(clickPosition);
                        }
                    }
                });
            }
        } else {
            showNoNews();
            resetLoading();
        }
    }

    /**
     * Called from the retry button. It hides both error views, shows the loading bar with a new
     * timeout if none is running, and repeats the same CMS load and 500 ms hand-off as
     * initViewPager.
     */
    private void retryLoad() {
        hideErrorViews();
        showLoading();
        ILibBisCmsContract.Factory.getSingleInstance()
                .loadSrv(new ILibBisCmsContract.LoaderCallback() {
                    @Override
                    public void onLoadComplete(boolean result) {

                        Lg.d("load srvCms ok");
                        if (result) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchChannelsFromCms();
                                }
                            }, 500);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetLoading();
                                    loadCachedChannels();
                                }
                            }, 500);
                        }
                    }
                });
    }

    private void hideErrorViews() {
        if (netErrorLayout != null) {
            netErrorLayout.setVisibility(View.GONE);
        }
        if (noNewsLayout != null) {
            noNewsLayout.setVisibility(View.GONE);
        }
    }

    private void showNoNews() {
        if (noNewsLayout != null) {
            noNewsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        if (!loading) {
            displayLoadingBar();
            loading = true;
            // The 15 s timeout is not removed by resetLoading, so it still fires later. It shows
            // the error view if the cache is empty at that moment, and the cached channels if the
            // load is still running.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasCachedChannels()) {
                        hideLoadingBar();
                        showNetError();
                    } else if (loading) {
                        showChannels();
                    }
                }
            }, 15000);
        }
    }

    /**
     * Replaces channels with the cached list; an empty or missing cache shows the network error
     * view instead. Used when offline and after a failed CMS load.
     */
    private void loadCachedChannels() {
        channels = readChannelCache(
                ILibStorageContract.Factory.getSingleInstance(this).getStorageUtils()
                        .getCacheDirectory(this).getAbsolutePath() + "/CYSrvChannelCache/");
        if (channels != null && channels.size() > 0) {
            showChannels();
        } else {
            showNetError();
        }
    }

    /**
     * More than a check: it also replaces channels with whatever the cache holds, or an empty list
     * when there is none.
     */
    private boolean hasCachedChannels() {
        channels = readChannelCache(
                ILibStorageContract.Factory.getSingleInstance(this).getStorageUtils()
                        .getCacheDirectory(this).getAbsolutePath() + "/CYSrvChannelCache/");
        if (channels != null && channels.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also hides the no-news view, so only one error view shows at a time.
     */
    private void showNetError() {
        if (netErrorLayout != null) {
            netErrorLayout.setVisibility(View.VISIBLE);
        }
        if (noNewsLayout != null) {
            noNewsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the flag first, so a later showLoading can show the bar again.
     */
    private void resetLoading() {
        loading = false;
        hideLoadingBar();
    }

    /**
     * Uses pagerAdapter, tabIndicator and viewPager without null checks, so it must only run after
     * initComp has found the views and initViewPager has created the adapter. Opens the page at
     * clickPosition.
     */
    private void showChannels() {
        resetLoading();
        hideErrorViews();
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        pagerAdapter.setChannels(channels);
        tabIndicator.notifyDataSetChanged();
        viewPager.setCurrentItem(clickPosition);
    }

    /**
     * Keeps this activity registered so that OnLocationChanged stores the city from each new fix.
     */
    private void registerLocationListener() {
        ILibLocationContract.Factory.getInstance().addListener(this);
    }

    /**
     * Without a location fix, the city comes from "manualCityName" and falls back to "北京" when
     * that is missing or empty. With a fix, latitude and longitude are saved, the name is trimmed,
     * and the name and its code are saved as "curCityName" and "curCityCode". An empty city from
     * the fix reuses the saved "curCityName".
     */
    private void resolveCity() {
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (location == null) {
            Lg.i("城市定位失败");
            cityName = ILibStorageContract.Factory
                    .getSingleInstance(this)
                    .getSharedPreference(this, "com.sysaren.linkme.app.service")
                    .get("manualCityName", "北京");
            if (TextUtils.isEmpty(cityName)) {
                cityName = "北京";
            }
        } else {
            ILibStorageContract.Factory.getSingleInstance(this).getSharedPreference(this, "com.sysaren.linkme.app.service").put("curCityLat", location.getLatitude());
            ILibStorageContract.Factory.getSingleInstance(this).getSharedPreference(this, "com.sysaren.linkme.app.service").put("curCityLon", location.getLongitude());
            cityName = location.getCity();


            Lg.d("location city::" + cityName);
            //根据定位得到的城市名称处理几个特殊地区，并去掉行政区划后缀
            if (!TextUtils.isEmpty(cityName)) {
                // Special regions are matched by containment before any suffix is cut, so a name
                // such as "香港特别行政区" becomes "香港" instead of losing only its last character.
                if (cityName.contains("香港")) {
                    cityName = "香港";
                } else if (cityName.contains("澳门") || cityName.contains("澳門")) {
                    cityName = "澳门";
                } else if (cityName.contains("台湾")) {
                    cityName = "台湾";
                } else if (cityName.endsWith("地区")) {
                    int index = cityName.lastIndexOf("地区");
                    cityName = cityName.substring(0, index);
                } else if (cityName.endsWith("区")) {
                    int index = cityName.lastIndexOf("区");
                    cityName = cityName.substring(0, index);
                } else if (cityName.endsWith("市")) {
                    int index = cityName.lastIndexOf("市");
                    cityName = cityName.substring(0, index);
                } else if (cityName.endsWith("自治州")) {
                    // Keeps only the first two characters, for example "延边朝鲜族自治州" becomes "延边".
                    cityName = cityName.substring(0, 2);
                }
            } else {
//           城市名称为空时，取之前保存的城市名称
                cityName = ILibStorageContract.Factory.getSingleInstance(SrvNewsActivity.this)
                        .getSharedPreference(SrvNewsActivity.this, "com.sysaren.linkme.app.service")
                        .get("curCityName", "北京");
            }
            cityCode = queryCityCode(cityName);
            ILibStorageContract.Factory.getSingleInstance(SrvNewsActivity.this).getSharedPreference(SrvNewsActivity.this, "com.sysaren.linkme.app.service").put("curCityName", cityName);
            ILibStorageContract.Factory.getSingleInstance(SrvNewsActivity.this).getSharedPreference(SrvNewsActivity.this, "com.sysaren.linkme.app.service").put("curCityCode", cityCode);

        }

    }

    @Override
    public void OnLocationChanged(Location location) {
        if (null != location) {
            String city = location.getCity();
            Lg.d("location city:::::" + city);
            if (!TextUtils.isEmpty(city)) {
                if (city.endsWith("地区")) {
                    int index = city.lastIndexOf("地区");
                    city = city.substring(0, index);
                } else if (city.endsWith("区")) {
                    int index = city.lastIndexOf("区");
                    city = city.substring(0, index);
                } else if (city.endsWith("市")) {
                    int index = city.lastIndexOf("市");
                    city = city.substring(0, index);
                } else if (city.endsWith("自治州")) {
                    city = city.substring(0, 2);
                }
            }
            ILibStorageContract.Factory.getSingleInstance(this).getSharedPreference(this, "com.sysaren.linkme.app.service").put("cityName", city);
        }
    }

    @Override
    protected void initComp() {
        navigationBar.hidden();
        retryButton = (TextView) findViewById(R.id.btn_retry);
        backButton = (ImageView) findViewById(R.id.iv_back);
        netErrorLayout = (RelativeLayout) findViewById(R.id.rl_net_error);
        noNewsLayout = (RelativeLayout) findViewById(R.id.rl_no_latest_news);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (CustomViewPager) findViewById(R.id.vp_pager);
    }

    @Override
    protected void initData() {
        String jmpsrc;

        if (Small.getUri(this) != null) {
            jmpsrc = Small.getUri(this).getQueryParameter("jmpsrc");
        } else {
            Intent intentArs = getIntent();
            jmpsrc = intentArs.getStringExtra("jmpsrc");
            clickPosition = intentArs.getIntExtra("click_position_hl", 0);
        }
        ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.JMP_TO_SRV_NEWS, "source", jmpsrc);

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(43, null));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(43, null));
                finish();
                break;
            case R.id.btn_retry:
                retryLoad();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.srv_news_fragment);
        handler = new Handler();
        registerBusEvents();
        registerLocationListener();

        if (copyCityDatabase(getPackageName())) {
            initViewPager();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initViewPager();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetLoading();
        if (database != null) {
            database.close();
            database = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        clearManualCity();
        ISharedPreference sp = ILibStorageContract.Factory.getSingleInstance(this).getSharedPreference(this, "com.sysaren.linkme.app.service");

        sp.put("srvClkNewsShow", false);

        if (channels != null && channels.size() > 0) {
            for (CityRecord channelInfo : channels) {
                if (channelInfo == null || TextUtils.isEmpty(channelInfo.province)) {
                    continue;
                }
                // Each channel's "initial_time" key is reset to 0. Channels without a province are
                // skipped.
                sp.put(channelInfo.province + "initial_time", 0l);
            }
        }

        if (busSubscription != null && !busSubscription.isUnsubscribed()) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }
}
