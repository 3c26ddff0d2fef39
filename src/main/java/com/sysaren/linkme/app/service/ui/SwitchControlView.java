/*
 * Pages through an adapter's items in groups of numColumns, each group laid out in a vertical
 * LinearLayout held by this ViewSwitcher. factory() makes the switcher create its two pages, and
 * addItemView fills each page with the group at curGroups, which then advances and wraps. The
 * auto-play task refills the hidden page, slides it in with showNext and reposts itself every
 * delayTime ms. setAdapter has to come before factory() or limitSize() so pages can be filled.
 * columns, delayTime and limitSize all stop auto-play until startAutoPlay is called again.
 */
package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.immutable.log.Lg;

/********************************************************
 *
 *  ----------------------------------------------------
 *  SwitchControlView 说明: 使用 withAnima 设置切换动画
 ********************************************************/
public class SwitchControlView
        extends ViewSwitcher {

    private Context     mContext;
    private SwitchAdapter mSwitchAdapter;


    private int         numColumns         = 1;
    private int         mLimitSize          = 0;

    /**
     * Index of the next group to load; it can exceed the last group until addItemView wraps it.
     */
    private int         curGroups           = 0;

    private int delayTime      = 3500;
    private boolean     autoPlay           = true;

    private Handler     handler            = new Handler();

    /**
     * 初始化数据
     */
    private boolean     hasInitNext        = true;
    private final Runnable task               = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Rotates only when the items exceed one page and
                                                    // autoPlay is set; with 3 items and 3 columns the
                                                    // task ends here and is not reposted.
                                                    if (mLimitSize > numColumns && autoPlay) {
                                                        // After factory() the hidden page was already filled
                                                        // when it was created, so the first tick only flips
                                                        // to it; later ticks first refill the hidden page
                                                        // with the next group.
                                                        if (!hasInitNext) {
                                                            LinearLayout child = (LinearLayout) getNextView();
                                                            addItemView(child);
                                                        } else {
                                                            hasInitNext = false;
                                                        }
                                                        showNext();
                                                        handler.postDelayed(this, delayTime);
                                                    }
                                                }
                                            };

    public interface SwitchAdapter {

        /**
         * 项Item点击事件
         *
         * @param pos
         * @param v
         */
        void onItemClick(int pos, View v);

        /**
         * 获取View, 根据convertView是否存在 judge将其放入传入layout
         *
         * @param convertView
         * @return
         */
        View getView(int position, View convertView);
    }

    public SwitchControlView(Context context) {
        this(context, null);
    }

    public SwitchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // 取自定义属性值
        if (attrs != null) {
            // Styleable entries are read by index: 0 delay, 1 columns, 2 autoPlay.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchControlView);
            autoPlay = ta.getBoolean(2, autoPlay);
            delayTime = ta.getInt(0, delayTime);
            numColumns = ta.getInt(1, numColumns);
            if (numColumns < 1) {
                throw new IllegalArgumentException("SwitchControlView columns must be > 0");
            }
            ta.recycle();
        }

        // The defaults slide a page in from below and out upward, and are installed only when the
        // layout supplied no animation.
        if (getInAnimation() == null) {
            setInAnimation(newAnimation(1.0f, 0f));
        }
        if (getOutAnimation() == null) {
            setOutAnimation(newAnimation(0f, -1.0f));
        }
    }

    /**
     * Reuses target's existing children as convert views, one slot per column, and advances
     * curGroups once per call when an adapter is set and items exist.
     */
    private void addItemView(final LinearLayout target) {
        if (mLimitSize < 1) {
            target.removeAllViews();
        } else if (mSwitchAdapter != null) {
            // 7 items in 3 columns give ceil(2.33) = 3 groups, so a curGroups of 3 wraps to 0.
            int groupCount =
                    (int) Math.ceil((mLimitSize * 1.0f / numColumns));
            curGroups = curGroups % groupCount;
            int pos = curGroups * numColumns;
            // Only the final, partial group clears the page. With 7 items and 3 columns, group 2
            // starts at 6 and 9 > 7, so its single item is built fresh instead of leaving two
            // stale slots.
            if (pos < mLimitSize && numColumns + pos > mLimitSize) {
                target.removeAllViews();
            }

            View child = null;
            for (int i = pos; i < (pos + numColumns) && i < mLimitSize; i++) {
                View convertView = getChildAt(target, i);
                child = mSwitchAdapter.getView(i, convertView);
                if (child != null) {
                    // The tag carries the item position that the click handler passes to
                    // onItemClick.
                    child.setTag(i);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSwitchAdapter != null)
                                mSwitchAdapter.onItemClick((Integer) v.getTag(), v);
                        }
                    });

                    // Only views made without a convert view are added; when one was passed, the
                    // returned view is not added to target.
                    if (convertView == null) {
                        target.addView(child);
                    }
                }
            }
            curGroups++;
        } else {
            // Without an adapter the page keeps its current children and curGroups does not move.
            Lg.i("SwitchControlView mSwitchAdapter == null");
        }
    }

    private View getChildAt(LinearLayout target, int pos) {
        // An item index maps to a column slot, e.g. item 7 with 3 columns is slot 1; the result is
        // null when the page has fewer children.
        int res = pos % numColumns;
        if (res >= target.getChildCount()) {
            return null;
        } else {
            return target.getChildAt(res);
        }
    }

    @NonNull
    private View getItemView() {
        LinearLayout v = new LinearLayout(mContext);
        v.setOrientation(LinearLayout.VERTICAL);
        addItemView(v);
        return v;
    }

    private Animation newAnimation(float from, float to) {
        // A vertical slide measured in parent heights: 1 to 0 enters from below and 0 to -1 leaves
        // upward, over 400 ms.
        Animation anim =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                        0, Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to);
        anim.setDuration(400);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * limit size 修改后 调用更改值
     */
    private void resetView() {
        // Refills the page on screen with group curGroups, which is not reset here, after the item
        // count or column count changes.
        View currentView = getCurrentView();
        if (currentView != null)
            addItemView((LinearLayout) currentView);
    }

    public void canclePlay() {
        handler.removeCallbacksAndMessages(null);
    }

    public SwitchControlView columns(int i) {
        if (i < 1) {
            throw new IllegalArgumentException("SwitchControlView columns must be > 0");
        }
        stopAutoPlay();
        this.numColumns = i;
        resetView();
        return this;
    }

    public SwitchControlView delayTime(int time) {
        stopAutoPlay();
        delayTime = time;
        return this;
    }

    public SwitchControlView factory() {
        // ViewSwitcher's setFactory creates both pages at once through makeView, so groups 0 and 1
        // are loaded here when items and an adapter exist.
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return getItemView();
            }
        });
        hasInitNext = true;
        return this;
    }

    public int getLimitSize() {
        return mLimitSize;
    }

    public int getNumColumns() {
        return numColumns;
    }

    /**
     * 设置View 显示条目总数
     *
     * @param limitSize 条目总数，不能小于0
     */
    public SwitchControlView limitSize(int limitSize) {
        if (limitSize < 0) {
            throw new IllegalArgumentException("SwitchControlView limitSize must be >= 0");
        }
        stopAutoPlay();
        // The hidden page holds content for the old count, so the next tick refills it before
        // showing it.
        hasInitNext = false;
        this.mLimitSize = limitSize;
        resetView();
        return this;
    }

    public SwitchControlView setAdapter(SwitchAdapter adapter) {
        this.mSwitchAdapter = adapter;
        return this;
    }

    public void startAutoPlay() {
        // Removing first keeps a single loop; the first switch comes delayTime ms after this call.
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayTime);
    }

    /**
     * 动画设置
     *
     * @param inAnimResId
     * @param outAnimResId
     */
    public SwitchControlView withAnima(int inAnimResId, int outAnimResId) {
        setInAnimation(mContext, inAnimResId);
        setOutAnimation(mContext, outAnimResId);
        return this;
    }

    public SwitchControlView withAnima(Animation inAnim, Animation outAnim) {
        setInAnimation(inAnim);
        setOutAnimation(outAnim);
        return this;
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

}
