/*
 * Scroll container that lets a header of height topLayoutHeight slide away above a ViewPager and
 * then hands vertical drags to the list in the current news page. onInterceptTouchEvent decides
 * who owns a drag, using isTopHidden and the list's top child. onTouchEvent moves the content with
 * scrollBy while dragging. On release it either flings, with the OverScroller stepped through
 * computeScroll, or snaps the header shut. Every path goes through the overridden scrollTo, which
 * clamps the offset to 0..topLayoutHeight, updates isTopHidden and may notify the
 * OnMonitorSrvPopToTop listener. onFinishInflate must find the pager before touches arrive.
 */
package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sysaren.linkme.app.service.NewsFragment;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.NewsPagerAdapter;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.storage.ILibStorageContract;

public class CustomScrollView extends ScrollView {

    /**
     * List of the current NewsFragment page; currentViewIsListView refreshes it on each
     * intercepted drag.
     */
    private ListView mInnerListView;
    /**
     * Y of the last handled touch in view coordinates, shared by intercept and touch handling so
     * drag deltas carry across the hand-off.
     */
    private float mLastY;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private boolean mDragging;
    private int mTouchSlop;
    private int mMaximumVelocity, mMinimumVelocity;
    private ViewPager mViewPager;
    /**
     * Largest scroll offset allowed; scrollTo and fling clamp to it, and reaching it is what marks
     * the header as hidden.
     */
    private int topLayoutHeight;
    /**
     * Called only from scrollTo, and only during the ACTION_UP snap.
     */
    private OnMonitorSrvPopToTop monitorSrvPopListener;


