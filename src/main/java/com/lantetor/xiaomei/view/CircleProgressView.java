/*
 * Draws one stroked arc whose sweep follows a clamped percentage. setProgress and setColor change
 * the progress or the shared paint, then invalidate. onDraw rebuilds the arc's bounds from the
 * current size and padding on every draw.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lantetor.xiaomei.unit.DensityUtil;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 2 dp converted to pixels, and the fixed blue stays until setColor replaces
        // it.
        paint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        paint.setColor(Color.parseColor("#37A6FF"));
    }

    /**
     * Progress in percent, 0 to 100.
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped rather than rejected: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * The ring's colour, as a colour resource id.
     */
    public void setColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so the oval is inset by half the stroke width
        // to keep the outer half inside the view.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // A start of -90 degrees is twelve o'clock, and the sweep is clockwise: progress 25 gives
        // 90 degrees, a quarter ring ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
