package com.sysaren.linkme.app.service.ui.autoload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sysaren.linkme.immutable.utils.UiUtil;

/**
 * News list whose only header row is a PullHeaderLinkme, so adapter rows start at list position 1.
 * Pulling the header down past its full height and releasing starts onRefresh; a scroll that stops
 * within the last three rows calls onLoadMore. The touch points of the last gesture are kept for
 * the click reports.
 */
public class PullListViewNormal extends ListView implements AbsListView.OnScrollListener {

    private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
    private static final int REFRESH_HEIGHT_DP = 104; // the header's full height
    private static final int TIP_HEIGHT_DP = 29; // the update tip the callers slide over the list

    private PullHeaderLinkme header;
    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private ValueAnimator heightAnimator;
    private int refreshHeight;
    private int tipHeight;
    private boolean refreshing = false;
    // the header state last set while pulling, -1 when no pull is shown
    private int pullState = -1;
    private float lastY = -1;
    private float actionDownX, actionDownY, actionUpX, actionUpY;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullListViewNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullHeaderLinkme(context, true);
        addHeaderView(header);
        refreshHeight = UiUtil.dip2px(context, REFRESH_HEIGHT_DP);
        tipHeight = UiUtil.dip2px(context, TIP_HEIGHT_DP);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's listener gets every scroll event after this list has seen it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * Shows the header refreshing at the top of the list and calls onRefresh, as a released pull
     * does.
     */
    public void manualRefresh() {
        setSelection(0);
        startRefresh();
    }

    /**
     * Plays the header's finish animation; the header stays open until stopRefresh or
     * scrollerToTopStep2.
     */
    public void refreshFinish() {
        header.setState(PullHeaderLinkme.STATE_REFRESHING_FINISH, 0);
    }

    public void stopRefresh() {
        refreshing = false;
        animateHeader(0);
    }

    /**
     * First step after a refresh with new items: the list goes to its top and the header shrinks
     * to the height of the update tip shown over it.
     */
    public void scrollerToTopStep1() {
        setSelection(0);
        animateHeader(tipHeight);
    }

    /**
     * Second step, when the tip leaves: the header closes and the refresh is over.
     */
    public void scrollerToTopStep2() {
        refreshing = false;
        animateHeader(0);
    }

    /**
     * Marks a refresh as running (true) or over (false) without opening the header, while the
     * caller shows the load in its own view; a pull starts no refresh while one runs.
     */
    public void enablePullRefresh(boolean running) {
        refreshing = running;
    }

    /**
     * Stops the header's height animation.
     */
    public void destory() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
    }

    public float getActionDownX() {
        return actionDownX;
    }

    public float getActionDownY() {
        return actionDownY;
    }

    public float getActionUpX() {
        return actionUpX;
    }

    public float getActionUpY() {
        return actionUpY;
    }

    private void startRefresh() {
        refreshing = true;
        pullState = -1;
        header.setState(PullHeaderLinkme.STATE_REFRESHING, 1);
        animateHeader(refreshHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void animateHeader(int height) {
        destory();
        heightAnimator = ValueAnimator.ofInt(header.getVisiableHeight(), height);
        heightAnimator.setDuration(300);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                header.setVisiableHeight((Integer) animation.getAnimatedValue());
            }
        });
        heightAnimator.start();
    }

    /**
     * The header follows the finger with resistance; its state changes to READY past the refresh
     * height and back to NORMAL below it.
     */
    private void pullHeader(float delta) {
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        int height = header.getVisiableHeight();
        int state = height > refreshHeight ? PullHeaderLinkme.STATE_READY : PullHeaderLinkme.STATE_NORMAL;
        if (state != pullState) {
            header.setState(state, (float) height / refreshHeight);
            pullState = state;
        }
        setSelection(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down on a clickable row may not reach here, so the first event seen starts the drag.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                actionDownX = ev.getX();
                actionDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    pullHeader(deltaY / OFFSET_RADIO);
                }
                break;
            default:
                lastY = -1;
                actionUpX = ev.getX();
                actionUpY = ev.getY();
                if (!refreshing && header.getVisiableHeight() > 0) {
                    if (header.getVisiableHeight() > refreshHeight) {
                        startRefresh();
                    } else {
                        pullState = -1;
                        animateHeader(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && listener != null
                && getLastVisiblePosition() >= getCount() - 3) {
            listener.onLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
