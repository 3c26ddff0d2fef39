/*
 * Drives a screen that shows app grids, a selected-services grid and a row of news channel tabs
 * over a pager, and reports what the user sees and taps. onCreateView registers the event bus
 * listener and binds the views. It copies the bundled city database if it is absent, then runs
 * initData. initData resolves the city and its code, starts the presenter's app streams, and loads
 * channels from the CMS config, or from a serialized cache file when offline or when the load
 * fails. The presenter calls back through the View2 methods, while bus events, package and VPN
 * broadcasts and network detection callbacks refresh parts of the screen. State shared across
 * these paths includes the channel list, the index of its "bendi" channel kept in ServiceHelper
 * preferences, the static city database handle and the handler that runs the delayed and polling
 * work.
 */
package com.sysaren.linkme.app.service;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.service.adapter.AppGridAdapter;
import com.sysaren.linkme.app.service.adapter.CityRecord;
import com.sysaren.linkme.app.service.adapter.NewsPagerAdapter;
import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.app.service.apkdownload.ApkDownloadManager;
import com.sysaren.linkme.app.service.apkdownload.AppInfoCache;
import com.sysaren.linkme.app.service.receiver.AppInstallReceiver;
import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.resp.VpnFreqUseAppResponse;
import com.sysaren.linkme.app.service.ui.CustomGridLayoutManager;
import com.sysaren.linkme.app.service.ui.CustomScrollView;
import com.sysaren.linkme.app.service.ui.LogoRefreshView;
import com.sysaren.linkme.app.service.ui.RecyclerAppData;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.FileUtils;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.biswifi.ILibBisWifiContract;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetCapability;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetDetectCallback;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetInfo;
import com.sysaren.linkme.lib.biswifi.module.detectnet.NetState;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.share.forbidden.widget.CustomGridView;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.trans.entity.TransNode;
import com.sysaren.linkme.lib.widget.RoundedImageView;
import com.sysaren.linkme.lib.widget.TabPageIndicator;
import com.sysaren.linkme.lib.widget.activity.BackAvailable;
import com.sysaren.linkme.lib.widget.activity.BaseRxFragment;
import com.sysaren.linkme.lib.widget.adapter.BaseAdapterHelper;
import com.sysaren.linkme.lib.widget.adapter.QuickAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainFragment extends BaseRxFragment implements View.OnClickListener,
        ServiceContract.View2, NetDetectCallback,
        ILibLocationContract.LocationListener, BackAvailable {

    private View viewBlank1;
    private View viewBlank2;
    private RelativeLayout rlViewBlank;
    private ImageView ivSlideDown;

    private NetworkImageView ivActivity;

    private GridView mGridCommonlyApp;
    private TextView mTvCommonlyApp;
    private RecyclerView mRecyclerLovelyApp;
    private CustomGridView gridView;

    private LinearLayout llActivitySrv;

    private TextView mTvNetState;

    private TextView tvRefresh;
    private LogoRefreshView lgRefreshView;
    private TextView tvTopToast;

    private RelativeLayout rlSlideDown;
    private RelativeLayout rlNetError;
    private RelativeLayout rlNoInfoView;
    private RelativeLayout rlTabPageTitle;
    private TabPageIndicator tabPageIndicator;
    private ViewPager viewPager;

    private CustomScrollView scrollView;

    private TextView tvSelView;
    private TextView tvNoMoreInfoView;

    private ViewPager.OnPageChangeListener onPageChangeListener;
    private AnimatorSet slideDownAniSet = null;

    /**
     * Channels shown as tabs. loadChannel rebuilds this list in place and caps it at
     * MAX_CHANNEL_NUM, while loadChannelFromLocal swaps in a new list read from the cache. In each
     * record, province holds the channel value, code the text the popup shows and initial the
     * statistic id.
     */
    private ArrayList<CityRecord> userChannelList = new ArrayList<>();
    /**
     * Selected-service items, cleared and refilled on every load so the adapter always receives
     * the full current set.
     */
    private ArrayList<SelectedServiceResponse.DataBean.ListBean> selBannersList = new ArrayList<>();

    private int mCommonViewHeight;
    private int mLoveLyViewHeight;
    /**
     * Set from the selected list's size: one row for one or two items, two rows otherwise.
     */
    private int mSelectedViewHeight;

    private Context mContext;
    private NewsPagerAdapter pagerAdapter;
    private ServiceAppPresenter presenter;

    private VpnStateReceiver mSrvReceiver;
    private QuickAdapter<VpnFreqUseAppResponse.AppInfo> mGridAdapter;
    private QuickAdapter<SelectedServiceResponse.DataBean.ListBean> mSelServiceAdapter;

    private boolean isFirstIn = false;
    /**
     * isLogoRefreshing keeps showNoInfoLoading from starting a second spinner and timeout.
     * isNetErrorNoticeShow lets the top toast show once, until reloadSrvChannel clears it.
     */
    private boolean isLogoRefreshing, isNetErrorNoticeShow;

    private Handler handler;
    /**
     * Index last passed to onPageSelected, stored before that method's range check; showPopWindow
     * points its guide at this tab.
     */
    private int firstClkTabIndex;
    private Subscription subscription;

    private String cityName, cityCode;
    /**
     * Static, so one open database handle serves every instance of the fragment; getCityCode opens
     * it lazily and onDestroy closes it.
     */
    private static SQLiteDatabase db;

    /**
     * Position of the "bendi" channel in userChannelList, also stored as srvLocalChannelIndex so
     * that bus event 21 can find the same tab.
     */
    private int cityNameIndex;
    /**
     * Message code for the scroll-stop polling in the handler; it is only compared against
     * msg.what.
     */
    private static final int touchEventId = -9983761;
    /**
     * Cap on tabs built in loadChannel; config items beyond it are dropped.
     */
    private static final int MAX_CHANNEL_NUM = 4;

    /**
     * Set from the activity config only when non-empty, so an empty value keeps an earlier one;
     * onClick needs both this and activityStatisticId to open the page.
     */
    private String activityJumpUrl;
    private String activityStatisticId;

    private int mVisibleHeight;
    private AppInstallReceiver mAppInstallReceiver;
    private AppGridAdapter mAdapter;

    /**
     * cids already reported as shown, kept for the fragment's life so each recommended app is
     * reported only once.
     */
    private List<String> mLoveLyAppIdList = new ArrayList<>();
    private List<String> mCommonlyAppIdList = new ArrayList<>();
    /**
     * The guide popup over the tabs; it is dismissed and nulled on tap, on back, on hide, or
     * before a new one is built.
     */
    private PopupWindow srvPopupWindow;
    private int mTopScrollViewHeight;
    /**
     * Scroll offset seen at the previous poll; two equal readings 5 ms apart count as a stop.
     */
    private int lastY = 0;

    /**
     * Waits for the pager's first layout, then 500 ms later starts the slide-down hint and shows
     * the tab guide popup if the stored flag is still "N". Waiting for layout gives the tab views
     * window positions before showPopWindow reads them.
     */
    private void addOnGlobalLayoutListener(final ViewPager viewPager) {
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the hint runs on the first layout only; below API 16
                        // only the older method name exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A failure reading the flag or building the popup is only
                                // printed, so the screen goes on without the hint.
                                try {
                                    String srvPopExist = ILibStorageContract.Factory.getSingleInstance(getContext())
                                            .getSharedPreference(getContext(), "com.sysaren.linkme.app.service")
                                            .get("srvPopExist", "N");
                                    // slideDownAnimate checks srvPopExist again through
                                    // ServiceHelper before it animates.
                                    slideDownAnimate(ivSlideDown);
                                    if (srvPopExist.equalsIgnoreCase("N"))
                                        showPopWindow();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                });
    }

    /**
     * Reports a click-type action with its scene and list position through the presenter;
     * subscribe hands the returned subscription to the base fragment.
     */
    private void clkUpLoad(String id, String type, String action, String pid, String scene, int index) {
        subscribe(presenter.reportNewsAction(type, id, action, pid, scene, index));
    }

    /**
     * Copies the bundled CityData.db asset into the app's database folder when it is not there
     * yet. The result is true only when the file already existed. After a fresh copy, or a failed
     * one, it is false, and onCreateView then runs initData a second later.
     */
    private boolean copyDbToData() {
        boolean isCopyOk = false;
        File dbFile = mContext.getDatabasePath("CityData.db");
        if (!dbFile.exists()) {
            // The copy goes to a temporary file that takes the database's name only when whole, so
            // a failed or killed copy leaves nothing that a later start takes for the database.
            File tmpFile = new File(dbFile.getPath() + ".tmp");
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // The databases folder may not exist yet on a fresh install, so it is made first.
                // The asset is copied in 1 KB chunks.
                dbFile.getParentFile().mkdirs();
                fos = new FileOutputStream(tmpFile);
                is = mContext.getAssets().open("CityData.db");
                byte[] buffer = new byte[1024];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                is.close();
                fos.close();
                tmpFile.renameTo(dbFile);
            } catch (IOException e) {
                Lg.d("Exception" + e);
            } finally {
                // A failed copy still has its streams open.
                try {
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    Lg.d("Exception" + e);
                }
            }
        } else {
            isCopyOk = true;
        }
        return isCopyOk;
    }

    /**
     * Same report as clkUpLoad with an empty scene and index 0; used for show events and download
     * results.
     */
    private void exposureUpLoad(String id, String type, String action, String pid) {
        subscribe(presenter.reportNewsAction(type, id, action, pid, "", 0));
    }

    /**
     * Reads the serialized channel list from path. A null result deletes the file and gives an
     * empty list, and a non-list object leaves the list empty through the catch. The cast is
     * unchecked, so element types are not verified here.
     */
    private ArrayList<CityRecord> getChannelListFromCache(String path) {
        ArrayList<CityRecord> userList = new ArrayList<>();
        File f = new File(path);
        Object obj = FileUtils.deserialize(path);
        if (null != obj) {
            try {
                userList = (ArrayList<CityRecord>) obj;
            } catch (Exception e) {
                Lg.d("Exception:: userChannelList" + e);
            }
        } else {
            f.delete();
        }

        return  userList;
    }

    /**
     * Looks up cityName in the CityData table. A null or empty name gives "", and a name with no
     * row gives "110000". An exception while opening or querying leaves null, because cityCode is
     * set to null before the try. For example, an unknown name returns "110000", and a query that
     * throws returns null.
     */
    private String getCityCode(String cityName) {
        String cityCode = "";
        if (!TextUtils.isEmpty(cityName)) {
            cityCode = null;
            Cursor cursor = null;
            try {
                // Opened once and kept in the static field for later lookups.
                if (db == null)
                    db = mContext.openOrCreateDatabase("CityData.db", Context.MODE_PRIVATE, null);
                // The name is bound as a parameter, so quotes in a city name do not change the
                // query.
                cursor = db.rawQuery("select * from CityData where cityName = ?", new String[]{cityName});
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                    Lg.d("cityCode:::" + cityCode);
                } else {
                    cityCode = "110000";
                }
            } catch (Exception e) {
                Lg.d("Exception::" + e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            Lg.d("cityName:" + cityName + " cityCode:" + cityCode);
        }
        return cityCode;
    }

    /**
     * Sends bus event 70, with no extra, once the scroll view has stopped after the finger lifts.
     */
    private void handleStop() {
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(70, null));
    }

    private void hideErrorView() {
        if (rlNetError != null)
            rlNetError.setVisibility(View.GONE);
        if (rlNoInfoView != null)
            rlNoInfoView.setVisibility(View.GONE);
    }

    /**
     * 0、监听app安装卸载广播
     */
    private void initBroadcastReceiver() {
        // Each new view registers again, so the receiver of an earlier view goes first.
        unRegisterReceiver();
        mAppInstallReceiver = new AppInstallReceiver(presenter);
        IntentFilter appInstallFilter = new IntentFilter();
        // Priority 9999 asks for an early place in ordered delivery. Package broadcasts carry a
        // package: data URI, so the filter needs the scheme in order to match them.
        appInstallFilter.setPriority(9999);
        appInstallFilter.addDataScheme("package");
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        mContext.registerReceiver(mAppInstallReceiver, appInstallFilter);

        //注册VPN状态变更接收器
        IntentFilter vpnStateFilter = new IntentFilter("action.vpn.state_change");
        // The VPN receiver is removed in onDestroyView and the install receiver in
        // unRegisterReceiver.
        mSrvReceiver = new VpnStateReceiver();
        mContext.registerReceiver(mSrvReceiver, vpnStateFilter);
    }

    /**
     * 1、初始化数据
     */
    private void initData() {
        // The adapter is built from the list as it is at this point, often empty; loadChannel or
        // loadChannelFromLocal later pass the filled list through setChannels.
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), userChannelList);
        viewPager.setAdapter(pagerAdapter);
        tabPageIndicator.setViewPager(viewPager);
        if (userChannelList.size() > 0) {
            viewPager.setCurrentItem(0);
        }
        //设定位置
        loadLocation();
        //设置该城市编码
        cityCode = getCityCode(cityName);

        // Must run before localHasSrvInfo, which reads ApkDownloadManager's cached app info, and
        // before the app list is loaded.
        ApkDownloadManager.init(mContext.getApplicationContext());
        // Starts the presenter's stream of app changes; subscribe hands it to the base fragment.
        subscribe(presenter.subscribeAppChanges());
        // Not kept by subscribe: it returns no subscription when recent tasks alone fill the grid.
        presenter.refreshCommonlyApps();

        //判断网络状态
        if (!DeviceUtil.isNetAvailable(mContext)) {
            // Offline, the top toast shows and the cached channels are used; no CMS request is
            // made.
            showNetErrorToast(); //显示网络异常
            loadChannelFromLocal(); //从本地加载频道
        } else {
            //加载频道
            if (!localHasSrvInfo())
                showNoInfoLoading();

            // Cached selected services show at once and the live request follows, while channels
            // load from the CMS.
            loadSelectedService();
            loadSrvChannel();
        }

        // Returning true takes every touch that reaches the indicator's own listener, so the
        // indicator's onTouchEvent never runs; tab choice arrives through the tab listener below.
        tabPageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabPageIndicator.setOnTabSelectedListener(new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Records the tapped channel's statistic id with the current city code, which is
                // looked up again in the database on each tap.
                ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_SRV_CHANNEL,
                        "statisticId", userChannelList.get(position).initial,
                        "city", getCityCode(cityName));
                tabPageIndicator.setCurrentItem(position);
                final Bundle bundle = new Bundle();
                bundle.putString("channel", userChannelList.get(position).province);
                // The channel value goes out as bus event 20 after 150 ms; the bundle is final so
                // that the delayed runnable can read it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(20, bundle));
                    }
                }, 150);
            }
        });
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each tab nests as TabView, then a RelativeLayout at index 0, then the title
                // TextView at index 0; the casts below rely on that layout.
                LinearLayout mTabsContainer = (LinearLayout) tabPageIndicator.getChildAt(0);
                int tabCount = mTabsContainer.getChildCount();
                // Stored before the range check, so an out-of-range position is still remembered;
                // showPopWindow checks it again.
                firstClkTabIndex = position;

                if (position >= tabCount || tabCount == 0)
                    return;

                // Remembers the channel value of the shown tab under srv_cur_news_tab.
                ServiceHelper.putPref(mContext, "srv_cur_news_tab", userChannelList.get(position).province);

                // Every other tab title returns to normal weight and the selected one turns bold.
                // For example, with 4 tabs and position 2, tabs 0, 1 and 3 are normal.
                for (int i = 0; i < tabCount; ++i) {
                    if (i != position) {
                        ((TextView) ((RelativeLayout) (((TabPageIndicator.TabView) mTabsContainer.getChildAt(i)).getChildAt(0)))
                                .getChildAt(0)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }

                if (position < tabCount) {
                    ((TextView) ((RelativeLayout) (((TabPageIndicator.TabView) mTabsContainer.getChildAt(position)).getChildAt(0)))
                            .getChildAt(0)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                tabPageIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);

        // Starts on the first tab; the bold style comes later, from the onPageSelected(0) that
        // loadChannel posts.
        tabPageIndicator.setCurrentItem(0);
    }

    /**
     * Needs initView to have created mAdapter and bound the clickable views.
     */
    private void initListener() {
        ivActivity.setOnClickListener(this);
        llActivitySrv.setOnClickListener(this);

        tvRefresh.setOnClickListener(this);
        rlSlideDown.setOnClickListener(this);
        mAdapter.setListener(new AppGridAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(int position) {
                // The presenter handles the click first; the click report and the app's click URLs
                // are sent after it.
                ServiceAppInfoResponse.AppInfo appInfo = mAdapter.getAppInfo(position);
                presenter.handleAppClick(appInfo, position);

                // One entry per app: the outer list holds this app's click URL list, the shape
                // reportMonitorUrls takes.
                List<List<String>> appClickUrlList = new ArrayList<List<String>>();
                appClickUrlList.add(appInfo.clickUrl);
                // The state picks the reported action: 9 reports open, 5 or 8 report install, and
                // anything else reports click. All go out under the guessing_prefer scene with the
                // grid position.
                if (appInfo.state == 9) {
                    clkUpLoad(appInfo.cid, "MS", "open", appInfo.pid, "guessing_prefer", position);
                } else if (appInfo.state == 5
                        || appInfo.state == 8) {
                    clkUpLoad(appInfo.cid, "MS", "install", appInfo.pid, "guessing_prefer", position);
                } else {
                    clkUpLoad(appInfo.cid, "MS", "click", appInfo.pid, "guessing_prefer", position);
                }
                subscribe(presenter.reportMonitorUrls(appClickUrlList));
            }
        });
    }

    /**
     * 4、定位服务初始化
     */
    private void initLocateSrv() {
        // Registers for OnLocationChanged with the location library.
        ILibLocationContract.Factory.getInstance().addListener(this);
    }

    /**
     * 0、初始化组件
     */
    private void initView(View rootView) {
        // mVisibleHeight is the stored bottom_location_y minus the status bar height, e.g. 1800 -
        // 72 = 1728 px; with no stored value it becomes -72.
        int statusBarHeight = UiUtil.getStatusBarHeight(mContext);
        int locationY = ServiceHelper.getInt(mContext, "bottom_location_y", 0);
        mVisibleHeight = locationY - statusBarHeight;

        tvNoMoreInfoView = (TextView) rootView.findViewById(R.id.tv_no_more_news);
        tvTopToast = (TextView) rootView.findViewById(R.id.tv_top_toast);
        rlSlideDown = (RelativeLayout) rootView.findViewById(R.id.rl_slide_down);
        ivSlideDown = (ImageView) rootView.findViewById(R.id.iv_slide_down);
        rlNetError = (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        rlNoInfoView = (RelativeLayout) rootView.findViewById(R.id.rl_no_latest_news);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        lgRefreshView = (LogoRefreshView) rootView.findViewById(R.id.logo_refresh_view);
        rlViewBlank = (RelativeLayout) rootView.findViewById(R.id.rl_view_blank);
        rlTabPageTitle = (RelativeLayout) rootView.findViewById(R.id.rl_tab_page_title);

        tabPageIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_pager);
        // The pager height depends only on the screen, so it is set as soon as the pager is bound.
        setViewPagerHeight();

        scrollView = (CustomScrollView) rootView.findViewById(R.id.scroller);
        scrollView.setCanScroll(true);
        // When the finger lifts, the handler polls the scroll position until it stops. Returning
        // false leaves the touch to the scroll view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The touched view rides along as msg.obj, which the handler reads at each
                    // poll.
                    handler.sendMessage(handler.obtainMessage(touchEventId, v));
                }
                return false;
            }
        });

        llActivitySrv = (LinearLayout) rootView.findViewById(R.id.ll_acitivity_srv);
        ivActivity = (NetworkImageView) rootView.findViewById(R.id.iv_activity_srv);
        mTvNetState = (TextView) rootView.findViewById(R.id.tv_service_connect_change_state);

        mAdapter = new AppGridAdapter(mContext);
        mRecyclerLovelyApp = (RecyclerView) rootView.findViewById(R.id.recycler_view_service_lovely_app);
        // Four columns in the recommended app recycler.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mContext, 4);
        // The title row at position 0 takes a whole row; the apps below it take one cell each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 4 : 1;
            }
        });
        mRecyclerLovelyApp.setLayoutManager(layoutManager);
        mRecyclerLovelyApp.setAdapter(mAdapter);

        mGridCommonlyApp = (GridView) rootView.findViewById(R.id.grid_service_commonly_app);
        mTvCommonlyApp = (TextView) rootView.findViewById(R.id.tv_commonly_app);
        mGridAdapter = new QuickAdapter<VpnFreqUseAppResponse.AppInfo>(mContext, R.layout.item_grid_commonly_app) {
            @Override
            protected void convert(BaseAdapterHelper helper, VpnFreqUseAppResponse.AppInfo item) {
                TextView tv = helper.getView(R.id.tv_app_name);
                tv.setText(item.appName);
                RoundedImageView iv = helper.getView(R.id.iv_service_item_grid);
                iv.setTag(item.appIcon);
                presenter.loadAppIcon(item.appIcon, iv);
            }
        };
        mGridCommonlyApp.setAdapter(mGridAdapter);

        mSelServiceAdapter = new QuickAdapter<SelectedServiceResponse.DataBean.ListBean>(mContext , R.layout.item_grid_selected) {
            @Override
            protected void convert(BaseAdapterHelper helper, SelectedServiceResponse.DataBean.ListBean item) {
                NetworkImageView iv = helper.getView(R.id.iv_item_grid);
                // The placeholder and the error image are the same small default, so a failed load
                // looks the same as one still loading.
                iv.setDefaultImageResId(R.drawable.news_default_small_bg);
                iv.setErrorImageResId(R.drawable.news_default_small_bg);
                iv.setImageUrl(item.imgUrl, ILibStorageContract.Factory.getSingleInstance(mContext).getImageCacheManager().getImageLoader());
            }
        };
        gridView = (CustomGridView) rootView.findViewById(R.id.gv_service);
        gridView.setAdapter(mSelServiceAdapter);

        // Applies the current detection result at once, then follows changes through
        // onNetDetectChange until onDestroyView removes the callback.
        NetInfo netInfo = ILibBisWifiContract.Factory.getSingleInstance().getDetectNetInfo();
        setWiFiState(netInfo);

        ILibBisWifiContract.Factory.getSingleInstance().addNetDetectCallback(this);
    }

    /**
     * 5、加载频道
     */
    private void loadChannel() {
        showActivityIcon(); //运营活动, from the same CMS config
        // Rebuilds userChannelList from the CMS channel config: cfgCode goes to name, cfgValue to
        // province, url to pinyin, adTitle to code and statisticId to initial, with a 1-based
        // index. A null or empty config goes to showChannelNameFail and leaves the old list as it
        // was.
        List<ConfigConstant.Item> channelList = ILibBisCmsContract.Factory.getSingleInstance().getItems(ConfigConstant.Column.SRV_NEWS_CHANNEL);

        if (channelList != null && channelList.size() > 0) {
            userChannelList.clear();
            CityRecord vo;
            for (int i = 0; i < channelList.size(); i++) {
                vo = new CityRecord();
                vo.name = channelList.get(i).cfgCode;
                vo.province = channelList.get(i).cfgValue;
                vo.pinyin = channelList.get(i).url;
                vo.index = i + 1;

                // The "bendi" channel shows the current city name instead of its adTitle. Its
                // index is saved so that a later city change, bus event 21, renames the same tab.
                if ("bendi".equalsIgnoreCase(vo.province)) {
                    vo.code = cityName; //当地的名称与编码是可变的
                    cityNameIndex = i;
                    ServiceHelper.putPref(mContext, "srvLocalChannelIndex", cityNameIndex);
                } else {
                    vo.code = channelList.get(i).adTitle;
                }
                vo.initial = channelList.get(i).statisticId;
                userChannelList.add(vo);
                // Stops at four channels. For example, seven config items give tabs for items 0 to
                // 3, and a "bendi" item beyond them is neither added nor indexed.
                if (userChannelList.size() == MAX_CHANNEL_NUM) {
                    break;
                }
            }

            // Takes the first config item's value, which is also the first channel in
            // userChannelList.
            ServiceHelper.putPref(mContext, "srv_cur_news_tab", channelList.get(0).cfgValue);

            if (null != userChannelList && userChannelList.size() > 0) {
                showChannelName(); //显示频道信息

                //缓存频道文件
                String channelCache = ILibStorageContract.Factory.getSingleInstance(mContext)
                        .getStorageUtils().getCacheDirectory(mContext.getApplicationContext())
                        .getAbsolutePath() + "/channelCache/";
                // Writes the list to the cache path that loadChannelFromLocal reads when offline
                // or when the CMS load fails.
                FileUtils.serialize(channelCache, userChannelList);
            }

            if (null != viewPager) {
                // Posted so the tabs rebuilt by showChannelName exist before the first tab is
                // styled bold.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != onPageChangeListener) {
                            isFirstIn = true;
                            onPageChangeListener.onPageSelected(0);
                        }
                    }
                });
            }
        } else { //频道加载异常
            showChannelNameFail();
        }
    }

    /**
     * 5、重新加载频道
     */
    private void loadChannelFromLocal() {
        // Replaces userChannelList with the cached list and shows it if it is non-empty. Otherwise
        // the error view appears only when the device is offline and no app or service cache
        // exists either. The scroll top height is updated in every case.
        String channelCache = ILibStorageContract.Factory.getSingleInstance(mContext)
                .getStorageUtils().getCacheDirectory(mContext.getApplicationContext())
                .getAbsolutePath() + "/channelCache/";
        // The field now points to a new list; pagerAdapter receives it only through
        // showChannelName's setChannels.
        userChannelList = getChannelListFromCache(channelCache);

        if ((userChannelList != null) && userChannelList.size() > 0) {
            showChannelName(); //显示频道信息
        } else {
            if (!DeviceUtil.isNetAvailable(mContext) && !localHasSrvInfo()) {
                showNetErrorView();
            }
        }
        updateScrollToTopHeight();
    }

    /**
     * 4、加载定位
     */
    private void loadLocation() {
        // Takes the city from the current location, normalizes it, and stores the city, its code
        // and the coordinates. With no location it uses the manually chosen city, falling back to
        // 北京 when that is empty. onDestroy clears manualCityName, so after a restart this branch
        // uses the fallback.
        Location loc = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (null == loc) { //定位信息错误
            //手动定位
            Lg.i("城市定位失败");

            cityName = ServiceHelper.getString(mContext, "manualCityName", "北京");
            if (TextUtils.isEmpty(cityName)) {
                cityName = "北京";
            }
        } else { //定位信息正常
            // Coordinates are stored only when a location exists.
            ServiceHelper.putPref(mContext, "curCityLat", loc.getLatitude());
            ServiceHelper.putPref(mContext, "curCityLon", loc.getLongitude());
            cityName = loc.getCity();
            Lg.d("location city::" + cityName);
            if (!TextUtils.isEmpty(cityName)) {
                // The three special region names are matched anywhere in the string and replace it
                // whole. Other names lose one suffix, checked in this order so that a name ending
                // in 地区 loses both characters before the one-character 区 test could match.
                if (cityName.contains("香港")) {
                    cityName = "香港";
                } else if (cityName.contains("澳門")) {
                    cityName = "澳门";
                } else if (cityName.contains("台湾")) {
                    cityName = "台湾";
                } else if (cityName.endsWith("地区")) {
                    cityName = cityName.substring(0, cityName.lastIndexOf("地区"));
                } else if (cityName.endsWith("区")) {
                    cityName = cityName.substring(0, cityName.lastIndexOf("区"));
                } else if (cityName.endsWith("市")) {
                    cityName = cityName.substring(0, cityName.lastIndexOf("市"));
                } else if (cityName.endsWith("自治州")) {
                    // A name ending in 自治州 keeps only its first two characters, whatever its
                    // length.
                    cityName = cityName.substring(0, 2);
                }
            } else {
                // An empty city from the location falls back to the last stored city name.
                cityName = ServiceHelper.getString(mContext, "curCityName", "北京");
            }

            // Resolved here so curCityCode can be stored; initData then looks it up again for the
            // same name.
            cityCode = getCityCode(cityName);

            ServiceHelper.putPref(mContext, "curCityName", cityName);
            ServiceHelper.putPref(mContext, "curCityCode", cityCode);
        }
    }

    /**
     * Fills the selected grid from the presenter's cache before any request; with no cached items,
     * the grid keeps what it had.
     */
    private void loadSelectedBanFromLocal() {
        SelectedServiceResponse.DataBean dataBean = presenter.getCachedSelectedService();
        if (null != dataBean && null != dataBean.appList && dataBean.appList.size() > 0) {
            selBannersList.clear();
            selBannersList.addAll(dataBean.appList);
            mSelServiceAdapter.replaceAll(selBannersList);
            // 推荐好用的APP布局的处理
            if (dataBean.appList.size() <= 2 && dataBean.appList.size() > 0) {
                // One row for one or two items, two rows otherwise, at 89 dp per row plus 10 dp
                // and 33 dp. At density 2 that is 178 + 20 + 66 = 264 px for one row, and 356 + 20
                // + 66 = 442 px for two.
                mSelectedViewHeight = UiUtil.dip2px(mContext, 89) + UiUtil.dip2px(mContext, 10) + UiUtil.dip2px(mContext, 33);
            } else {
                mSelectedViewHeight = 2 * UiUtil.dip2px(mContext, 89) + UiUtil.dip2px(mContext, 10) + UiUtil.dip2px(mContext, 33);
            }
        }
        updateScrollToTopHeight();
    }

    /**
     * Cached items first, then the presenter's live subscription, which subscribe hands to the
     * base fragment.
     */
    private void loadSelectedService() {
        loadSelectedBanFromLocal();
        subscribe(presenter.subscribeSelectedServices());
    }

    /**
     * 5、重新加载服务频道接口，特定服务器
     */
    private void loadSrvChannel() {
        // Asks the CMS for its config. Success rebuilds the channels from it; failure shows the
        // toast and falls back to the cache file.
        ILibBisCmsContract.Factory.getSingleInstance().loadSrv(new ILibBisCmsContract.LoaderCallback() {
            @Override
            public void onLoadComplete(boolean isSuccess) {
                if (isSuccess) {
                    loadChannel(); //加载频道成功，重新加载频道信息
                } else {
                    showNetErrorToast();
                    loadChannelFromLocal(); //由本地频道文件加载频道信息
                }
            }
        });
    }

    /**
     * True when any one of the commonly-used app cache, the download manager's app info or the
     * selected-service cache is present. Callers use it to decide whether an empty screen still
     * needs an error view.
     */
    private boolean localHasSrvInfo() {
        return (null != presenter.readCommonlyAppCache())
                || (null != ApkDownloadManager.getCachedAppInfo())
                || (null != presenter.getCachedSelectedService());
    }

    private void logoRefreshing() {
        if (null != lgRefreshView) {
            lgRefreshView.logoRefreshing(true);
        }
    }

    /**
     * Runs on the main thread through registerRxbus; event ids not listed here are ignored.
     */
    private void onRxBus(BusEvent e) {
        if (null == e) {
            Lg.d("service event is null");
        } else {
            Lg.d("service eventId::" + e.getId());
            switch (e.getId()) {
                case 21: //城市定位改变
                    // The extra must be a bundle carrying cityName and cityCode; a null bundle
                    // throws, and the catch in registerRxbus logs it.
                    cityName = e.getExtra().getString("cityName");
                    cityCode = e.getExtra().getString("cityCode");
                    //修改本地频道名称
                    cityNameIndex = ServiceHelper.getInt(mContext, "srvLocalChannelIndex", 0);
                    // Only the local channel takes the city name; a config without one has none.
                    if (userChannelList != null && userChannelList.size() > cityNameIndex
                            && "bendi".equalsIgnoreCase(userChannelList.get(cityNameIndex).province)) {
                        // Only the tab text changes; province and statistic id stay the same, so
                        // tracking and preferences still key on the same channel.
                        userChannelList.get(cityNameIndex).setCode(cityName);
                    }
                    if (pagerAdapter != null) {
                        pagerAdapter.setChannels(userChannelList);
                    }
                    if (tabPageIndicator != null) {
                        tabPageIndicator.notifyDataSetChanged();
                    }
                    if (null != viewPager) {
                        // Posted so the refreshed tabs exist, then the local tab is styled as
                        // selected; the pager's page itself does not change here.
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != onPageChangeListener) {
                                    onPageChangeListener.onPageSelected(cityNameIndex);
                                }
                            }
                        });
                    }
                    break;
                // Events 64 and 23 both reload the selected services, cache first.
                case 64:
                    loadSelectedService();
                    break;
                case 23:
                    loadSelectedService();
                    break;
                case 43: //频道加载刷新
                    reloadSrvChannel(false);
                    break;
                case 49:
                    Lg.i("flowapp_refresh");
                    break;
                case 50: //应用安装状态改变
                case 52: //应用列表改变
                    // Install state from AppInfoCache goes to the presenter, and the uninstalled
                    // list is checked in a subscription held by the base fragment.
                    presenter.setInstalledApps(AppInfoCache.getInstance().getInstalledAppInfos());
                    subscribe(presenter.checkUninstalledApps(AppInfoCache.getInstance().getUninstalledAppInfos()));
                    break;
                case 69: //网络异常刷新
                    showNetErrorToast();
                    break;
            }
        }
    }

    /**
     * 6、刷新完成
     */
    private void refreshComplete() {
        // Clears isLogoRefreshing only when the refresh view exists, so before initView the flag
        // keeps its value.
        if (null != lgRefreshView) {
            isLogoRefreshing = false;
            lgRefreshView.refreshComplete();
        }
    }

    /**
     * 0、Rxbus注册
     */
    private void registerRxbus() {
        // Bus events are delivered on the main thread; an exception inside onRxBus is logged, and
        // the subscription keeps running.
        subscription = ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent e) {
                        try {
                            onRxBus(e);
                        } catch (Exception ex) {
                            Lg.e("Exception", ex);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable ex) {
                        Lg.e("register Throwable", ex);
                        // An error ends an Rx subscription, so the handler subscribes again, and
                        // the new subscription replaces the field.
                        registerRxbus();
                    }
                });
        // Also handed to the base fragment; onDestroyView unsubscribes whichever subscription the
        // field holds at that point.
        subscribe(subscription);
    }

    /**
     * 5、重新加载频道
     */
    private void reloadSrvChannel(boolean isNoInfoLoading) {
        // Clears the toast flag and both error views before asking the CMS again. isNoInfoLoading,
        // as set by the refresh button, also starts the spinner with its 20 s timeout.
        isNetErrorNoticeShow = false;
        hideErrorView();

        if (isNoInfoLoading) {
            showNoInfoLoading();
        }
        ILibBisCmsContract.Factory.getSingleInstance().loadSrv(new ILibBisCmsContract.LoaderCallback() {
            @Override
            public void onLoadComplete(boolean isSuccess) {
                if (isSuccess) {
                    loadChannel(); //加载频道成功，重新加载频道信息
                } else {
                    // On failure, unlike loadSrvChannel, no toast appears and the cache is not
                    // reloaded: the spinner stops, and the error view appears only if nothing is
                    // cached.
                    refreshComplete();
                    if (!localHasSrvInfo()) { //没有频道信息，展示网络错误布局
                        showNetErrorView();
                    }
                }
            }
        });
    }

    /**
     * 重置新闻时间
     */
    private void resetNewsLoadTime() {
        // Writes 0 under each channel's value followed by initial_time; for example, province
        // bendi gives the key bendiinitial_time. Null records and empty values are skipped.
        if (null != userChannelList && userChannelList.size() > 0) {
            for (CityRecord vo : userChannelList) {
                if ((null == vo) || TextUtils.isEmpty(vo.province)) {
                    continue;
                }
                ServiceHelper.putPref(mContext, vo.province + "initial_time", 0L);
            }
        }
    }

    /**
     * Empties the manual city, so the next loadLocation without a location uses the fallback city.
     */
    private void resetUserSelectCity() {
        ServiceHelper.putPref(mContext, "manualCityName", "");
    }

    /**
     * The pager height is the screen height minus the status bar, 40 dp and 50 dp. For example, a
     * 1920 px screen at density 3 with a 72 px status bar gives 1920 - 72 - 120 - 150 = 1578 px.
     */
    private void setViewPagerHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight = display.getHeight();
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = screenHeight - UiUtil.getStatusBarHeight(mContext)
                - UiUtil.dip2px(mContext, 40) - UiUtil.dip2px(mContext, 50);
        viewPager.setLayoutParams(params);
    }

    /**
     * A null result leaves the label as it is. A connected network with a successful capability
     * shows the Wi-Fi label. Otherwise the mobile label shows while the VPN is connected, and the
     * label hides when it is not. The view work runs on the main thread through observeOn, so any
     * thread may call this.
     */
    private void setWiFiState(NetInfo netInfo) {
        if (null == netInfo) {
            return;
        }
        if (NetState.Connected == netInfo.netState
                && NetCapability.Success == netInfo.netCapability) { //可用
            Lg.i("srv wifi net usable");
            subscribe(Observable.just(null).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            mTvNetState.setText(R.string.service_net_state_wifi);
                            UiUtil.setVisibility(mTvNetState, View.VISIBLE);
                        }
                    }));
        } else {
            Lg.i("srv wifi net unavailable");
            subscribe(Observable.just(null).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            if (ServiceHelper.isVpnConnected()) {
                                UiUtil.setVisibility(mTvNetState, View.VISIBLE);
                                mTvNetState.setText(R.string.service_net_state_pa_mobile);
                            } else {
                                UiUtil.setVisibility(mTvNetState, View.GONE);
                            }
                        }
                    }));
        }
    }

    /**
     * 运营活动
     */
    private void showActivityIcon() {
        // The icon is made visible in every branch once ivActivity exists. Only a config item with
        // an image URL loads that image and may set the jump URL and statistic id.
        ConfigConstant.Item item = ILibBisCmsContract.Factory.getSingleInstance().getItem(ConfigConstant.Column.COMMON_ACTIVITY);
        if (null == ivActivity) {
            return;
        }
        //运营活动存在
        if (null != item) {
            //运营活动存在imgUrl
            if (!TextUtils.isEmpty(item.cfgImgUrl)) {
                ivActivity.setVisibility(View.VISIBLE);
                ivActivity.setImageUrl(item.cfgImgUrl, ILibStorageContract.Factory.getSingleInstance(mContext).getImageCacheManager().getImageLoader());
                ivActivity.setErrorImageResId(R.drawable.activity_icon);
                ivActivity.setDefaultImageResId(R.drawable.activity_icon);
                // Empty values leave any earlier values in place.
                if (!TextUtils.isEmpty(item.url))
                    activityJumpUrl = item.url;
                if (!TextUtils.isEmpty(item.statisticId))
                    activityStatisticId = item.statisticId;
            } else {
                ivActivity.setVisibility(View.VISIBLE);
            }
        } else {
            ivActivity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 5.2 显示频道
     */
    private void showChannelName() {
        // Resets the per-channel load times, shows the pager, stops the spinner, hands the current
        // list to the adapter and tabs, and arms the one-shot layout listener for the hint and
        // popup. Each call adds one more such listener.
        resetNewsLoadTime();
        viewPager.setVisibility(View.VISIBLE);
        tvNoMoreInfoView.setVisibility(View.GONE);
        refreshComplete();
        if (null != rlTabPageTitle)
            rlTabPageTitle.setVisibility(View.VISIBLE);
        pagerAdapter.setChannels(userChannelList);
        tabPageIndicator.notifyDataSetChanged();
        addOnGlobalLayoutListener(viewPager);
    }

    /**
     * 5.3 显示频道异常
     */
    private void showChannelNameFail() {
        // After 5 s, the no-info view appears only if no local cache exists by then.
        viewPager.setVisibility(View.GONE);
        tvNoMoreInfoView.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!localHasSrvInfo()) {
                    showNoInfoView();
                }
            }
        }, 5 * 1000);
    }

    /**
     * Showing the error view hides the no-info view, but showNoInfoView does not hide the error
     * view.
     */
    private void showNetErrorView() {
        if (null != rlNetError)
            rlNetError.setVisibility(View.VISIBLE);
        if (null != rlNoInfoView)
            rlNoInfoView.setVisibility(View.GONE);
    }

    /**
     * Only one spinner timeout is armed at a time; while the flag is set, further calls do
     * nothing. After 20 s the spinner stops, and the error view appears if there is still no cache
     * and no channel.
     */
    private void showNoInfoLoading() {
        if (!isLogoRefreshing) {
            logoRefreshing();
            isLogoRefreshing = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshComplete();
                    if (!localHasSrvInfo() && userChannelList.size() == 0) {
                        showNetErrorView(); //展示错误页面
                    }
                }
            }, 20 * 1000);
        }
    }

    private void showNoInfoView() {
        if (null != rlNoInfoView) {
            rlNoInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示 popup
     */
    private void showPopWindow() {
        // Points a guide popup at tab firstClkTabIndex, after dismissing any earlier popup. If the
        // index falls outside the tabs, it returns after creating the new window but without
        // showing it and without setting the flag.
        if (srvPopupWindow != null) {
            srvPopupWindow.dismiss();
            srvPopupWindow = null;
        }
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.srv_popup_dialog, null);
        TextView tvTabName = (TextView) popupView.findViewById(R.id.tv_tab_name);
        ImageView ivLineRight = (ImageView) popupView.findViewById(R.id.iv_link_line_right);
        ImageView ivLineLeft = (ImageView) popupView.findViewById(R.id.iv_link_line_left);

        srvPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout mTabsContainer = (LinearLayout) tabPageIndicator.getChildAt(0);
        int tabCount = mTabsContainer.getChildCount();

        if (firstClkTabIndex >= tabCount || tabCount == 0) {
            return;
        }
        // Tabs in the first half get the right-hand line and the rest the left. With 4 channels,
        // size / 2 - 1 is 1, so tabs 0 and 1 go right and tabs 2 and 3 go left; with 3 channels
        // only tab 0 goes right, and with 1 channel tab 0 goes left.
        if (firstClkTabIndex >= 0 && firstClkTabIndex <= userChannelList.size() / 2 - 1) {
            ivLineRight.setVisibility(View.VISIBLE);
        } else {
            ivLineLeft.setVisibility(View.VISIBLE);
        }
        // The label is placed at the x position of the tab title in the window.
        int[] location = new int[2];
        ((TextView) ((RelativeLayout) (((TabPageIndicator.TabView) mTabsContainer.getChildAt(firstClkTabIndex)).getChildAt(0)))
                .getChildAt(0)).getLocationInWindow(location);
        float x = location[0];
        tvTabName.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams tabNameParams = (RelativeLayout.LayoutParams) tvTabName.getLayoutParams();
        RelativeLayout.LayoutParams lineLeftParams = (RelativeLayout.LayoutParams) ivLineLeft.getLayoutParams();
        // Labels longer than two characters get the rounded-rectangle background and start 5 dp
        // further left, and the left line gets an 80 dp right margin instead of 47 dp.
        if (userChannelList.get(firstClkTabIndex).code.length() > 2) {
            tvTabName.setBackgroundResource(R.drawable.white_circle_rect);
            tabNameParams.leftMargin = (int) x - UiUtil.dip2px(mContext, 5);
            lineLeftParams.rightMargin = UiUtil.dip2px(mContext, 80);
        } else {
            tvTabName.setBackgroundResource(R.drawable.white_circle);
            tabNameParams.leftMargin = (int) x;
            lineLeftParams.rightMargin = UiUtil.dip2px(mContext, 47);
        }
        tabNameParams.topMargin = UiUtil.dip2px(mContext, 1);
        tvTabName.setText(userChannelList.get(firstClkTabIndex).code);

        srvPopupWindow.setTouchable(true);
        srvPopupWindow.setOutsideTouchable(true);
        // The y offset of minus the indicator's height lifts the popup from the indicator's bottom
        // edge to its top edge.
        srvPopupWindow.showAsDropDown(tabPageIndicator, 0, -tabPageIndicator.getHeight());
        // Any tap on the full-screen popup view closes it.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                srvPopupWindow.dismiss();
                srvPopupWindow = null;
            }
        });

        // Set only after the popup is shown, so the guide keeps appearing until it has been shown
        // once.
        ServiceHelper.putPref(mContext, "srvPopExist", "Y");
    }

    /**
     * Bobs the view between -5 dp and +5 dp, 600 ms per cycle, until stopSlideDownAnimate runs; it
     * is skipped once srvPopExist is Y. A running set is cancelled first, so only one animates at
     * a time.
     */
    private void slideDownAnimate(final View v) {
        String popExist = ServiceHelper.getString(mContext, "srvPopExist", "N");
        if (!popExist.equalsIgnoreCase("Y")) {
            rlSlideDown.setVisibility(View.VISIBLE);
            ObjectAnimator slideYAni = ObjectAnimator.ofFloat(v, "translationY",
                    -UiUtil.dip2px(mContext, 5), UiUtil.dip2px(mContext, 5), -UiUtil.dip2px(mContext, 5));
            slideYAni.setDuration(600);
            slideYAni.setRepeatCount(ObjectAnimator.INFINITE);
            slideYAni.setRepeatMode(ObjectAnimator.RESTART);
            if (slideDownAniSet != null) {
                slideDownAniSet.cancel();
            }
            slideDownAniSet = new AnimatorSet();
            slideDownAniSet.play(slideYAni);
            slideDownAniSet.start();
        }
    }

    /**
     * Cancels and drops the set and hides the hint area; a later slideDownAnimate builds a new
     * set.
     */
    private void stopSlideDownAnimate() {
        if (null != slideDownAniSet) {
            slideDownAniSet.cancel();
            slideDownAniSet = null;
        }
        rlSlideDown.setVisibility(View.GONE);
    }

    /**
     * Covers the install receiver only; the VPN receiver is unregistered in onDestroyView.
     */
    private void unRegisterReceiver() {
        if (null != mAppInstallReceiver) {
            mContext.unregisterReceiver(mAppInstallReceiver);
        }
    }

    private void updateScrollToTopHeight() {
        // Posted so the header is laid out first: everything above the channel tabs scrolls away.
        if (null != scrollView) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The marker's top, measured from its parent, becomes the scroll view's top
                    // layout height.
                    mTopScrollViewHeight = scrollView.findViewById(R.id.high_line_top).getTop();
                    scrollView.setTopLayoutHeight(mTopScrollViewHeight);
                }
            });
        }
    }

    /**
     * Trims the same suffixes as loadLocation, without its special region cases. Only cityName
     * changes: the code, the preferences and the channel text stay as they were.
     */
    @Override
    public void OnLocationChanged(Location loc) {
        if (loc != null) {
            cityName = loc.getCity();
            Lg.d("location city:::::" + cityName);
            if (!TextUtils.isEmpty(cityName)) {
                if (cityName.endsWith("地区")) {
                    cityName = cityName.substring(0, cityName.lastIndexOf("地区"));
                } else if (cityName.endsWith("区")) {
                    cityName = cityName.substring(0, cityName.lastIndexOf("区"));
                } else if (cityName.endsWith("市")) {
                    cityName = cityName.substring(0, cityName.lastIndexOf("市"));
                } else if (cityName.endsWith("自治州")) {
                    cityName = cityName.substring(0, 2);
                }
            }
        }
    }

    /**
     * This and the View2 calls below pass straight to AppGridAdapter.
     */
    @Override
    public void adapterNotify() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public int getPosition(String packageName) {
        return mAdapter.positionOf(packageName);
    }

    @Override
    public void moveItem(final ServiceAppInfoResponse.AppInfo appInfo, int oldPos, int newPos) {
        mAdapter.moveApp(appInfo, oldPos, newPos);
    }

    /**
     * mContext is set here, before onCreate builds the presenter with it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Back is consumed only to close a showing popup; otherwise false lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        if (null != srvPopupWindow && srvPopupWindow.isShowing()) {
            srvPopupWindow.dismiss();
            srvPopupWindow = null;
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_srv: //运营活动
            case R.id.ll_acitivity_srv:
                // Both the image and its container open the configured page, and only when the URL
                // and statistic id are both set.
                if (!TextUtils.isEmpty(activityJumpUrl) && !TextUtils.isEmpty(activityStatisticId)) {
                    ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.JUMP_TO_ACTIVITY, "source", "service",
                            "statisticId", activityStatisticId);
                    ILibBisNavContract.Factory.getSingleInstance().newPageJumper().putExtra("param_url", activityJumpUrl).jumpTo(mContext, ActionItemActivity.class);
                }
                break;
            case R.id.rl_slide_down: //幻灯片下滑
                // The hint stops 80 ms after the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSlideDownAnimate();
                    }
                }, 80);
                break;
            case R.id.tv_refresh: //刷新频道
                reloadSrvChannel(true);
                break;
        }
    }

    /**
     * The handler is created on the thread running onCreate, the main thread, so its messages and
     * posted runnables run there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ServiceAppPresenter(mContext, this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                final View view = (View) msg.obj;
                if (msg.what == touchEventId) {
                    // The same scroll offset as the previous check means the scroll has stopped,
                    // and event 70 goes out; otherwise the handler checks again in 5 ms. For
                    // example, offsets 300, 340, 340 stop on the third check.
                    if (lastY == view.getScrollY()) {
                        handleStop();
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, view), 5);
                        lastY = view.getScrollY();
                    }
                }
            }
        };
    }

    /**
     * Order matters: the bus is live before data loads, the views exist before initData and
     * initListener, and the city database is copied before getCityCode needs it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        registerRxbus();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.srv_fragment, container, false);

        initView(rootView);
        initLocateSrv();

        boolean isCopyDbOk = copyDbToData();

        // A true result means the file already existed. Otherwise initData waits 1 s on the
        // handler, while initListener and the receivers below are set up at once.
        if (isCopyDbOk) {
            initData();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 1000);
        }
        initListener();
        initBroadcastReceiver();

        return rootView;
    }

    /**
     * Closes the shared static database and cancels all handler work, including pending polls and
     * delayed runnables, then clears the manual city and the install receiver.
     */
    @Override
    public void onDestroy() {
        refreshComplete();
        if (null != db) {
            db.close();
            db = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

        resetUserSelectCity();

        unRegisterReceiver();

        // removeAllDownloads and then restartDownloads run in that order as the fragment is
        // destroyed.
        ApkDownloadManager.removeAllDownloads();
        ApkDownloadManager.restartDownloads();

        super.onDestroy();
    }

    /**
     * The network callback and the VPN receiver, both of which update the label, go with the view.
     * The bus subscription stops after the base class's onDestroyView.
     */
    @Override
    public void onDestroyView() {
        ILibBisWifiContract.Factory.getSingleInstance().removeNetDetectCallback(this);

        if (null != mSrvReceiver) {
            mContext.unregisterReceiver(mSrvReceiver);
        }

        super.onDestroyView();
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Hiding closes the popup; both hiding and showing recompute the scroll top height.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && null != srvPopupWindow && srvPopupWindow.isShowing()) {
            srvPopupWindow.dismiss();
            srvPopupWindow = null;
        }
        updateScrollToTopHeight();
    }

    @Override
    public void onInstallChange(ArrayList<ServiceAppInfoResponse.AppInfo> appInfos) {
        mAdapter.setInstalledApps(appInfos);
    }

    @Override
    public void onNetDetectChange(NetInfo netInfo) {
        setWiFiState(netInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Channel load times are reset each time the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        resetNewsLoadTime();
    }

    /**
     * After the list is passed to the adapter, shows are reported only when the adapter holds
     * three or more uninstalled apps, and each cid only once for the fragment's life. For example,
     * A, B, C reports all three; a later A, B, C, D reports only D.
     */
    @Override
    public void onUninstallChange(ArrayList<ServiceAppInfoResponse.AppInfo> appInfos) {
        mAdapter.setUninstalledApps(appInfos);
        updateScrollToTopHeight();

        // 上传监测
        RecyclerAppData recyclerData = mAdapter.getAppData();
        if(recyclerData != null && recyclerData.getUnInstallData() != null) {
            List<List<String>> loveLyAppMonitorList = new ArrayList<>();
            ArrayList<ServiceAppInfoResponse.AppInfo> uninstallData = recyclerData.getUnInstallData();
            if(uninstallData.size() >= 3) {
                for(ServiceAppInfoResponse.AppInfo appInfo: uninstallData) {
                    if(!mLoveLyAppIdList.contains(appInfo.cid)) {
                        exposureUpLoad(appInfo.cid, "MS", "show", appInfo.pid);
                        mLoveLyAppIdList.add(appInfo.cid);
                        loveLyAppMonitorList.add(appInfo.monitorUrl);
                    }
                }
                // Holds monitor URLs of the newly reported apps only, so the list can be empty.
                subscribe(presenter.reportMonitorUrls(loveLyAppMonitorList));
            }
        }
    }

    /**
     * A succeeded or failed transfer maps to download_succeed or download_failed; any other status
     * reports an empty action. The app's click URLs are sent either way.
     */
    @Override
    public void reportData(TransNode.TransStatus transStatus, ServiceAppInfoResponse.AppInfo appInfo) {
        String subCode = "";
        if(TransNode.TransStatus.Succeed == transStatus) {
            subCode = "download_succeed";
        } else if(TransNode.TransStatus.Failed == transStatus) {
            subCode = "download_failed";
        }

        List<List<String>> appClickUrlList = new ArrayList<List<String>>();
        appClickUrlList.add(appInfo.clickUrl);

        exposureUpLoad(appInfo.cid, "MS", subCode, appInfo.pid);
        subscribe(presenter.reportMonitorUrls(appClickUrlList));
    }

    /**
     * The toast shows once per reloadSrvChannel cycle and hides after 2 s. The spinner always
     * stops, and the error view appears when there is no cache and no channel.
     */
    @Override
    public void showNetErrorToast() {
        if (!isNetErrorNoticeShow) {
            isNetErrorNoticeShow = true;
            tvTopToast.setVisibility(View.VISIBLE);
            tvTopToast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvTopToast.setVisibility(View.GONE);
                }
            }, 2000);
        }

        refreshComplete();

        //判断没有新闻信息，展示错误页面
        if (!localHasSrvInfo() && userChannelList.size() == 0) {
            showNetErrorView();
        }
    }

    /**
     * A selected-list error is handled the same way as a network failure.
     */
    @Override
    public void showSelectedListError() {
        showNetErrorToast();
    }

    /**
     * Empties both the list and the grid, then recomputes the top height.
     */
    @Override
    public void showSelectedListFail() {
        selBannersList.clear();
        if (mSelServiceAdapter != null) {
            mSelServiceAdapter.clear();
            updateScrollToTopHeight();
        }
    }

    /**
     * Replaces the grid with the server list and sizes it like loadSelectedBanFromLocal; an empty
     * list takes the two-row height. Each HD item reports a show by conCode, and each MS item by
     * cid with its monitor URL; other types are not reported.
     */
    @Override
    public void showSelectedListOk(List<SelectedServiceResponse.DataBean.ListBean> bannerList) {
        selBannersList.clear();
        selBannersList.addAll(bannerList);
        if (null != mSelServiceAdapter) {
            mSelServiceAdapter.replaceAll(selBannersList);
            //推荐好用的APP布局的处理
            if (bannerList.size() <= 2 && bannerList.size() > 0) {
                mSelectedViewHeight = UiUtil.dip2px(mContext, 89) + UiUtil.dip2px(mContext, 10) + UiUtil.dip2px(mContext, 33);
            } else {
                mSelectedViewHeight = 2 * UiUtil.dip2px(mContext, 89) + UiUtil.dip2px(mContext, 10) + UiUtil.dip2px(mContext, 33);
            }
            updateScrollToTopHeight();
        }

        List<List<String>> monitorUrls = new ArrayList<List<String>>();
        for (SelectedServiceResponse.DataBean.ListBean bannerVo : bannerList) {
            if("HD".equalsIgnoreCase(bannerVo.conType)) {
                exposureUpLoad(bannerVo.conCode, "HD", "show", bannerVo.pid);
            } else if("MS".equalsIgnoreCase(bannerVo.conType)) {
                exposureUpLoad(bannerVo.cid, "MS", "show", bannerVo.pid);
                monitorUrls.add(bannerVo.monitorUrl);
            }
        }
        // Monitor URLs are sent only if at least one MS item was seen.
        if(monitorUrls.size() > 0) {
            subscribe(presenter.reportMonitorUrls(monitorUrls));
        }

    }

    @Override
    public void updateCommonlyAppInfo(List<VpnFreqUseAppResponse.AppInfo> appInfoList) {
        // Fewer than three installed apps come as null: the grid and its title are hidden.
        if (null != appInfoList && appInfoList.size() > 0) {
            mGridAdapter.replaceAll(appInfoList);
            UiUtil.setVisibility(mTvCommonlyApp, View.VISIBLE);
            UiUtil.setVisibility(mGridCommonlyApp, View.VISIBLE);
        } else {
            mGridAdapter.clear();
            UiUtil.setVisibility(mTvCommonlyApp, View.GONE);
            UiUtil.setVisibility(mGridCommonlyApp, View.GONE);
        }
        // The top height is recomputed either way, since the grid's visibility may have changed.
        updateScrollToTopHeight();
    }

    @Override
    public void updateItem(ServiceAppInfoResponse.AppInfo appInfo, int pos) {
        mAdapter.updateApp(appInfo, pos);
    }

    @Override
    public void updateItemProgress(ServiceAppInfoResponse.AppInfo appInfo, int pos) {
        mAdapter.refreshApp(appInfo, pos);
    }

    /**
     * VPN状态变更接收器
     */
    private class VpnStateReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, since it is registered without a handler, so it can set the
         * label directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.vpn.state_change".equals(intent.getAction())) {
                // A missing extra reads as -1 and goes to the else branch.
                int vpnStateCode = intent.getIntExtra("vpn_state_code", -1);
                Lg.i("srv vpn state:" + vpnStateCode);
                // Code 20009 shows the mobile label at once; any other code re-applies the current
                // network detection result.
                if (vpnStateCode == 20009) {
                    UiUtil.setVisibility(mTvNetState, View.VISIBLE);
                    mTvNetState.setText(R.string.service_net_state_pa_mobile);
                } else { //重新设置WIFI状态
                    NetInfo netInfo = ILibBisWifiContract.Factory.getSingleInstance().getDetectNetInfo();
                    setWiFiState(netInfo);
                }
            }
        }
    }
}
