package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * This manager measures its items itself. With auto-measure on, RecyclerView calls onMeasure
     * before its state holds the item count, and getViewForPosition throws.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    /**
     * Measures every adapter item through the recycler, not only visible ones, each at its spans'
     * share of the spec's width, and adds height once per row, taken from each row's first item.
     * Width is the spec's size.
     */
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = this.getItemCount();
        int parentHeight = 0;

        for (int i = 0; i < count; ++i) {
            View view = recycler.getViewForPosition(i);
            int spanWidth = View.MeasureSpec.getSize(widthSpec) * this.getSpanSizeLookup().getSpanSize(i) / this.getSpanCount();
            view.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(spanWidth, View.MeasureSpec.getMode(widthSpec)), 0, view.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(heightSpec, 0, view.getLayoutParams().height));
            if (this.getSpanSizeLookup().getSpanIndex(i, this.getSpanCount()) == 0) {
                parentHeight += view.getMeasuredHeight();
            }
        }

        this.setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), parentHeight);
    }
}
