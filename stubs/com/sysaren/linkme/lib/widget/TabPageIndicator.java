// Stand-in for the host's tab strip over a ViewPager: one tab per page title.
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A horizontal strip whose child 0 is a LinearLayout of {@link TabView}s, one per page of the
 * pager. A tab click goes to the OnTabSelectedListener, or selects that page when none is set.
 */
public class TabPageIndicator extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /** A tab: its child 0 is a RelativeLayout whose child 0 is the title TextView. */
    public static class TabView extends FrameLayout {
        final int index;

        TabView(Context context, int index, CharSequence text) {
            super(context);
            this.index = index;
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            RelativeLayout box = new RelativeLayout(context);
            TextView title = new TextView(context);
            title.setText(text);
            title.setTextSize(16);
            title.setTextColor(Color.DKGRAY);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, 0, pad, 0);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            box.addView(title, lp);
            addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private OnTabSelectedListener tabSelectedListener;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TabView tab = new TabView(getContext(), i, title == null ? "" : title);
            tab.setOnClickListener(this::onTabClick);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (selectedIndex >= count) {
            selectedIndex = Math.max(count - 1, 0);
        }
        if (count > 0) {
            setCurrentItem(selectedIndex);
        }
        requestLayout();
    }

    private void onTabClick(View tab) {
        int index = ((TabView) tab).index;
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(index);
        } else {
            setCurrentItem(index);
        }
    }

    /** Selects the tab and the pager's page. */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == item);
            if (i == item) {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }
}
