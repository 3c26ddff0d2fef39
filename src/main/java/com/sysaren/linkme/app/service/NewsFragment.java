/*
 * Shows one news channel as a pull-to-refresh list, with CMS banners added when the channel is
 * "bendi", and reports ad exposure and clicks. The fragment asks NewsAdPresenter for cached news
 * and then for network pages, and the presenter answers through the NewsListCallback methods.
 * Those callbacks rebuild datas, clear the loading flags, and drive the footer, the empty-state
 * views and an animated update tip. Loading is lazy: setChannelItem supplies the channel, and data
 * is fetched once the view exists and the page is visible. A refresh resets pageNum to 1, while
 * load-more steps it forward and rolls it back on failure, restoring datas from a snapshot. A bus
 * subscription lets other screens trigger a refresh or an exposure check, or cancel a running
 * request.
 */
package com.sysaren.linkme.app.service;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.service.adapter.Banner;
import com.sysaren.linkme.app.service.adapter.CityRecord;
import com.sysaren.linkme.app.service.adapter.NewsListAdapter;
import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.app.service.ui.LogoRefreshView;
import com.sysaren.linkme.app.service.ui.autoload.PullListViewNormal;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.activity.BaseRxFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsFragment extends BaseRxFragment implements NewsListView.NewsListCallback,
        ILibLocationContract.LocationListener {

    /**
     * Set in onAttach; every preference, database, network and dp lookup in this class goes
     * through it.
     */
    private Context mContext;

    /**
     * Static, so one database handle is shared by every instance. getCityCode opens it lazily, and
     * onDestroy of any instance closes it and sets it to null, so the next getCityCode reopens it.
     */
    private static SQLiteDatabase db;
    private TextView tvRefresh;

    private PullListViewNormal lv;
    private LogoRefreshView lgRefreshView;
    private TextView tvUpdate;
    private LinearLayout llUpdate;
    private RelativeLayout rlNoInfo;
    private RelativeLayout rlFooter;
    private RelativeLayout rlNoLatestNews;
    private RelativeLayout rlNetError;
    private TextView tvFooter;
    private ProgressBar pbFooter;
    /**
     * Created in onCreate. Each request it returns is a Subscription that is handed to the base
     * class's subscribe method.
     */
    private NewsAdPresenter presenter;
    /**
     * Only the delayed exposure check in showNewsListOK posts to it; onDestroy drops anything
     * still pending.
     */
    private Handler handler;
    /**
     * Holds the bus subscription until the first loadData call and the latest list request after
     * that. Bus event 44 unsubscribes it only while a list request runs, so a page not loaded yet
     * keeps its bus.
     */
    private Subscription subscription;

    /**
     * Used as a suffix in preference keys such as "cacheNews", "srv_channel_no_info_" and
     * "initial_time", and compared with "bendi" to switch on banners and a two-row item offset.
     */
    private String channel;
    private int channelPos;
    private String cityName;
    private String cityCode;//根据城市名称查询出的cityCode,默认110000
    /**
     * One-based page number sent with each list request; loadData sets or steps it, and the
     * failure callbacks step it back.
     */
    private int pageNum = 1;
    private NewsListAdapter adapter;
    /**
     * The same list object is handed to the adapter. Several methods cast every element to
     * ConListBean, so only those beans may be stored here.
     */
    private ArrayList<Object> datas = new ArrayList<Object>();
    //本地新闻页广告
    private ArrayList<Banner> banners = new ArrayList<Banner>();
    /**
     * Set at the start of loadData and cleared by every list callback and by bus event 44. The
     * footer click and the near-end scroll start a load-more only while it is false.
     */
    private boolean isLoading = false;
    //用于加载不成功时复位
    private ArrayList<Object> backupItemList = new ArrayList<Object>();
    private ArrayList<Banner> backupBannersList = new ArrayList<Banner>();
    //一次性监播条目的容器
    private List<String> adItemReportToSelf = new ArrayList<String>();
    /**
     * Atomic flag, also read and cleared by the presenter callbacks and by bus event 44.
     */
    private AtomicBoolean isLoadingChannel = new AtomicBoolean(false);
    //防止单次刷新多次触发下拉刷新提示的标志
    private boolean isShowUpdateCounted = false;
    /**
     * Set by a pull refresh so the next loadData skips the logo animation; loadData clears it
     * right after reading it.
     */
    private boolean isPullingRefresh = false;
    private View viewInflater;

    /**
     * isVisibleToUser = true 表示用户可见 再加载数据
     */
    private boolean isVisibleToUser;

    /**
     * Kept as fields so that a new tip can cancel the previous tip's running sets before replacing
     * them.
     */
    private AnimatorSet tvUpdateMoveTopSet;
    private AnimatorSet tvUpdateMoveBotSet;

    /**
     * Set to true in onAttach; onViewCreated reads it to choose between immediate and deferred
     * loading.
     */
    private boolean isLazyLoadEnabled;
    /**
     * isViewInitialized = true 说明视图初始化完成 可以开始加载数据
     */
    private boolean isViewInitialized;

    /**
     * isDataInitialized = true 数据初始化标志 防止重复
     */
    private boolean isDataInitialized;

    /**
     * Keeps the context for later lookups and turns on lazy loading before any view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        enableLazyLoad();
    }

    /**
     * The presenter and handler are created before any view exists, so the callbacks and the bus
     * registered here can use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NewsAdPresenter(mContext, this);
        handler = new Handler();
        registerRxbus();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls, so initView, its
        // listeners and the adapter are set up once per fragment instance.
        if (viewInflater == null) {
            viewInflater = inflater.inflate(R.layout.srv_news_fg, container, false);
            initView(viewInflater);
        }
        return viewInflater;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In the lazy branch, saved state or an earlier load marks data as initialized, and
        // setUpData then runs again at once to re-read the cache and possibly refresh. Otherwise
        // loading waits until checkIfLoadData sees a visible page and a ready view.
        if (!isLazyLoadEnabled) {
            setUpView(view);
            setUpData();
        } else {
            setUpView(view);
            // 数据是否需要懒加载
            isViewInitialized = true;
            if (savedInstanceState != null) {
                onRestoreInstanceState(savedInstanceState);
            }
            // 由于ViewPager的默认会缓存前后一个页面，使用以下代码防止数据重新加载
            if (isDataInitialized) {
                setUpData();
            } else {
                checkIfLoadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the shared static handle here also affects other instances; getCityCode reopens
        // it when it finds null.
        if (db != null) {
            db.close();
            db = null;
        }
        // Dropping pending messages keeps the delayed exposure check from running against a
        // destroyed fragment.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        stopRefresh();
        if (lv != null)
            lv.destory();
        // Clears the stored slide page number whenever a news page is destroyed.
        ISharedPreference iSharedPreference = ILibStorageContract.Factory.getSingleInstance
                (mContext.getApplicationContext()).getSharedPreference(mContext.getApplicationContext(),
                "com.sysaren.linkme.app.service");
        iSharedPreference.remove("curSlidePageNum");
    }

    @Override
    public void onDestroyView() {
        /**
         * 告知ViewPager视图已被销毁 以便重新构建视图
         */
        isViewInitialized = false;
        /**
         * 由于ViewPager只会复用视图 不会重新实例化Fragment
         * 所以Fragment会保存旧视图内容 因此需要手动清除
         */
        if (viewInflater != null)
            ((ViewGroup) viewInflater.getParent()).removeView(viewInflater);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Any restored state is taken to mean that this page already loaded its data.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        isDataInitialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * ViewPager设置setOffscreenPageLimit(n>0)情况下
     * 当前ViewPager显示的Fragment会把左右N个Fragment同时加载出来
     *
     * @param view
     */
    private void setUpView(View view) {
    }

    /**
     * Both the lazy and immediate paths end here; this reads the cache first and then decides
     * whether to refresh over the network.
     */
    private void setUpData() {
        initData();
    }

    public void enableLazyLoad() {
        isLazyLoadEnabled = true;
    }

    /**
     * 在这里实现Fragment数据的缓加载.
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can arrive before the view exists. checkIfLoadData then does nothing, and
        // onViewCreated repeats the check once isViewInitialized is true.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        checkIfLoadData();
    }

    private void checkIfLoadData() {
        // The flag is set before setUpData so that later visibility changes cannot start a second
        // initial load.
        if (isVisibleToUser && isViewInitialized && !isDataInitialized) {
            isDataInitialized = true;
            setUpData();
        }
    }

    private void initView(View view) {
        tvRefresh = (TextView) view.findViewById(R.id.rx_srv_service_refresh);
        // Tapping the refresh text runs the same manualRefresh path as a pull gesture.
        tvRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (lv != null)
                    lv.manualRefresh();
            }
        });
        lv = (PullListViewNormal) view.findViewById(R.id.news_list);
        lgRefreshView = (LogoRefreshView) view.findViewById(R.id.logo_refresh_view);
        tvUpdate = (TextView) view.findViewById(R.id.tv_update);
        llUpdate = (LinearLayout) view.findViewById(R.id.ll_tv_update);
        rlNoInfo = (RelativeLayout) view.findViewById(R.id.rl_no_info_view);
        rlNoLatestNews = (RelativeLayout) view.findViewById(R.id.rl_no_latest_news);
        rlNetError = (RelativeLayout) view.findViewById(R.id.rl_net_error);

        // The empty-info view doubles as a retry button: it hides itself and starts a manual
        // refresh.
        rlNoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlNoInfo.setVisibility(View.GONE);
                if (lv != null)
                    lv.manualRefresh();
            }
        });
        // The footer is inflated without a parent and added before setAdapter, so it follows the
        // last news row.
        rlFooter = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                .listview_footer_with_progressbar, null);
        pbFooter = (ProgressBar) rlFooter.findViewById(R.id.progress_bar_footer);
        tvFooter = (TextView) rlFooter.findViewById(R.id.tv_more_click);
        tvFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The snapshot is taken before loadData(false) so the callbacks can put back the
                // items on the screen if the page request fails.
                if (!isLoading) {
                    backupItemList.clear();
                    backupItemList.addAll(datas);
                    loadData(false);
                }
            }
        });
        lv.addFooterView(rlFooter);
        // The adapter gets whatever channel is set at this moment, so setChannelItem must run
        // before the view is created if the adapter is to see it.
        adapter = new NewsListAdapter(getActivity(), channel, datas, banners);
        lv.setAdapter(adapter);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Counts include the header and footer rows. For example, with getCount() of
                    // 23, an idle stop whose last visible position is 20, 21 or 22 starts a
                    // load-more.
                    if (view.getLastVisiblePosition() <= view.getCount() - 1
                            && view.getLastVisiblePosition() >= view.getCount() - 3) {
                        if (!isLoading) {
                            backupItemList.clear();
                            backupItemList.addAll(datas);
                            loadData(false);
                        }
                    }
                    // Runs on every idle stop, even when no page is requested, and reports newly
                    // revealed ads.
                    checkExposure(false);
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        lv.setXListViewListener(new PullListViewNormal.IXListViewListener() {

            @Override
            public void onRefresh() {
                // isLoadingChannel blocks overlapping pull refreshes and is cleared in the list
                // callbacks and by bus event 44. Resetting isShowUpdateCounted lets this refresh
                // show one tip.
                if (!isLoadingChannel.get()) {
                    ServiceTrackingUtil.recordAction(DataRecordType.Actions.SRV_CHANNEL_PULL_REFRESH);
                    isPullingRefresh = true;
                    isLoadingChannel.set(true);
                    isShowUpdateCounted = false;
                    loadData(true);
                }
            }

            @Override
            public void onLoadMore() {
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list puts two leading rows ahead of the items in "bendi" and one otherwise.
                // For example, position 2 in "bendi" maps to datas[0], and position 1 elsewhere
                // maps to datas[0]. Positions outside the items, such as the footer, give null and
                // are ignored.
                Object clickItemObj = null;

                if ("bendi".equalsIgnoreCase(channel)) {
                    if (position < datas.size() + 2 && position >= 2) {
                        clickItemObj = datas.get(position - 2);
                    }
                } else {
                    if (position < datas.size() + 1 && position >= 1) {
                        clickItemObj = datas.get(position - 1);
                    }
                }
                if (clickItemObj != null) {
                    clickAdsNewsItem(clickItemObj);
                }
            }
        });

    }

    /**
     * Cached news is requested first, so the list can show something before any network refresh
     * decides to run.
     */
    private void initData() {
        loadDataFromLocal();
        ISharedPreference iSharedPreference = ILibStorageContract.Factory.getSingleInstance
                (mContext).getSharedPreference(mContext, "com.sysaren.linkme.app.service");
        // A city picked by hand forces one immediate refresh, and the flag is reset so that only
        // the next initData sees it.
        if(iSharedPreference.get("manualSelectedCity", false)){
            if (lv != null)
                lv.manualRefresh();
            iSharedPreference.put("manualSelectedCity", false);
        }else {
            long initial_time = iSharedPreference.get(channel + "initial_time", 0L);
            boolean nodata = iSharedPreference.get("srv_channel_no_info_" + channel, false);

            // A refresh runs when no time is stored, when 180000 ms have passed, or when the
            // channel was flagged empty. For example, a stored 10:00:00 and a current 10:02:59
            // gives 179000 ms, so no refresh happens unless nodata is true. The timestamp is
            // updated only when this branch refreshes.
            if (initial_time == 0 || System.currentTimeMillis() - initial_time >= 3 * 60 *
                    1000 || nodata) {
                if (lv != null)
                    lv.manualRefresh();
                iSharedPreference.put(channel + "initial_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * A city chosen by hand wins over the stored current city, which falls back to a fixed default
     * name. The result also overwrites the cityName field that setChannelItem set.
     */
    private String getCurrentCityName() {
        String manualSelect = ServiceHelper.getString(mContext, "manualCityName", "");
        if (!TextUtils.isEmpty(manualSelect)) {
            cityName = manualSelect;
        } else {
            cityName = ILibStorageContract.Factory.getSingleInstance(mContext).getSharedPreference
                    (mContext, "com.sysaren.linkme.app.service").get("curCityName", "北京");
        }
        return cityName;
    }

    /**
     * The "bendi" banners are loaded alongside the cache read so the banner rows are in place when
     * cached items arrive.
     */
    private void loadDataFromLocal() {
        if ("bendi".equalsIgnoreCase(channel)) {
            loadLocalBanners();
        }
        subscribe(presenter.loadCachedNews(channel, true));
    }

    /**
     * Rebuilds banners and their backup copy from the CMS column on every call. When the column
     * has no items, both lists stay empty and the adapter still receives the empty list together
     * with the channel.
     */
    private void loadLocalBanners() {
        List<ConfigConstant.Item> items = ILibBisCmsContract.Factory.getSingleInstance().getItems
                (ConfigConstant.Column.SRV_LOCAL_NEWS);
        banners.clear();
        backupBannersList.clear();
        if (items != null && items.size() > 0) {
            for (ConfigConstant.Item item : items) {
                Banner banner = new Banner();
                banner.imageUrl = item.cfgImgUrl;
                banner.title = item.adTitle;
                banner.code = item.cfgCode;
                banner.statisticId = item.statisticId;
                banner.url = item.url;
                banners.add(banner);
            }
            backupBannersList.addAll(banners);
        }
        adapter.setChannels(banners, channel);
    }

    /**
     * This is the counterpart of logoRefreshing: it turns pull refresh off on the list and ends
     * the logo animation.
     */
    private void refreshComplete() {
        if (lv != null)
            lv.enablePullRefresh(false);
        if (lgRefreshView != null)
            lgRefreshView.refreshComplete();
    }

    /**
     * deltaSum selects the message. 0 shows the already-latest text, -1 shows the failure text on
     * both the tip and the footer, and a positive value shows the count of new items. -2 returns
     * without showing anything. Any other negative value keeps the previous text but still
     * animates it.
     */
    private void showUpdateTip(final int deltaSum) {
        if (tvUpdate == null || llUpdate == null)
            return;

        if (deltaSum == 0) {
            tvUpdate.setText("已经是最新，请稍后再试");
        } else if (deltaSum == -2) {
            return;
        } else if (deltaSum == -1) {
            tvUpdate.setText("加载失败，请检查网络后重试");
            tvFooter.setText("加载失败, 请检查网络后重试");
        } else if (deltaSum > 0) {
            tvUpdate.setText("智能推荐了" + deltaSum + "条新内容");
        }

        llUpdate.setVisibility(View.VISIBLE);

        // Hardware layers are set on both views before the alpha, scale and translation animations
        // start.
        llUpdate.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        tvUpdate.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);

        final ObjectAnimator animTV1 = ObjectAnimator.ofPropertyValuesHolder(tvUpdate, p2, p3, p4);
        animTV1.setDuration(80);
        animTV1.setInterpolator(new AccelerateInterpolator());
        animTV1.start();

        // Animating alpha from 1 to 1 changes nothing on screen; it only holds the tip in place
        // for 1000 ms before the next step.
        final ObjectAnimator animTV2 = ObjectAnimator.ofFloat(tvUpdate, "alpha", new float[]{1f, 1f});
        animTV2.setDuration(1000);
        if (tvUpdateMoveTopSet != null)
            tvUpdateMoveTopSet.cancel();
        tvUpdateMoveTopSet = new AnimatorSet();
        // The tip slides up by 29 dp over 300 ms, and animLL2 then snaps it back over 10 ms so the
        // next tip starts from its resting place.
        final ObjectAnimator animLL1 = ObjectAnimator.ofFloat(llUpdate, "translationY", new float[]{0, -UiUtil.dip2px(mContext, 29)});
        animLL1.setDuration(300);
        tvUpdateMoveTopSet.play(animLL1);

        final ObjectAnimator animLL2 = ObjectAnimator.ofFloat(llUpdate, "translationY", new float[]{-UiUtil.dip2px(mContext, 29), 0});
        animLL2.setDuration(10);
        if (tvUpdateMoveBotSet != null)
            tvUpdateMoveBotSet.cancel();
        tvUpdateMoveBotSet = new AnimatorSet();
        tvUpdateMoveBotSet.play(animLL2);

        // The chain runs as follows: an 80 ms fade and scale in, a 1000 ms hold, a 300 ms slide
        // up, then hiding and a 10 ms reset, about 1390 ms in all. Each step is started from the
        // previous step's onAnimationEnd.
        animTV1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animTV2.start();
                // With no new items the list just stops refreshing. With new items it finishes the
                // refresh and starts the first scroll-to-top step, and the second step follows
                // when the hold ends.
                if (deltaSum <= 0) {
                    stopRefresh();
                } else {
                    if (lv != null) {
                        lv.refreshFinish();
                        lv.scrollerToTopStep1();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animTV2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvUpdateMoveTopSet.start();
                if (deltaSum > 0) {
                    if (lv != null)
                        lv.scrollerToTopStep2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animLL1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tip is hidden before the reset slide, so the jump back to translation 0 is
                // never visible.
                if (tvUpdateMoveTopSet != null) {
                    tvUpdateMoveTopSet.cancel();
                }
                llUpdate.setVisibility(View.GONE);
                tvUpdateMoveBotSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animLL2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tvUpdateMoveBotSet != null) {
                    tvUpdateMoveBotSet.cancel();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private boolean listIsAtTop() {
        return lv.getChildCount() == 0 || lv.getChildAt(0).getTop() == 0;
    }

    /**
     * A refresh restarts at presenter page index 0 and pageNum 1. Load-more increments pageNum
     * before requesting, so the first load-more asks for page 2; a failed load-more takes it back.
     */
    private void loadData(boolean isRefresh) {
        // The tip reuses the sets stored in fields, so the reset set must exist before the slide
        // up ends; both sets are therefore built before anything starts.
        isLoading = true;
        // The footer progress bar is shown only when there are items already; on an empty list the
        // logo animation gives the feedback instead.
        if (datas.size() != 0) {
            rlFooter.setVisibility(View.VISIBLE);
            pbFooter.setVisibility(View.VISIBLE);
        }
        tvFooter.setVisibility(View.VISIBLE);
        // The request time is taken from datas before any callback changes it, so a refresh sends
        // the newest item time and a load-more sends the oldest one.
        String lastHotTime = getReqTime(isRefresh);
        if (isRefresh) {
            presenter.setPageIndex(0);
            pageNum = 1;
        } else {
            if (!DeviceUtil.isNetAvailable(mContext)) {
                tvFooter.setText("加载失败, 请检查网络后重试");
            } else {
                tvFooter.setText("正在加载");
            }
            pageNum++;
        }

        // The logo animation plays only when no cache was shown for this channel and the load did
        // not come from a pull gesture, which shows its own header. isPullingRefresh has to be
        // read before the reset on the next line.
        if (!ServiceHelper.getBoolean(mContext, "cacheNews" + channel, false) && !isPullingRefresh) {
            logoRefreshing();
        }
        isPullingRefresh = false;

        // The city is resolved again on every request, so a city changed by hand takes effect on
        // the next page load.
        cityName = getCurrentCityName();
        cityCode = getCityCode(cityName);
        // For "bendi", the banners are reloaded from the CMS on every request, refresh or
        // load-more.
        if ("bendi".equalsIgnoreCase(channel)) {
            loadLocalBanners();
        }
        // Replaces the field, so bus event 44 and later loads act on this latest request and no
        // longer on the bus subscription.
        subscription = presenter.loadNewsList(lastHotTime, pageNum + "", cityCode, channel,
                getRecoid(isRefresh), isRefresh);
        subscribe(subscription);
    }

    private void logoRefreshing() {
        if (lv != null)
            lv.enablePullRefresh(true);
        if (lgRefreshView != null)
            lgRefreshView.logoRefreshing(true);
    }

    /**
     * 通过居住城市名称查询对应的城市hash,默认返回北京hash
     *
     * @param cityName
     * @return
     */
    private String getCityCode(String cityName) {
        // Returns null for an empty name. It returns the stored code when CityData has a row with
        // that name, and "110000" when no row matches. If opening or querying the database throws,
        // the exception is logged and the value is null or whatever was set before the failure.
        String cityCode = null;
        if (TextUtils.isEmpty(cityName)) {
            return cityCode;
        }
        Cursor cursor = null;
        try {
            if (db == null) {
                db = mContext.openOrCreateDatabase("CityData.db", Context.MODE_PRIVATE, null);
            }
            // The city name is bound as a query argument, not joined into the SQL text.
            cursor = db.rawQuery("select * from " + "CityData" + " where cityName = ?", new String[]{cityName});

            if (cursor != null && cursor.moveToFirst()) {
                cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                Lg.d("cityCode:::" + cityCode);
            } else {
                cityCode = "110000";
            }
        } catch (Exception e) {
            Lg.d("Exception::" + e);
        } finally {
            // The cursor is closed in finally, but the shared database stays open for later
            // lookups.
            if (cursor != null)
                cursor.close();
        }
        Lg.d("cityName:" + cityName + " cityCode:" + cityCode);
        return cityCode;
    }

    /**
     * isTop为true时返回第一条新闻条目的时间戳，否则返回新闻条目中最小的时间戳
     *
     * @param isTop
     */
    private String getReqTime(boolean isTop) {
        // Returns "" when datas is empty. With isTop, it returns the behotTime of the first item
        // whose isAd is "0", or "" if every item is an ad. Otherwise it returns the smallest
        // behotTime among non-ad items as a decimal string, or "0" if there are none. Every
        // element is cast to ConListBean, and behotTime must parse as a long.
        String lastHotTime = "";
        if (datas.size() > 0) {
            if (isTop) {
                for (int i = 0; i < datas.size(); i++) {
                    GlobalNewsListResponse.DataBean.ConListBean conListBean = (GlobalNewsListResponse.DataBean.ConListBean) datas.get(i);
                    if ("0".equals(conListBean.isAd)) {
                        lastHotTime = conListBean.behotTime;
                        break;
                    }
                }
            } else {
                // The first pass finds the last non-ad item's time, and the second pass keeps any
                // time that is less than or equal to it. For example, non-ad times 300, 100 and
                // 200 in list order start at 200 and end at "100".
                int num = datas.size() - 1;
                long leastHotTime = 0;
                long tempBeHotTime = 0;
                for (int i = datas.size() - 1; i >= 0; i--) {
                    GlobalNewsListResponse.DataBean.ConListBean conListBean = (GlobalNewsListResponse.DataBean.ConListBean) datas.get(i);
                    if ("0".equals(conListBean.isAd)) {
                        leastHotTime = Long.parseLong(conListBean.behotTime);
                        Lg.d("leastHotTime::" + leastHotTime);
                        break;//从末尾找出第一条新闻条目的时间戳
                    }
                }
                if (num >= 0) {
                    for (int i = num; i >= 0; i--) {
                        GlobalNewsListResponse.DataBean.ConListBean conListBean = (GlobalNewsListResponse.DataBean.ConListBean) datas.get(i);
                        if ("0".equals(conListBean.isAd)) {
                            tempBeHotTime = Long.parseLong(conListBean.behotTime);
                            if (tempBeHotTime <= leastHotTime) {
                                Lg.d("tempBeHotTime::" + tempBeHotTime);
                                leastHotTime = tempBeHotTime;
                            }
                        }
                    }
                }
                lastHotTime = String.valueOf(leastHotTime);
            }
        }
        return lastHotTime;
    }

    /**
     * Looks only at items whose conType is "UC". With isTop it returns the first such item's
     * recoid; otherwise the loop runs to the end and returns the last one's. It returns "" when
     * there are none.
     */
    private String getRecoid(boolean isTop) {
        String recoId = "";

        for (int i = 0; datas != null && i < datas.size(); i++) {
            Object object = datas.get(i);
            if (object instanceof GlobalNewsListResponse.DataBean.ConListBean) {
                GlobalNewsListResponse.DataBean.ConListBean   conListBean = (GlobalNewsListResponse.DataBean.ConListBean) object;
                if ("UC".equals(conListBean.conType)) {
                    recoId = conListBean.recoid;
                    if (isTop) {
                        break;
                    }
                }
            }
        }
        return recoId;
    }

    /**
     * 点击新闻item
     *
     * @param item
     */
    private void clickAdsNewsItem(Object item) {
        if (item != null) {

            // The touch-down and touch-up coordinates recorded by the list are forwarded with each
            // click report.
            float downX = lv.getActionDownX();
            float downY = lv.getActionDownY();
            float upX = lv.getActionUpX();
            float upY = lv.getActionUpY();

            // Items of type "hzad" open nothing and send no report here, but recordNewsClickAction
            // below still runs for them.
            if ("hzad".equals(((GlobalNewsListResponse.DataBean.ConListBean) item).conType)) {//hzad类型不在此处理

            } else if ("TT".equals(((GlobalNewsListResponse.DataBean.ConListBean) item).conType)) {
                GlobalNewsListResponse.DataBean.ConListBean newsListBean = (GlobalNewsListResponse.DataBean.ConListBean)
                        item;
                if (!TextUtils.isEmpty(newsListBean.url)) {
                    // Opens the detail screen only when a url is present; the click report below
                    // is sent either way.
                    Intent intent = new Intent(getActivity(), AdvAndNewsActivity.class);
                    intent.putExtra("param_title", "");
                    intent.putExtra("param_fromnews", true);
                    intent.putExtra("param_showtittle", false);//是否在新闻详情顶部显示标题栏,true显示
                    intent.putExtra("param_url", newsListBean.url);
                    intent.putExtra("url", newsListBean.url);
                    startActivity(intent);
                }
                subscribe(presenter.reportExposure(newsListBean, channel, channelPos, "click", downX, downY, upX, upY));
            } else if ("UC".equals(((GlobalNewsListResponse.DataBean.ConListBean) item).conType)) {
                GlobalNewsListResponse.DataBean.ConListBean newsListBean = (GlobalNewsListResponse.DataBean
                        .ConListBean) item;
                if (!TextUtils.isEmpty(newsListBean.url)) {
                    // The "UC" branch puts all of its report data into the intent extras and sends
                    // no presenter click report from this method.
                    Intent intent = new Intent(getActivity(), AdvAndNewsActivity.class);
                    intent.putExtra("param_title", "");
                    intent.putExtra("param_fromnews", true);
                    intent.putExtra("param_showtittle", false);
                    intent.putExtra("param_url", newsListBean.url);
                    intent.putExtra("url", newsListBean.url);
                    intent.putExtra("contype", newsListBean.conType);
                    // Ads are marked with report type "2" and the plain "click" label; news items
                    // get type "1" and a label suffixed with the channel, for example
                    // "click_bendi".
                    if("1".equals(newsListBean.isAd)){
                        intent.putExtra("reportType", "2");
                    }else {
                        intent.putExtra("reportType", "1");
                    }
                    intent.putExtra("aid", newsListBean.conCode);
                    intent.putExtra("pid", newsListBean.pid);
                    if("1".equals(newsListBean.isAd)){
                        intent.putExtra("label", "click");
                    }else {
                        intent.putExtra("label", "click" + "_" + channel);
                    }
                    intent.putExtra("recoid", newsListBean.recoid);
                    intent.putExtra("channelId", channel);
                    intent.putExtra("itemType", newsListBean.itemType);
                    intent.putExtra("artiTags", newsListBean.artiTags);
                    intent.putExtra("artiCate", newsListBean.artiCate);
                    intent.putExtra("position", channelPos);
                    startActivity(intent);
                }
            } else {
                GlobalNewsListResponse.DataBean.ConListBean newsListBean = (GlobalNewsListResponse.DataBean
                        .ConListBean) item;
                if (!TextUtils.isEmpty(newsListBean.url)) {
                    Intent intent = new Intent(getActivity(), AdvAndNewsActivity.class);
                    intent.putExtra("param_title", "");
                    intent.putExtra("param_fromnews", true);
                    intent.putExtra("param_url", newsListBean.url);
                    intent.putExtra("url", newsListBean.url);
                    startActivity(intent);
                }
                subscribe(presenter.reportExposure(newsListBean, channel, channelPos, "click", downX, downY, upX, upY));
                // "MS" items also send their monitor URLs; the false flag here is the opposite of
                // the exposure path in checkExposure, which passes true.
                if ("MS".equalsIgnoreCase(newsListBean.conType)) {
                    List<GlobalNewsListResponse.DataBean.ConListBean> adList = new ArrayList<GlobalNewsListResponse.DataBean.ConListBean>();
                    adList.add(newsListBean);
                    subscribe(presenter.reportMonitorUrls(adList, false));
                }
            }
            // Every clicked item is tracked once, whatever its conType.
            recordNewsClickAction(item);
        }
    }

    private void recordNewsClickAction(Object item) {
        if (item != null) {
            GlobalNewsListResponse.DataBean.ConListBean conListBean = (GlobalNewsListResponse.DataBean.ConListBean) item;
            // Ads are recorded as ad clicks, with statisticId added only when staId is non-empty;
            // everything else is recorded as a news click. Both payloads carry src and type.
            if("1".equals(conListBean.isAd)){
                //广告点击统计
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("src", conListBean.conType);
                    jsonObject.put("type", getNewsDisplayType(conListBean));

                    if(!TextUtils.isEmpty(conListBean.staId))
                    jsonObject.put("statisticId", conListBean.staId);

                    ServiceTrackingUtil.recordActionWithValue(DataRecordType.Actions.CLICK_SRV_AD,
                            jsonObject.toString());
                } catch (JSONException e) {
                    Lg.e("JSONException", e);
                } catch (Exception e) {
                    Lg.e("Exception", e);
                }
            }else {
                //新闻点击统计
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("src", conListBean.conType);
                    jsonObject.put("type", getNewsDisplayType(conListBean));

                    ServiceTrackingUtil.recordActionWithValue(
                            DataRecordType.Actions.CLICK_SRV_NEWS, jsonObject.toString());
                } catch (JSONException e) {
                    Lg.e("JSONException", e);
                } catch (Exception e) {
                    Lg.e("Exception", e);
                }
            }
        }
    }

    /**
     * 获取新闻条目的类型
     *
     * @param item
     * @return
     */

    private String getNewsDisplayType(GlobalNewsListResponse.DataBean.ConListBean item) {

        // Returns "8" when hasVideo equals "true" in any letter case, otherwise adType when it is
        // set, and otherwise "".
        if(item == null){
            return "";
        }
        String ret = "";
        if (!TextUtils.isEmpty(item.hasVideo) && item.hasVideo.equalsIgnoreCase("true")) {//视频
            ret = "8";
        } else if (!TextUtils.isEmpty(item.adType)) {

            ret = item.adType;
        }
        return ret;
    }

    /**
     * Collects ads that have a conCode and an isAd of "1", are visible enough and have not been
     * reported yet, then sends one "show" report each and one batched monitor report for the
     * group.
     */
    private void checkExposure(boolean isSingleItem) {
        //列表无数据、条目未暴露，直接退出
        if (adapter != null && adapter.getCount() > 0 && lv != null) {
            List<GlobalNewsListResponse.DataBean.ConListBean> list = new ArrayList<GlobalNewsListResponse.DataBean.ConListBean>();
            int screenHeight = AppUtil.getScreenHeight(mContext);//获得屏幕高度
            int end = lv.getLastVisiblePosition();
            // Index i is one-based: adapter item i-1 is checked for each i up to the last visible
            // position, and the loop also stops at the adapter count.
            for (int i = 1; i <= end && i <= adapter.getCount(); i++) {
                Object obj = adapter.getItem(i - 1);
                if (obj != null) {
                    GlobalNewsListResponse.DataBean.ConListBean adItem = (GlobalNewsListResponse.DataBean.ConListBean) obj;
                    if (adItem != null && !TextUtils.isEmpty(adItem.conCode) && "1".equals(adItem.isAd)) {
                        // Ads above the last visible row are reported without any measurement. The
                        // last row, or every row when isSingleItem is true, must have its vertical
                        // middle at least 50 dp above the bottom of the screen. For example, with
                        // a 1920 px screen and 50 dp equal to 150 px, a row at 1700 px with a
                        // height of 200 px has its middle at 1800 px, which is past 1770 px, so it
                        // is not reported.
                        if (i == end || isSingleItem) {//按可见区域判断是否上报
                            int[] location = new int[2];
                            // A row that is off screen gives null from getChildAt and is skipped.
                            // It is not added to the reported set, so a later check can still
                            // report it.
                            View view = lv.getChildAt(i - lv.getFirstVisiblePosition());//子项的位置
                            if (view != null) {
                                view.getLocationInWindow(location);//子项在屏幕内的坐标
                                double h = location[1] + view.getHeight() * 0.5;//0.5为50%可见区域
                                if (h <= screenHeight - UiUtil.dip2px(mContext, 50)
                                        && !adItemReportToSelf.contains(adItem.conCode)) {//未发出过
                                    adItemReportToSelf.add(adItem.conCode);
                                    list.add(adItem);
                                }
                            }
                        } else {
                            if (!adItemReportToSelf.contains(adItem.conCode)) {//未发出过
                                adItemReportToSelf.add(adItem.conCode);
                                list.add(adItem);
                            }
                        }
                    }
                }
            }
            if (list.size() > 0) {
                Lg.d("广告总数：" + adItemReportToSelf.size() + " 当前实际需要曝光的广告总数：" + list.size());
                for (GlobalNewsListResponse.DataBean.ConListBean item : list) {
                    subscribe(presenter.reportExposure(item, channel, channelPos, "show", 0F, 0F, 0F, 0F));
                }
                subscribe(presenter.reportMonitorUrls(list, true));
            }
        }
    }

    @Override
    public void showCacheNewsListOk(boolean isRefresh, List<Object> contents) {
        // Cached items are shown like a finished load. The flags are cleared so that a network
        // request can start.
        isLoading = false;
        refreshComplete();
        tvFooter.setVisibility(View.VISIBLE);
        tvFooter.setText("点击加载更多");
        // loadData reads this flag to skip the logo animation when cached items are already on
        // screen.
        ServiceHelper.putPref(mContext, "cacheNews" + channel, true);

        // A cached refresh replaces the list, while a cached load-more appends to it.
        if (isRefresh) {
            backupItemList.clear();
            datas.clear();
        }
        datas.addAll(contents);
        adapter.setItems(datas);
        rlNoLatestNews.setVisibility(View.GONE);
        rlNoInfo.setVisibility(View.GONE);
        rlNetError.setVisibility(View.GONE);
        pbFooter.setVisibility(View.GONE);
        isLoadingChannel.set(false);

    }

    @Override
    public void showCacheNewsListFail(boolean isRefresh) {
        // Marking the cache as missing makes the next loadData show the logo animation.
        ServiceHelper.putPref(mContext, "cacheNews" + channel, false);
    }


    /**
     * Request failure: the failure tip is shown and the loading flags are cleared. A failed
     * load-more also stops the footer refresh and steps pageNum back so the same page is asked for
     * again.
     */
    @Override
    public void showUpdataListFail(boolean isRefresh) {
        if (lv != null)
            lv.destory();
        isLoading = false;
        refreshComplete();
        showUpdateTip(-1);
        if (!isRefresh) {
            stopRefresh();
            pageNum--;
        }
        pbFooter.setVisibility(View.GONE);
        isLoadingChannel.set(false);

    }

    @Override
    public void showNewsListOK(boolean isRefresh, List<Object> contents) {
        if (lv != null)
            lv.destory();
        // Any successful load clears the empty-channel flag, so initData no longer forces a
        // refresh for that reason.
        ServiceHelper.putPref(mContext, "srv_channel_no_info_" + channel, false);
        isLoading = false;
        refreshComplete();
        tvFooter.setVisibility(View.VISIBLE);
        tvFooter.setText("点击加载更多");

        if (isRefresh) {
            // Only the first success after a pull shows the tip, which reports the number of
            // non-ad items in the new page.
            if (!isShowUpdateCounted) {
                isShowUpdateCounted = true;
                showUpdateTip(calculateNewsCount(contents));
            }
            backupItemList.clear();
            datas.clear();
        } else {
            // On a load-more, datas is rebuilt from the snapshot taken before the request, and the
            // new page is then appended.
            datas.clear();
            datas.addAll(backupItemList);
        }
        datas.addAll(contents);
        adapter.setItems(datas);
        rlNoLatestNews.setVisibility(View.GONE);
        rlNoInfo.setVisibility(View.GONE);
        rlNetError.setVisibility(View.GONE);
        if (!isRefresh) {
            stopRefresh();
        }
        pbFooter.setVisibility(View.GONE);
        isLoadingChannel.set(false);

        int[] location = new int[2];
        lv.getLocationInWindow(location);
        // When the list's top edge sits between 40 dp and 80 dp in the window, the exposure check
        // waits 1500 ms and counts rows above the last one without measuring. At any other
        // position it runs at once and measures every row.
        if (location[1] >= UiUtil.dip2px(mContext, 40) && location[1] <= UiUtil.dip2px
                (mContext, 80)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkExposure(false);
                }
            }, 1500);
        } else {
            checkExposure(true);
        }
    }

    @Override
    public void showNewsListFail(boolean isRefresh) {
        if (lv != null)
            lv.destory();
        isLoading = false;
        refreshComplete();
        // The tip shows the already-latest text.
        showUpdateTip(0);

        // With no items and no banners, the empty view is shown and the channel is flagged so that
        // initData refreshes it next time. Otherwise the footer stays available for another
        // attempt.
        if (datas.size() == 0 && banners.size() == 0) {
            rlNoLatestNews.setVisibility(View.VISIBLE);
            ServiceHelper.putPref(mContext, "srv_channel_no_info_" + channel, true);
        } else if (datas.size() == 0 && banners.size() > 0) {
            rlFooter.setVisibility(View.VISIBLE);
            tvFooter.setVisibility(View.VISIBLE);
        } else {
            rlFooter.setVisibility(View.VISIBLE);
            tvFooter.setVisibility(View.VISIBLE);
            tvFooter.setText("点击加载更多");
        }
        // A failed load-more puts back the snapshot and steps pageNum back, so the next load-more
        // asks for the same page again.
        if (!isRefresh && backupItemList.size() > 0) {
            datas.clear();
            datas.addAll(backupItemList);
        }
        adapter.setItems(datas);
        if (!isRefresh) {
            stopRefresh();
            pageNum--;
        }

        pbFooter.setVisibility(View.GONE);
        isLoadingChannel.set(false);
    }

    @Override
    public void showNewsLoading() {
    }

    /**
     * Counts only beans whose isAd is "0". For example, a page of 10 items with 2 ads gives 8, and
     * the tip shows 8 new items.
     */
    private int calculateNewsCount(List<Object> contentlist) {
        int count = 0;
        if (contentlist != null) {
            for (Object obj : contentlist) {
                if (obj instanceof GlobalNewsListResponse.DataBean.ConListBean) {
                    GlobalNewsListResponse.DataBean.ConListBean item = (GlobalNewsListResponse.DataBean
                            .ConListBean) obj;
                    if ("0".equals(item.isAd)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private void registerRxbus() {
        // Bus events are received on the io scheduler and handled on the main thread. The result
        // is stored in the shared subscription field.
        subscription = ILibBisBusContract.Factory.getSingleInstance().toObservable().subscribeOn
                (Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BusEvent>() {

            @Override
            public void call(BusEvent busEvent) {
                // Catching handler exceptions here keeps one bad event from ending the
                // subscription.
                try {
                    onRxBus(busEvent);
                } catch (Exception e) {
                    Lg.e("Exception", e);
                }

            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                Lg.e("register Throwable", throwable);
                // A stream error re-registers, which replaces the subscription field with a fresh
                // bus subscription.
                registerRxbus();
            }
        });
        subscribe(subscription);
    }


    //处理rxbus事件
    private void onRxBus(BusEvent busEvent) {
        if (busEvent != null) {
            switch (busEvent.getId()) {
                case 70:
                    // Event 70 runs an exposure check that measures every visible row.
                    checkExposure(true);
                    break;
                case 20:
                    // Event 20 refreshes only the page whose channel matches the extra, but the
                    // reselect action is recorded for every page that receives it.
                    String thisChannel = busEvent.getExtra().getString("channel");
                    if (!TextUtils.isEmpty(thisChannel) && thisChannel.equals(channel) && lv !=
                            null)
                        lv.manualRefresh();

                    ServiceTrackingUtil.recordAction(DataRecordType.Actions.SRV_TAB_RESELECTED);
                    break;
                case 44:
                    // Event 44 shows the failure tip, cancels a list request only while one is
                    // running, and clears both loading flags so that new loads can start.
                    showUpdateTip(-1);
                    if (subscription != null && isLoading)
                        subscription.unsubscribe();
                    isLoading = false;
                    isLoadingChannel.set(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends both the refresh-finish state and the list's refresh state; the tip animation,
     * onDestroy and the load-more callbacks use it.
     */
    private void stopRefresh() {
        if (lv != null) {
            lv.refreshFinish();
            lv.stopRefresh();
        }
    }

    /**
     * 设置所处的频道
     *
     * @param cityRecord
     */
    public void setChannelItem(CityRecord cityRecord) {
        if (!TextUtils.isEmpty(cityRecord.province)) {
            this.channel = cityRecord.province;
            this.cityName = cityRecord.code;
            this.channelPos = cityRecord.index;
        }
    }

    public ListView getListView() {
        return lv;
    }

    @Override
    @Nullable
    public View getView() {
        return super.getView();
    }

    public void scrollTop() {
        if (lv != null) {
            // Selection is delayed by 100 ms and done on the list's own queue, not applied at
            // once.
            lv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv.setSelection(0);
                }
            }, 100);
        }
    }

    @Override
    public void OnLocationChanged(Location location) {
        if (location != null) {
            String cityName = location.getCity();
            Lg.d("location city:::::" + cityName);
            if (!TextUtils.isEmpty(cityName)) {
                String detailCity = "";
                if (cityName.endsWith("地区")) {
                    detailCity = cityName.substring(0, cityName.lastIndexOf("地区"));
                } else if (cityName.endsWith("区")) {
                    detailCity = cityName.substring(0, cityName.lastIndexOf("区"));
                } else if (cityName.endsWith("市")) {
                    detailCity = cityName.substring(0, cityName.lastIndexOf("市"));
                } else if (cityName.endsWith("自治州")) {
                    detailCity = cityName.substring(0, 2);
                }
            }
        }
    }
}
