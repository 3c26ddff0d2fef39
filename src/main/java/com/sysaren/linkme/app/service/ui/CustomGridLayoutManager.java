package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
     * Measures every adapter item through the recycler, not only visible ones, and adds height
     * once per row, taken from each row's first item. Width is the spec's size.
     */
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = this.getItemCount();
        int parentHeight = 0;

        for (int i = 0; i < count; ++i) {
            View view = recycler.getViewForPosition(i);
            this.measureChild(view, widthSpec, heightSpec);
            if (i % this.getSpanCount() == 0) {
                int childHeight = view.getMeasuredHeight();
                parentHeight += this.getDecoratedBottom(view) + childHeight;
            }
        }

        this.setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), parentHeight);
    }
}
