/*
 * Shows one column's news feed: a cached list first, then pull-to-refresh and scroll-triggered
 * next pages, with an animated icon row while loading, a short update tip banner, and click and
 * exposure reporting. onCreate creates the handler and presenter, subscribes to the bus, asks for
 * the cached list and then triggers a manual refresh. The presenter answers through the
 * NewsListCallback show* methods, which merge each page into newsList, the list the adapter and
 * item-click mapping both read. The flags loadingFlag, loadingMore, pullRefresh and hasRefreshed,
 * plus pageNumber and backupList, carry state between a load request and its callback, so they
 * must be set before loadNews and cleared in every result path.
 */
package com.sysaren.linkme.app.service;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.service.adapter.NewsListAdapter;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.app.service.ui.autoload.PullListViewNormal;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jaltador.small.Small;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 资讯使用的 Activity
 */
public class NewsActivity extends BasicActivity implements NewsListView.NewsListCallback {

    /**
     * Prefix of a per-column shared-preference boolean: the column name is appended, it is set
     * true when the cached list was shown and false when that failed, and loadNews and
     * showUpdataListFail read it to decide on the icon animation and the network-error view.
     */
    private final static String CACHED_NEWSLIST_NAME = "CYCacheNews";

    /**
     * The list handed to the adapter at construction and again after every result; item-click
     * positions are mapped straight onto its indices, so its order must match what the list view
     * shows.
     */
    private ArrayList<Object> newsList = new ArrayList<>();
    private ArrayList<Object> cachedList = new ArrayList<>();
    /**
     * Holds the list as it was before a page load (scroll-triggered or a footer retry). A failed
     * page restores the list from it, and a successful page rebuilds from it.
     */
    private ArrayList<Object> backupList = new ArrayList<>();   //备份数据
    private PullListViewNormal listView;
    private NewsListAdapter adapter;

    /**
     * One-based page number sent to the presenter: reset to 1 on refresh and incremented only by
     * the scroll trigger, so a footer retry re-requests the same page.
     */
    private int pageNumber = 1;
    private RelativeLayout footerLayout;
    private RelativeLayout iconLayout;
    private TextView updateText;
    private LinearLayout updateLayout;
    private ProgressBar footerProgress;
    private TextView footerText;
    private Subscription subscription;
    /**
     * Keeps pull refreshes from overlapping. Every result callback and bus event 44 clear it.
     */
    private AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * Cleared when a pull refresh starts and set by the first successful refresh result, so the
     * new-item count tip is shown once per refresh.
     */
    private boolean hasRefreshed = false;
    /**
     * True from loadNews until a show* callback or bus event 44 arrives. While true,
     * scroll-triggered loads are blocked.
     */
    private boolean loadingMore = false;
    /**
     * When true, item-click positions are shifted by one more row, so index 0 of newsList sits at
     * list position 2 instead of 1.
     */
    private boolean inLoadMode = false;
    /**
     * Set by a pull refresh so loadNews skips the icon animation (the pull header already shows
     * progress); loadNews clears it on every call.
     */
    private boolean pullRefresh = false;
    private NewsAdPresenter presenter;
    private RelativeLayout netErrorLayout;
    private RelativeLayout noInfoLayout;
    private TextView refreshButton;
    private String title;
    private String column;
    private String extraParam = "";
    /**
     * Runs the delayed icon hiding, the icon-loop restart and the no-info retry; hideIconAnimation
     * and onDestroy drop every pending task on it.
     */
    private Handler handler;
    private ImageView lightningIcon;
    private ImageView newsIcon;
    private ImageView kIcon;
    private ImageView wifiIcon;
    private ImageView smileIcon;

    /**
     * Overwritten by each animateIcon call, so after startIconAnimation these hold only the last
     * icon's animators; the smile icon's restart listener is attached through scaleXDown right
     * after it is assigned.
     */
    private ObjectAnimator scaleXUp;
    private ObjectAnimator scaleYUp;
    private ObjectAnimator scaleXDown;
    private ObjectAnimator scaleYDown;

    /**
     * Rebuilt by createAnimatorSets before each icon run; the lightning icon plays in iconSet and
     * the other four share iconSetB.
     */
    private AnimatorSet iconSet;
    private AnimatorSet iconSetB;
    private AnimatorSet iconSetC;
    private AnimatorSet iconSetE;
    private AnimatorSet iconSetD;

    /**
     * Kept in fields so the next showUpdateTip can cancel a tip still in progress before starting
     * its own chain.
     */
    private AnimatorSet updateShowSet;
    private AnimatorSet updateHideSet;
    private ObjectAnimator updateHoldAnimator;

    /**
     * Set by hideIconAnimation; while true, animateIcon attaches no restart listener to the smile
     * icon, so the icon loop stops after the current run.
     */
    private boolean paused = false;