    public CustomScrollView(Context context) {
        super(context);
        init(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private boolean listViewScrolledTop = false;

    private View backButton;
    private View vTitle;
    private RelativeLayout rlTabTitle;

    private boolean canScroll = false;//是否可以滚动

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Recomputed in every scrollTo as scroll offset == topLayoutHeight.
     */
    private boolean isTopHidden = false;
    /**
     * True only around the snap scrollTo in ACTION_UP, so drags and flings that reach the top
     * never fire the listener.
     */
    private boolean actionUpToTop = false;

    public boolean topViewisHided() {
        return isTopHidden;
    }

    /**
     * instantiateItem on the adapter for the current index returns that page's fragment. The
     * result is true only for a NewsFragment, and mInnerListView is then updated as a side effect.
     * fragment.getView() is used without a check, so the page's view must already exist.
     */
    private boolean currentViewIsListView() {
        boolean result = false;
        int currentIdx = mViewPager.getCurrentItem();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter instanceof NewsPagerAdapter) {
            Fragment fragment = (Fragment) ((NewsPagerAdapter) adapter).instantiateItem(mViewPager, currentIdx);
            if (fragment != null && fragment instanceof NewsFragment) {
                result = true;
                mInnerListView = (ListView) fragment.getView().findViewById(R.id.news_list);
            }
        }
        return result;
    }

    /**
     * Looked up again on each release; ACTION_UP uses this row's window position to choose between
     * a fling and a snap.
     */
    private void getCurrentTabTitle() {
        rlTabTitle = (RelativeLayout) this.findViewById(R.id.high_line_top);

    }

    /**
     * Touch slop and the fling velocity bounds come from ViewConfiguration, scaled for screen
     * density; the single VelocityTracker is reused and cleared on each down.
     */
    private void init(Context context) {
        mScroller = new OverScroller(context);
        mVelocityTracker = VelocityTracker.obtain();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setBackButton(View backButton) {
        this.backButton = backButton;
    }

    public void setTitle(View vTitle) {
        this.vTitle = vTitle;
    }

    public void setListViewScrolledTop(boolean listViewScrolledTop) {
        this.listViewScrolledTop = listViewScrolledTop;
    }

    public void setTopLayoutHeight(int topLayoutHeight) {
        this.topLayoutHeight = topLayoutHeight;
    }

    public int getTopLayoutHeight() {
        return topLayoutHeight;
    }

    @Override
    public void fling(int velocityY) {
        // Replaces ScrollView's fling with one bounded to minY 0 and maxY topLayoutHeight, so it
        // can only open or close the header. invalidate leads to computeScroll, which applies each
        // step.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topLayoutHeight);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame advances the scroller and applies its Y through the clamped scrollTo;
        // invalidating again keeps frames coming until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A view of another type only logs here, and the cast below then throws
        // ClassCastException; a missing id leaves mViewPager null.
        View viewPager = findViewById(R.id.vp_pager);
        if (!(viewPager instanceof ViewPager)) {
            Lg.d("this view is not ViewPager ");
        }
        mViewPager = (ViewPager) viewPager;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // Below the slop nothing is decided and the event falls through to ScrollView.
                if (Math.abs(dy) > mTouchSlop) {
                    // With scrolling off, every drag past the slop is taken from the children, and
                    // onTouchEvent's MOVE then returns false.
                    if (canScroll) {
                        mDragging = true;
                        if (currentViewIsListView()) {
                            if (mInnerListView != null) {
                                View c = mInnerListView.getChildAt(mInnerListView.getFirstVisiblePosition());
                                // Intercept while the header still shows. Once it is hidden,
                                // intercept only if the child at index getFirstVisiblePosition()
                                // sits at top 0 and the finger moves down, so a downward pull at
                                // the list top reopens the header. Example: header hidden, list at
                                // top, dy = +20 intercepts; dy = -20 leaves the drag to the list.
                                if (!isTopHidden || (c != null && c.getTop() == 0 && isTopHidden && (dy > 0))) {
                                    return true;
                                }
                                return false;
                            }
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Recorded before the switch so the velocity measured on UP covers the whole gesture.
        mVelocityTracker.addMovement(event);
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down during a fling stops it, so the finger catches the content where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                mLastY = y;
                // Claiming the down makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!canScroll) {
                    return false;
                }
                float dy = y - mLastY;
                // The intercept may already have set this; otherwise the drag starts once the slop
                // is passed.
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;

                }

                if (mDragging) {
                    // A finger moving down scrolls the content up by the same pixels: mLastY 300
                    // and y 310 give scrollBy(0, -10). mLastY moves only while dragging, so small
                    // moves build up toward the slop.
                    scrollBy(0, (int) (-dy));
                    mLastY = y;
                }
                // Not handed on: ScrollView's own drag would move the content a second time,
                // past topLayoutHeight.
                return true;
            // Ends the drag and stops any fling, then ScrollView's own handling runs.
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;

                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                if (!canScroll) {
                    return false;
                }
                getCurrentTabTitle();
                int[] location = new int[2];
                // location[1] is the title row's top in window coordinates.
                rlTabTitle.getLocationInWindow(location);
                // Fling when the row is above the window or more than 100 dp down; when it lies
                // within 0..100 dp, snap straight to the header-hidden offset instead.
                if (location[1] < 0 || location[1] > UiUtil.dip2px(getContext(), 100)) {
                    actionUpToTop = false;
                    // Velocity in pixels per second (units 1000), capped at the maximum. It is
                    // negated because content moves opposite to the finger and divided by 100: a
                    // finger speed of +3000 px/s gives fling(-30).
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinimumVelocity) {
                        fling(-velocityY / 100);
                    }
                    mVelocityTracker.clear();
                    break;
                }
                // The flag brackets this one scrollTo so its listener check applies only to the
                // snap.
                actionUpToTop = true;
                scrollTo(0, topLayoutHeight);
                actionUpToTop = false;
                break;
        }
        // UP, CANCEL and other actions also reach ScrollView's handling; DOWN and MOVE have
        // returned earlier.
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamp into the header range: with topLayoutHeight 400, y 520 becomes 400 and y -30
        // becomes 0.
        if (y < 0) {
            y = 0;
        }
        if (y > topLayoutHeight) {
            y = topLayoutHeight;
        }
        // The parent call is skipped when the offset would not change.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        // Read back from the real offset so isTopHidden matches what is shown.
        isTopHidden = (getScrollY() == topLayoutHeight) ? true : false;
        // Notify only when the snap left the header fully hidden and the preference srvPopExist,
        // defaulting to "N", reads N in any case.
        if (isTopHidden && actionUpToTop && (ILibStorageContract.Factory.getSingleInstance(getContext())
                .getSharedPreference(getContext(), "com.sysaren.linkme.app.service").get("srvPopExist", "N").equalsIgnoreCase("N"))) {
            if (monitorSrvPopListener != null) {
                monitorSrvPopListener.srvPopToTop();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Matches only when the last child's bottom lines up exactly with the viewport's bottom
        // edge.
        if (getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY()) == 0) {
            //滑动到底部
            Lg.i("MyScrollView: Bottom has been reached");

        }
    }

    /**
     * Callback for the header being hidden by a release snap.
     */
    public interface OnMonitorSrvPopToTop {
        void srvPopToTop();
    }

    public void monitorSrvPopToTop(OnMonitorSrvPopToTop monitorSrvPopListener) {
        this.monitorSrvPopListener = monitorSrvPopListener;
    }
}
