/*
 * Vertical index bar that draws # and A to Z in equal-height cells and reports the letter under
 * the finger. onSizeChanged splits the measured height into 27 cells, onDraw centres each glyph in
 * its cell, and onTouchEvent maps the touch Y to a cell. The listener is called only when the cell
 * changes. curIndex resets on release, so the same letter is reported again on the next touch.
 */
package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sysaren.linkme.immutable.utils.UiUtil;

/**
 * @描述: 自定义绘制查询的字母控件
 */
public class QuickIndexView extends View {

    // #及A-Z的字符
    private static final String[] WORDS = new String[]{
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z"};

    // 绘制宽度
    private int cellWidth;
    // 绘制高度
    private int cellHeight;

    /**
     * One paint for all letters: black, anti-aliased, bold, text size 11 dp.
     */
    private Paint paint;
    /**
     * -1 means no cell is selected, so the first touched cell always triggers the listener.
     */
    private int curIndex = -1;

    private OnIndexChangeListener indexChangeListener;

    public QuickIndexView(Context context) {
        this(context, null);
    }

    public QuickIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();

        // 设置画笔颜色
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);//抗锯齿

        // 设置文本字体大小
        paint.setTextSize(UiUtil.dip2px(getContext(), 11));
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < WORDS.length; i++) {
            String word = WORDS[i];
            Rect bound = new Rect();
            // 获取绘制的字符的宽高
            paint.getTextBounds(word, 0, word.length(), bound);

            // 获取字母的x坐标
            int x = (cellWidth - bound.width()) / 2;

            // 当前格子顶部的y坐标
            int y = cellHeight * i;

            // 获取字母的y坐标
            int teY = y + (cellHeight + bound.height()) / 2;
            // The baseline sits half the leftover space below the cell top: cellHeight 40 and
            // glyph height 12 put row 2's top at 80 and its baseline at 80 + 26 = 106.
            canvas.drawText(word, x, teY, paint);
        }
    }

    // 当宽高改变的时候执行此方法
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cellWidth = getMeasuredWidth();
        // Integer division leaves any remainder unused below Z: a height of 560 gives cells of 20
        // px and a 20 px strip at the bottom.
        cellHeight = getMeasuredHeight() / WORDS.length;
    }

    // 处理触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 获取当前点击的格子
                int touchIndex = (int) event.getY() / cellHeight;
                // The cast truncates Y before dividing, and integer division truncates toward
                // zero, so Y -5 maps to cell 0. The bottom strip gives index 27 and is ignored.
                if (touchIndex >= 0 && touchIndex < WORDS.length) {
                    if (touchIndex != curIndex) {
                        curIndex = touchIndex;
                        if (indexChangeListener != null) {
                            indexChangeListener.onIndexChange(WORDS[curIndex]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cleared on UP, so a new touch on the same letter reports it again.
                curIndex = -1;
                break;
        }
        // Always claims the event, so MOVE keeps arriving for the whole drag.
        return true;
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    public interface OnIndexChangeListener {
        /**
         * @param word 触摸到的对应字母
         */
        void onIndexChange(String word);
    }


}
