/*
 * Draws a three-dot loading indicator in which one dot at a time is fully opaque and the highlight
 * steps left to right every 400 ms. start() posts frameTask on a main-looper Handler. Each run
 * advances whiteIndex, asks for a redraw and calls start() again, so the cycle repeats until
 * cancle() removes the pending task. When the parent does not fix the size, the view measures as
 * 24dp square.
 */
package com.sysaren.linkme.app.service.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 备注：视图loading
 */

public class SrvLoadingView extends View{

    /**
     * 圆圈区域默认24dp
     */
    public final static int DEFAULT_SIZE = 24;

    /**
     * 圆圈<br />个数为3
     */
    public final static int CIRCLE_NUMS = 3;

    /**
     * 圆圈间距
     */
    private float circleSpacing = 10;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * loading共有3颗外点，每次变白的外点
     */
    private int whiteIndex = 0;

    private Handler handler = new Handler(Looper.getMainLooper());

    public SrvLoadingView(Context context, @Nullable AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SrvLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPaint();
        // Overwrites the field's initial 10 with 5dp in pixels, e.g. 15 at density 3.
        circleSpacing = dp2px(5);
    }

    private int dp2px(int dp){
        // Adding 0.5 before the int cast rounds to nearest: 24dp at density 1.33 is 31.92, plus
        // 0.5 is 32.42, giving 32.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }

    /**
     * 测量宽或者高
     *
     * @param defaultSize 默认宽或者高
     * @return 宽或者高
     */
    private int measureDimension(int defaultSize, int measureSpec){
        int mode = MeasureSpec.getMode(measureSpec);
        int result = MeasureSpec.getSize(measureSpec);
        // UNSPECIFIED (no limit, e.g. in a scroll container) takes the default size.
        if (mode == MeasureSpec.EXACTLY){
            // EXACTLY模式直接使用给定的大小
            result = result;
        }else if (mode == MeasureSpec.AT_MOST){
            // wrap_content模式，取默认大小与上限中的较小值
            result = Math.min(defaultSize, result);
        }else{
            result = defaultSize;
        }
        return result;
    }

    /**
     * 定时取消
     */
    public void cancle(){
        // No redraw is requested, so the last drawn frame stays visible; the highlight restarts at
        // the first dot on the next start().
        handler.removeCallbacks(frameTask);
        whiteIndex = 0;
    }

    /**
     * The radius comes from width alone, split into three diameters plus two gaps. At 72 px wide
     * with 15 px spacing the radius is (72-30)/3/2 = 7 and the dot centres fall at 7, 36 and 65.
     * Height only sets the vertical centre.
     */
    @Override
    public void onDraw(Canvas canvas){
        // 圆圈半径
        float circleRadius = (getWidth() - 2 * circleSpacing) / 3 / 2;
        // 最左边的圆圈所在的x坐标
        float leftCircleX = (getWidth() / 2) - (circleRadius * 2 + circleSpacing);
        // 所有的点在一条水平线上
        float circleY = getHeight() / 2;

        // 循环绘画3个圆圈
        for (int i = 0; i < CIRCLE_NUMS; i++){
            canvas.save();
            // 圆圈的x坐标
            float x = leftCircleX + circleRadius * 2 * i + circleSpacing * i;
            canvas.translate(x, circleY);
            // Dots other than whiteIndex get alpha 255/5, which is 51 after integer division.
            paint.setAlpha(whiteIndex == i ? 255 : 255 / 5);
            canvas.drawCircle(0, 0, circleRadius, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // 测量宽度
        int width = measureDimension(dp2px(DEFAULT_SIZE), widthMeasureSpec);
        // 测量高度
        int height = measureDimension(dp2px(DEFAULT_SIZE), heightMeasureSpec);
        // 设置宽度
        setMeasuredDimension(width, height);
    }

    private Runnable frameTask = new Runnable(){
        public void run(){
            whiteIndex = whiteIndex + 1;
            whiteIndex = whiteIndex % CIRCLE_NUMS;
            postInvalidate();
            start();
        }
    };

    /**
     * 定时开始
     */
    public void start(){
        // Removing first leaves a single pending frame, so repeated calls do not speed up the
        // cycle.
        handler.removeCallbacks(frameTask);
        handler.postDelayed(frameTask, 400);
    }
}