    /**
     * Counts returned items whose source is "new", then, if a list is already shown, takes the
     * behotTime of the first "new" item in it and subtracts every returned "new" item not newer
     * than that. Example: shown list's first "new" item has 100, returned "new" items have 120,
     * 100 and 90, so count is 3 - 2 = 1. Null input gives 0; an empty shown list keeps the raw
     * count. behotTime must hold a decimal long or Long.parseLong throws.
     */
    private int countNewItems(List<Object> objects) { //计算新的newitems
        int count = 0;
        if (null != objects) {
            for (Object item : objects) {
                if (item instanceof GlobalNewsListResponse.DataBean.ConListBean) {
                    if (!TextUtils.isEmpty(((GlobalNewsListResponse.DataBean.ConListBean) item).source)
                            && ((GlobalNewsListResponse.DataBean.ConListBean) item).source.equals("new")) {
                        count++;
                    }
                }
            }
            // Stays 0 when the shown list has no "new" item, so then only returned items with
            // behotTime at or below 0 are subtracted.
            long recentHotTime = 0;
            if (newsList.size() > 0) {
                for (Object item : newsList) {
                    if (null != item && item instanceof GlobalNewsListResponse.DataBean.ConListBean) {
                        if (((GlobalNewsListResponse.DataBean.ConListBean) item).source.equals("new")) {
                            recentHotTime = Long.parseLong(((GlobalNewsListResponse.DataBean.ConListBean) item).behotTime);
                            break;
                        }
                    }
                }
                for (int i = objects.size() - 1; i >= 0; i--) {
                    if (objects.get(i) instanceof GlobalNewsListResponse.DataBean.ConListBean) {
                        if (((GlobalNewsListResponse.DataBean.ConListBean) objects.get(i)).source.equals("new")) {
                            long currentHotTime = Long.parseLong(((GlobalNewsListResponse.DataBean.ConListBean) objects.get(i)).behotTime);
                            if (currentHotTime <= recentHotTime) {
                                count--;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * A "true" hasVideo (any case) wins over adType and yields "5"; otherwise the item's adType,
     * and "" for a null item or an empty adType. The value goes into every tracking payload as
     * "type".
     */
    private String getAdType(GlobalNewsListResponse.DataBean.ConListBean newsInfoBean) {
        if (newsInfoBean != null) {
            if (!TextUtils.isEmpty(newsInfoBean.hasVideo) && newsInfoBean.hasVideo.equalsIgnoreCase("true")) {
                return "5";
            } else {
                if (!TextUtils.isEmpty(newsInfoBean.adType)) {
                    return newsInfoBean.adType;
                }
            }
        }
        return "";
    }

    /**
     * 注册回调
     */
    private void registerBus() {
        // Subscribes to the shared bus on an IO thread and delivers events on the main thread,
        // since onBusEvent touches views. The same field later receives the news-load subscription
        // from loadNews, so event 44 cancels whichever was assigned last.
        subscription = ILibBisBusContract.Factory.getSingleInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent event) {
                        try {
                            // Exceptions from handling one event are logged here so they do not
                            // reach the error callback and end the stream.
                            NewsActivity.this.onBusEvent(event);
                        } catch (Exception ex) {
                            Lg.e("Exception", ex);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("register Throwable", throwable);
                        // On a stream error the method subscribes again, replacing the field with
                        // a new subscription.
                        registerBus();
                    }
                });
        this.subscribe(subscription);
    }

    /**
     * 显示更新提示动画
     *
     * @param newItems 新内容条数，0 表示没有新内容，-1 表示加载失败，-2 表示不提示
     */
    private void showUpdateTip(int newItems) {
        // Text is chosen first and only then the banner is shown; -2 returns before anything is
        // shown, and a count above 0 is written into the message.
        if (newItems == 0) {
            updateText.setText("已经是最新，请稍后再试");
        } else if (newItems == -2) {
            return;
        } else if (newItems == -1) {
            updateText.setText("加载失败，请检查网络后重试");
        } else if (newItems > 0) {
            updateText.setText("智能推荐了" + newItems + "条新内容");
        }
        updateLayout.setVisibility(View.VISIBLE);
        updateLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        updateText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The chain is: pop-in over 80 ms (alpha 0 to 1, scale 0.5 to 1), a 1000 ms hold, a 300 ms
        // slide up by 29 dp, then GONE and a 10 ms reset, about 1.4 s in all before the banner is
        // hidden.
        final PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(updateText, pvhAlpha, pvhX, pvhY);
        animator.setDuration(80);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        ObjectAnimator noChangeAnimator = ObjectAnimator.ofFloat(updateText, "alpha", 1.0f, 1.0f);
        noChangeAnimator.setDuration(1000);
        // Earlier chains are cancelled before their fields are replaced, so a previous tip's hold,
        // slide or reset cannot act on this one.
        if (updateHoldAnimator != null) {
            updateHoldAnimator.removeAllListeners();
            updateHoldAnimator.cancel();
        }
        // The old hold animator loses its listeners before being replaced, so its end callback can
        // no longer start the new hide set, which it reads from the field at end time.
        updateHoldAnimator = noChangeAnimator;
        if (updateHideSet != null) {
            updateHideSet.cancel();
        }
        updateHideSet = new AnimatorSet();
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(updateLayout, "translationY", 0, -UiUtil.dip2px(mContext, 29));
        downAnimator.setDuration(300);
        updateHideSet.play(downAnimator);
        // Moves the layout back to its rest position after it is hidden, so the next tip starts
        // from translationY 0 rather than from 29 dp above.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(updateLayout, "translationY", -UiUtil.dip2px(mContext, 29), 0);
        upAnimator.setDuration(10);
        if (updateShowSet != null) {
            updateShowSet.cancel();
        }
        updateShowSet = new AnimatorSet();
        updateShowSet.play(upAnimator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Lg.d("animator animationEnd");
                noChangeAnimator.start();
                // For a failed load the refresh is ended outright; otherwise the list finishes its
                // refresh and starts scrolling to the top, the second step of which runs after the
                // hold.
                if (newItems == -1) {
                    stopRefreshing();
                } else if (listView != null) {
                    listView.refreshFinish();
                    listView.scrollerToTopStep1();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        noChangeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateHideSet.start();
                if (newItems != -1 && listView != null) {
                    listView.scrollerToTopStep2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        downAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (updateHideSet != null) {
                    updateHideSet.cancel();
                }
                // Hidden first, then the reset runs, so the jump back down is not visible.
                updateLayout.setVisibility(View.GONE);
                updateShowSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        upAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (updateShowSet != null) {
                    updateShowSet.cancel();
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

    /**
     * Walks positions startPosition through stopPosition inclusive, stopping at the adapter count.
     * Every non-null item is cast to ConListBean. Items whose source is not "hzad" and whose isAd
     * is "1" get a "show" report to the presenter with zero touch coordinates; every non-null item
     * in range, ads or not, also gets a tracking exposure event.
     */
    private void exposeRange(int startPosition, int stopPosition) {
        List<Object> exposeObjects = new ArrayList<>();
        for (int i = startPosition; i <= stopPosition && i < adapter.getCount(); i++) {
            Object clickObj = adapter.getItem(i);
            if (null != clickObj) {
                if (!((GlobalNewsListResponse.DataBean.ConListBean) clickObj).source.equals("hzad")) {
                    if (((GlobalNewsListResponse.DataBean.ConListBean) clickObj).source.equals("new") && ((GlobalNewsListResponse.DataBean.ConListBean) clickObj).isAd.equals("1")) {
                        subscribe(presenter.reportExposure(((GlobalNewsListResponse.DataBean.ConListBean) clickObj), column, 0, "show", 0.0F, 0.0F, 0.0F, 0.0F));
                    } else if (((GlobalNewsListResponse.DataBean.ConListBean) clickObj).isAd.equals("1")) {
                        subscribe(presenter.reportExposure(((GlobalNewsListResponse.DataBean.ConListBean) clickObj), column, 0, "show", 0.0F, 0.0F, 0.0F, 0.0F));
                    }
                }
                reportExposure(clickObj);
            }
        }
    }

    /**
     * Adds a 150 ms linear scale-up from 1.0 to 1.3 after startDelay and a 150 ms decelerating
     * scale-down back to 1.0 to the given set; the after() call orders the down pair behind the up
     * pair. A null view adds nothing.
     */
    private void animateIcon(final ImageView view, final int startDelay, AnimatorSet set) {
        if (null != view) {
            scaleXUp = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.3f);
            scaleYUp = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.3f);
            scaleXUp.setDuration(150);
            scaleXUp.setInterpolator(new LinearInterpolator());
            scaleXUp.setStartDelay(startDelay);
            scaleYUp.setDuration(150);
            scaleYUp.setInterpolator(new LinearInterpolator());
            scaleYUp.setStartDelay(startDelay);
            set.play(scaleXUp).with(scaleYUp);
            scaleXDown = ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1.0f);
            scaleYDown = ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1.0f);
            scaleXDown.setDuration(150);
            scaleXDown.setInterpolator(new DecelerateInterpolator());
            scaleYDown.setDuration(150);
            scaleYDown.setInterpolator(new DecelerateInterpolator());
            set.play(scaleXDown).with(scaleYDown);
            set.play(scaleXDown).after(scaleXUp);
            set.start();

            // Only the smile icon, the last one started, restarts the whole row: 500 ms after its
            // scale-down ends startIconAnimation runs again, giving a loop that hideIconAnimation
            // ends.
            if (!paused && view == smileIcon) {
                scaleXDown.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startIconAnimation();
                            }
                        }, 500);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        }
    }

    /**
     * 处理回调
     */
    private void onBusEvent(BusEvent event) {
        // Only event 44 is acted on; every other id is just logged.
        Lg.d("eventId::" + event.getId());
        switch (event.getId()) {
            // Event 44 is handled as a load failure. The failure tip is shown, the current
            // subscription is cancelled and later loads are let through again.
            case 44:
                showUpdateTip(-1);
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                loadingFlag.set(false);
                loadingMore = false;
                break;
            default:

        }
    }

    private void onItemClicked(Object objClick) {
        // 上报用户点击行为
        if (null != objClick) {
            // Touch coordinates recorded by the list view for this tap are passed to the
            // presenter's click report.
            float mClickActionDownX = listView.getActionDownX();
            float mClickActionDownY = listView.getActionDownY();
            float mClickActionUpX = listView.getActionUpX();
            float mClickActionUpY = listView.getActionUpY();
            Lg.d("downX, downY, upX, upY" + mClickActionDownX + "," + mClickActionDownY + "," + mClickActionUpX + "," + mClickActionUpY);

            // "hzad" items neither open a page nor get a presenter report; they reach only
            // reportClick below. source, isAd and hasVideo must be non-null, since equals is
            // called on them.
            if (!((GlobalNewsListResponse.DataBean.ConListBean) objClick).source.equals("hzad")) {
                // For "new" items conType comes from hasVideo ("false" gives "0", anything else
                // "1") and the title bar is hidden; other sources always send conType "0" and no
                // title-bar extra.
                if (((GlobalNewsListResponse.DataBean.ConListBean) objClick).source.equals("new")) {
                    GlobalNewsListResponse.DataBean.ConListBean newClickObj = (GlobalNewsListResponse.DataBean.ConListBean) objClick;
                    if (!TextUtils.isEmpty(newClickObj.url)) {
                        // 跳转到新闻详情页面
                        Intent mNewsIntent = new Intent(getActivity(), AdvAndNewsActivity.class);
                        mNewsIntent.putExtra("param_title", "");
                        mNewsIntent.putExtra("param_fromnews", true);
                        mNewsIntent.putExtra("param_showtittle", false);
                        mNewsIntent.putExtra("param_url", newClickObj.url);
                        mNewsIntent.putExtra("url", newClickObj.url);
                        mNewsIntent.putExtra("channel", column);
                        mNewsIntent.putExtra("source", newClickObj.source);
                        mNewsIntent.putExtra("aid", newClickObj.conCode);
                        mNewsIntent.putExtra("eventType", "clk");
                        mNewsIntent.putExtra("adType", newClickObj.adType);
                        mNewsIntent.putExtra("isAward", "1");
                        if (newClickObj.isAd.equals("1")) {
                            mNewsIntent.putExtra("category", "ad");
                        } else {
                            mNewsIntent.putExtra("category", "info");
                        }
                        if (newClickObj.hasVideo.equals("false")) {
                            mNewsIntent.putExtra("conType", "0");
                        } else {
                            mNewsIntent.putExtra("conType", "1");
                        }
                        mNewsIntent.putExtra("RecomGridName", "");
                        startActivity(mNewsIntent);
                    }
                    // The click is reported to the presenter whether or not a detail page was
                    // opened, that is, also when url is empty.
                    if (newClickObj.isAd.equals("1")) {
                        subscribe(presenter.reportExposure(newClickObj, column, 0, "click", mClickActionDownX, mClickActionDownY, mClickActionUpX, mClickActionUpY));
                    } else {
                        if (newClickObj.hasVideo.equals("false")) {
                            subscribe(presenter.reportExposure(newClickObj, column, 0, "click", mClickActionDownX, mClickActionDownY, mClickActionUpX, mClickActionUpY));
                        } else {
                            subscribe(presenter.reportExposure(newClickObj, column, 0, "click", mClickActionDownX, mClickActionDownY, mClickActionUpX, mClickActionUpY));
                        }
                    }
                } else {
                    // 跳转到新闻详情页面
                    GlobalNewsListResponse.DataBean.ConListBean thirdpartyClickObj = (GlobalNewsListResponse.DataBean.ConListBean) objClick;
                    if (!TextUtils.isEmpty(thirdpartyClickObj.url)) {
                        Intent mNewsIntent = new Intent(getActivity(), AdvAndNewsActivity.class);
                        mNewsIntent.putExtra("param_title", "");
                        mNewsIntent.putExtra("param_fromnews", true);
                        mNewsIntent.putExtra("param_url", thirdpartyClickObj.url);
                        mNewsIntent.putExtra("url", thirdpartyClickObj.url);
                        mNewsIntent.putExtra("channel", column);
                        mNewsIntent.putExtra("source", thirdpartyClickObj.source);
                        mNewsIntent.putExtra("aid", thirdpartyClickObj.conCode);
                        mNewsIntent.putExtra("eventType", "clk");
                        mNewsIntent.putExtra("adType", thirdpartyClickObj.adType);
                        if (thirdpartyClickObj.isAd.equals("1")) {
                            mNewsIntent.putExtra("category", "ad");
                        } else {
                            mNewsIntent.putExtra("category", "info");
                        }
                        mNewsIntent.putExtra("isAward", "1");
                        mNewsIntent.putExtra("conType", "0");
                        mNewsIntent.putExtra("RecomGridName", "");
                        startActivity(mNewsIntent);
                    }
                    subscribe(presenter.reportExposure(thirdpartyClickObj, column, 0, "click", mClickActionDownX, mClickActionDownY, mClickActionUpX, mClickActionUpY));
                }
            }
            reportClick(objClick);
        }
    }

    /**
     * 加载新闻列表数据
     *
     * @param newsRefresh 是否进行刷新
     */
    private void loadNews(boolean newsRefresh) {
        // Set first so the scroll listener cannot start another page while this request is
        // pending; the show* callbacks and bus event 44 clear it.
        loadingMore = true;
        // The footer and its progress bar are shown only when a list is already on screen; an
        // empty list relies on the icon animation instead.
        if (newsList.size() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
        }
        footerText.setVisibility(View.VISIBLE);
        // Computed before the page reset; it is "" for a refresh, so a refresh sends no time
        // bound.
        String hottime = getLeastHotTime(newsRefresh);
        if (newsRefresh) { //刷新时从第一页开始拉取
            presenter.setPageIndex(0);
            pageNumber = 1;
        } else {
            footerText.setText("正在加载");
        }
        // The icon animation runs only when this column's cached list was not shown and the load
        // is not a pull refresh.
        if (!ILibStorageContract.Factory.getSingleInstance(mContext).getSharedPreference(mContext, "com.sysaren.linkme.app.service").get(CACHED_NEWSLIST_NAME + column, false)) {
            if (!pullRefresh) {
                startIconAnimation();
            }
        }
        pullRefresh = false;
        // The new subscription replaces the field, so bus event 44 cancels this request rather
        // than an earlier one.
        subscription = presenter.loadNewsList(hottime, "" + pageNumber, extraParam, column, "0", newsRefresh);
        this.subscribe(subscription);
    }

    /**
     * For a next-page load, finds the last "new" item from the end, then scans back from it for
     * the smallest behotTime among "new" items. Example: "new" items at indices 0, 1, 2 with 300,
     * 250, 260: the start is 260, then 250 replaces it, 300 does not, giving "250". Refresh or an
     * empty list gives ""; a list without "new" items gives "0". Every entry must be a ConListBean
     * or the cast throws.
     */
    private String getLeastHotTime(boolean newsRefresh) {  //获取最小的behotTime
        String hottime = "";
        Long beginLeastHotTime = 0l;
        if (!newsRefresh && newsList.size() > 0) {
            int beginPoint = newsList.size() - 1;
            beginLeastHotTime = 0l;
            for (int i = beginPoint; i >= 0; i--) {
                GlobalNewsListResponse.DataBean.ConListBean item = (GlobalNewsListResponse.DataBean.ConListBean) newsList.get(i);
                if (item.source.equals("new")) {
                    beginLeastHotTime = Long.parseLong(item.behotTime);
                    Lg.d("leastHotTime::" + beginLeastHotTime);
                    beginPoint = i;
                    break;
                }
            }

            for (int i = beginPoint; i >= 0; i--) {
                GlobalNewsListResponse.DataBean.ConListBean item = (GlobalNewsListResponse.DataBean.ConListBean) newsList.get(i);
                if (item.source.equals("new")) {
                    long tempBeHotTime = Long.parseLong(item.behotTime);
                    if (tempBeHotTime <= beginLeastHotTime) {
                        beginLeastHotTime = tempBeHotTime;
                        Lg.d("tempBeHotTime::" + beginLeastHotTime);
                    }
                }
            }
            hottime = String.valueOf(beginLeastHotTime);
        }
        return hottime;
    }

    /**
     * 加载缓存新闻
     */
    private void loadCachedNews() {
        // The presenter answers through showCacheNewsListOk or showCacheNewsListFail with refresh
        // true.
        this.subscribe(presenter.loadCachedNews(column, true));
    }

    /**
     * Ad items ("1") are tracked as ad clicks with statisticId added only when non-empty; all
     * others as news clicks with source and type only. JSON and other exceptions are logged and
     * not rethrown.
     */
    private void reportClick(Object objClick) {
        if (null != objClick) {
            GlobalNewsListResponse.DataBean.ConListBean newsInfo = (GlobalNewsListResponse.DataBean.ConListBean) objClick;
            if (newsInfo.isAd.equals("1")) {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("src", newsInfo.source);
                    jsonObject.put("type", getAdType(newsInfo));

                    if (!TextUtils.isEmpty(newsInfo.staId)) {
                        jsonObject.put("statisticId", newsInfo.staId);
                    }

                    ServiceTrackingUtil.recordActionWithValue(DataRecordType.Actions.CLICK_SRV_AD, jsonObject.toString());
                } catch (JSONException ex) {
                    Lg.e("JSONException", ex);
                } catch (Exception ex) {
                    Lg.e("Exception", ex);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("src", newsInfo.source);
                    jsonObject.put("type", getAdType(newsInfo));

                    ServiceTrackingUtil.recordActionWithValue(DataRecordType.Actions.CLICK_SRV_NEWS, jsonObject.toString());
                } catch (JSONException ex) {
                    Lg.e("JSONException", ex);
                } catch (Exception ex) {
                    Lg.e("Exception", ex);
                }
            }
        }
    }

    /**
     * Finds the last ad in visible positions first through last minus one (the last visible
     * position is not checked), then exposes from one row above the first visible position down to
     * that ad. Example: first 3, last 8, ads at 4 and 6 give exposeRange(2, 6). With no ad,
     * stopPosition stays 0: from a first position of 3 the range 2..0 is empty, but from 0 the
     * range 0..0 still exposes item 0.
     */
    private void exposeVisibleItems() {
        int firstPosition = 0;
        int lastPosition = 0;
        if (adapter != null && adapter.getCount() > 0) {
            // List-view positions are used directly as adapter indices here and in exposeRange.
            firstPosition = listView.getFirstVisiblePosition();
            lastPosition = listView.getLastVisiblePosition();

            int stopPosition = 0;
            for (int i = firstPosition; i < lastPosition && i < adapter.getCount(); i++) {
                Object clickObj = adapter.getItem(i);
                if (null != clickObj) {
                    if (((GlobalNewsListResponse.DataBean.ConListBean) clickObj).isAd.equals("1")) {
                        stopPosition = i;
                    }
                }
            }
            if (firstPosition >= 1) {
                exposeRange(firstPosition - 1, stopPosition);
            } else {
                exposeRange(firstPosition, stopPosition);
            }
        }
    }

    /**
     * Every exposed item is recorded under the ad exposure action, whether or not isAd is "1";
     * errors are logged and swallowed.
     */
    private void reportExposure(Object objExpose) {
        GlobalNewsListResponse.DataBean.ConListBean newsInfo = (GlobalNewsListResponse.DataBean.ConListBean) objExpose;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("src", newsInfo.source);
            jsonObject.put("type", getAdType(newsInfo));
            jsonObject.put("statisticId", newsInfo.staId);

            ServiceTrackingUtil.recordActionWithValue(DataRecordType.Actions.EXPOSURE_SRV_AD, jsonObject.toString());
        } catch (JSONException ex) {
            Lg.e("JSONException", ex);
        } catch (Exception ex) {
            Lg.e("Exception", ex);
        }
    }

    /**
     * Stop refreshing
     */
    private void stopRefreshing() {
        // Ends both the refresh state and the pull header of the list; a null list view is
        // skipped.
        if (listView != null) {
            listView.refreshFinish();
            listView.stopRefresh();
        }
    }

    /**
     * Shows the icon row and replaces all five sets, cancelling the old ones; the lightning icon
     * starts at once in iconSet and the other four follow in iconSetB, each 150 ms after the
     * previous.
     */
    private void startIconAnimation() {
        iconLayout.setVisibility(View.VISIBLE);
        createAnimatorSets();
        animateIcon(lightningIcon, 0, iconSet);
        animateIcon(newsIcon, 150, iconSetB);
        animateIcon(kIcon, 300, iconSetB);
        animateIcon(wifiIcon, 450, iconSetB);
        animateIcon(smileIcon, 600, iconSetB);
    }

    private void hideIconAnimation() {
        // paused is set before the sets are cancelled with their listeners removed, so no
        // smile-icon end callback can post another loop.
        paused = true;
        cancelAnimatorSets();
        if (handler != null) {
            // Clears every pending task on the handler, including a pending restart, other delayed
            // hides and a no-info retry still waiting.
            handler.removeCallbacksAndMessages(null);
        }
        iconLayout.setVisibility(View.GONE);
    }

    private void createAnimatorSets() {
        if (iconSet != null) {
            iconSet.cancel();
        }
        iconSet = new AnimatorSet();
        if (iconSetB != null) {
            iconSetB.cancel();
        }
        iconSetB = new AnimatorSet();
        if (iconSetC != null) {
            iconSetC.cancel();
        }
        iconSetC = new AnimatorSet();
        if (iconSetD != null) {
            iconSetD.cancel();
        }
        iconSetD = new AnimatorSet();
        if (iconSetE != null) {
            iconSetE.cancel();
        }
        iconSetE = new AnimatorSet();
    }

    /**
     * Unlike createAnimatorSets, listeners are removed before cancelling, so cancelling fires no
     * end callbacks that could restart the loop.
     */
    private void cancelAnimatorSets() {
        if (iconSet != null) {
            iconSet.removeAllListeners();
            iconSet.cancel();
        }
        if (iconSetB != null) {
            iconSetB.removeAllListeners();
            iconSetB.cancel();
        }
        if (iconSetC != null) {
            iconSetC.removeAllListeners();
            iconSetC.cancel();
        }

        if (iconSetD != null) {
            iconSetD.removeAllListeners();
            iconSetD.cancel();
        }

        if (iconSetE != null) {
            iconSetE.removeAllListeners();
            iconSetE.cancel();
        }
    }

    protected void initComp() {
        // 获取 Uri
        if (Small.getUri(this) != null) {
            title = Small.getUri(this).getQueryParameter("title");
            column = Small.getUri(this).getQueryParameter("column");
        } else {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            column = intent.getStringExtra("column");
        }

        // 初始化标题
        navigationBar.setTitle(title);

        // 初始化左右 Icon
        navigationBar.showLeftIcon();
        navigationBar.showRightIcon();
        navigationBar.setRightImageResource(R.drawable.ic_refresh_normal);

        // 加载视图组件
        iconLayout = (RelativeLayout) findViewById(R.id.rl_txt_icon_video);
        lightningIcon = (ImageView) findViewById(R.id.iv_l_video);
        newsIcon = (ImageView) findViewById(R.id.iv_n_video);
        kIcon = (ImageView) findViewById(R.id.iv_k_video);
        wifiIcon = (ImageView) findViewById(R.id.iv_wifi_video);
        smileIcon = (ImageView) findViewById(R.id.iv_smile_video);

        listView = (PullListViewNormal) findViewById(R.id.news_list);
        updateText = (TextView) findViewById(R.id.tv_update);
        updateLayout = (LinearLayout) findViewById(R.id.ll_tv_update);
        netErrorLayout = (RelativeLayout) findViewById(R.id.rl_net_error);
        noInfoLayout = (RelativeLayout) findViewById(R.id.rl_no_info_view);
        // Tapping the no-info view hides it and triggers a manual refresh one second later through
        // the handler.
        noInfoLayout.setOnClickListener(new View.OnClickListener() { //重试事件处理
            @Override
            public void onClick(View v) {
                noInfoLayout.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.manualRefresh();
                    }
                }, 1000);
            }
        });
        refreshButton = (TextView) findViewById(R.id.tv_net_error_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null) {
                    listView.manualRefresh();
                }
            }
        });
        footerLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_with_progressbar, null);
        footerProgress = (ProgressBar) footerLayout
                .findViewById(R.id.pb_foot);
        footerText = (TextView) footerLayout
                .findViewById(R.id.tv_foot_text);
        // The footer retry snapshots the shown list and reloads without incrementing pageNumber,
        // so the failed page is requested again and a failure restores the snapshot.
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupList.clear();
                backupList.addAll(newsList);
                loadNews(false);
            }
        });
        listView.addFooterView(footerLayout);
        adapter = new NewsListAdapter(getActivity(), column, newsList, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Triggers when the list comes to rest with the last visible position among
                    // the last three of the view's count, which includes the footer. Example:
                    // count 23 triggers for last visible 20, 21 or 22.
                    if (view.getLastVisiblePosition() <= view.getCount() - 1 && view.getLastVisiblePosition() >= (view.getCount() - 3)) {
                        //滑到底部附近时加载下一页
                        if (!loadingMore) {
                            backupList.clear(); //加载新数据前，将之前的数据备份一下
                            backupList.addAll(newsList);

                            Lg.d("fads req 自动加载backupItemList.size = " + backupList.size());
                            pageNumber++;
                            loadNews(false);
                        }
                    }
                    exposeVisibleItems();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        listView.setXListViewListener(new PullListViewNormal.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while a refresh is in progress; loadingFlag is cleared by the
                // result callbacks.
                if (!loadingFlag.get()) {
                    pullRefresh = true;
                    loadingFlag.set(true);
                    hasRefreshed = false;
                    loadNews(true);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List position 0 is never mapped; positions 1 to newsList.size() map to indices 0
                // onward, and the footer row just past them is excluded.
                int startPosition = 1;
                int endPosition = newsList.size() + 1;
                if (inLoadMode) {
                    startPosition = 2;
                    endPosition += 1;
                }
                Object objClick = null;
                if (position < endPosition && position >= startPosition) {
                    objClick = newsList.get(position - startPosition);
                }
                if (objClick != null) {
                    onItemClicked(objClick);
                }
            }
        });
    }

    protected void initData() {

    }

    protected void initListener() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handler and presenter are created before the bus subscription and the cache load,
        // because the callbacks they trigger post to the handler and call the presenter.
        setContentView(R.layout.srv_video);

        handler = new Handler();
        presenter = new NewsAdPresenter(getApplicationContext(), this);
        registerBus();
        // Cached items are requested before the network refresh so a list can appear while the
        // refresh runs.
        loadCachedNews(); //显示缓存的数据
        // listView is assigned only in initComp, so the refresh runs only if that has happened by
        // this point.
        if (listView != null) {
            listView.manualRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending hides, restarts and retries are dropped so none of them touches views after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopRefreshing();
        if (listView != null) {
            listView.destory();
        }
    }

    @Override
    public void onLeftIconClick(View view) {
        super.onLeftIconClick(view);
    }

    @Override
    public void onRightIconClick(View view) {
        // The navigation bar's right icon acts as a refresh button.
        super.onRightIconClick(view);
        if (listView != null) {
            listView.manualRefresh();
        }
    }

    @Override
    public void showCacheNewsListFail(boolean refresh) {
        // Marks this column as having no cached list, so loadNews will show the icon animation.
        ILibStorageContract.Factory.getSingleInstance(mContext).getSharedPreference(mContext, "com.sysaren.linkme.app.service").put(CACHED_NEWSLIST_NAME+column, false);
    }

    @Override
    public void showCacheNewsListOk(boolean refresh, List<Object> objects) {
        // Clears loadingMore and, 600 ms later, hides the icon row.
        loadingMore = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideIconAnimation();
            }
        }, 600);

        // Marking the cache as shown stops later loadNews calls from running the icon animation
        // for this column.
        ILibStorageContract.Factory.getSingleInstance(mContext).getSharedPreference(mContext, "com.sysaren.linkme.app.service").put(CACHED_NEWSLIST_NAME+column, true);
        // With refresh the cached items replace the list and the backup is dropped; otherwise they
        // are appended.
        if (refresh) {
            backupList.clear();
            newsList.clear();
        }
        newsList.addAll(objects);
        adapter.setItems(newsList);
        noInfoLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        loadingFlag.set(false);
    }

    @Override
    public void showNewsListFail(boolean refresh) {
        loadingMore = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideIconAnimation();
            }
        }, 600);
        // A failed news load shows the "already latest" text (tip 0), whose pop-in end also
        // finishes the refresh and scrolls to the top.
        showUpdateTip(0);
        // An empty list shows the tappable no-info view; otherwise the footer offers a
        // tap-to-retry text.
        if (newsList.size() == 0) {
            noInfoLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText("加载失败，点击重试");
        }
        if (!refresh) { //非刷新模式拉取的资讯数据，如果出现网络等异常问题，将资讯列表恢复成拉取之前的数据
            // The snapshot is restored only when it is non-empty; an empty snapshot leaves the
            // list as it is.
            if (backupList.size() > 0) {
                newsList.clear();
                newsList.addAll(backupList);
            }
        }
        adapter.setItems(newsList);
        // A refresh is finished by the tip's animation chain instead, so only page loads stop
        // refreshing here.
        if (!refresh) {
            stopRefreshing();
        }
        footerProgress.setVisibility(View.GONE);
        loadingFlag.set(false);
    }

    @Override
    public void showNewsListOK(boolean refresh, List<Object> objects) {
        loadingMore = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideIconAnimation();
            }
        }, 600);
        if (refresh) {
            // countNewItems runs before newsList is cleared below, so it compares the result with
            // the list shown before this refresh.
            if (!hasRefreshed) { //只有在刷新模式，第一次拉取新闻url 才显示更新提示数据量
                hasRefreshed = true;
                showUpdateTip(countNewItems(objects));
            }
            backupList.clear();
            newsList.clear();
        } else {
            // A page result is appended to the snapshot taken before the load, not to the current
            // list, so it replaces anything added since the snapshot.
            newsList.clear(); //先清除数据，再恢复备份的数据
            newsList.addAll(backupList);
        }
        newsList.addAll(objects);
        adapter.setItems(newsList);
        noInfoLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);

        if (!refresh) { //非刷新模式拉取的资讯数据
            stopRefreshing();
        }

        footerProgress.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        loadingFlag.set(false);

        // Runs after the adapter has the new items so newly visible ads are reported without
        // waiting for a scroll.
        exposeVisibleItems();
    }

    @Override
    public void showNewsLoading() {

    }

    @Override
    public void showUpdataListFail(boolean refresh) {
        loadingMore = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideIconAnimation();
            }
        }, 600);
        // The network-error view appears only when the device is offline and no cached list was
        // shown for this column; otherwise only the failure tip appears.
        if (mContext == null) {
            Lg.d("MainFragment is null");
        } else if (!DeviceUtil.isNetAvailable(mContext)) {
            if (!ILibStorageContract.Factory.getSingleInstance(mContext).getSharedPreference(mContext, "com.sysaren.linkme.app.service").get(CACHED_NEWSLIST_NAME+column, false)) { //没有新闻数据，并且网络不可用
                netErrorLayout.setVisibility(View.VISIBLE);
            }
        }
        // Tip -1 ends the refresh once its pop-in finishes; newsList is left unchanged here, with
        // no backup restore.
        showUpdateTip(-1);
        if (!refresh) {
            stopRefreshing();
        }
        footerProgress.setVisibility(View.GONE);
        loadingFlag.set(false);
    }
}
