/*
 * GridView that reports the height of all its rows instead of scrolling, then draws 1dp lines over
 * its cells. The measure step passes a huge AT_MOST height. The draw step takes the column count
 * from the grid width over the first child's width. It strokes a right and/or bottom edge per
 * cell, then adds vertical lines across the empty cells of a partial last row.
 */
package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.immutable.utils.UiUtil;

public class AllExpandGridView extends GridView {

    public AllExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AllExpandGridView(Context context) {
        super(context);
    }

    // 以极大的高度上限测量，使所有行全部展开
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits;
        // MAX_VALUE shifted right by two is the largest size that fits.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after super draws the children, so they sit on top of them.
        super.dispatchDraw(canvas);
        View firstChild = this.getChildAt(0);
        if (firstChild != null) {
            int width = this.getWidth();
            int childWidth = firstChild.getWidth();
            // Column count from widths, e.g. 300px wide with 100px cells gives 3.
            int column = width / childWidth;
            int childCount = this.getChildCount();
            Paint paint = new Paint();
            paint.setStrokeWidth(UiUtil.dip2px(getContext(), 1));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getContext().getResources().getColor(R.color.transparent));

            for (int position = 0; position < childCount; ++position) {
                View child = this.getChildAt(position);

                // The last cell of each row gets only a bottom line; with 7 children and 3
                // columns, positions 2 and 5 take this branch.
                if ((position + 1) % column == 0) {
                    canvas.drawLine(child.getLeft(), child.getBottom(),
                            child.getRight(), child.getBottom(), paint);
                } else if ((position + 1) > (childCount - (childCount % column))) {
                    // Cells in an incomplete last row get only a right line; with 7 and 3 the
                    // threshold is 6, so only position 6 lands here. When the children fill whole
                    // rows the threshold equals childCount and this branch never runs.
                    canvas.drawLine(child.getRight(), child.getTop(),
                            child.getRight(), child.getBottom(), paint);
                } else {
                    canvas.drawLine(child.getRight(), child.getTop(),
                            child.getRight(), child.getBottom(), paint);
                    canvas.drawLine(child.getLeft(), child.getBottom(),
                            child.getRight(), child.getBottom(), paint);
                }
            }

            // Fills the empty cells of a partial last row: 7 children in 3 columns leave 2 cells,
            // drawn at the last child's right edge and one cell width further.
            if (childCount % column != 0) {
                for (int i = 0; i < (column - (childCount % column)); ++i) {
                    View lastChild = this.getChildAt(childCount - 1);

                    canvas.drawLine(lastChild.getRight() + i * lastChild.getWidth(), lastChild.getTop(),
                            lastChild.getRight() + i * lastChild.getWidth(), lastChild.getBottom(),
                            paint);
                }
            }

        }
    }
}
