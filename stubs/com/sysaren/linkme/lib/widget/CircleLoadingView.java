// Stand-in for the host's app-icon view with a circular download-progress overlay.
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An icon with rounded corners over which setPercent(p, 102) draws a dimming layer and a progress
 * ring of p percent; setPercent(any, 101) removes the overlay.
 */
public class CircleLoadingView extends RoundedImageView {
    /** setPercent mode: no overlay. */
    private static final int MODE_HIDE = 101;
    /** setPercent mode: show the download progress. */
    private static final int MODE_PROGRESS = 102;

    private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;
    private int mode = MODE_HIDE;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x88000000);
        ring.setColor(Color.WHITE);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** @param mode 101 hides the overlay, 102 shows percent (0-100) of progress */
    public void setPercent(int percent, int mode) {
        this.percent = Math.max(0, Math.min(100, percent));
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode != MODE_PROGRESS) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), shade);
        float r = Math.min(getWidth(), getHeight()) / 4f;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        canvas.drawArc(oval, -90, 360f * percent / 100, false, ring);
    }
}
