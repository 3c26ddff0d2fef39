/*
 * ListView that measures all items at full height rather than scrolling within a bounded height.
 */
package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AllExpandListView extends ListView {

    public AllExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllExpandListView(Context context) {
        super(context);
    }

    public AllExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 以极大的高度上限测量，使所有条目全部展开
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
        // that still fits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
