/*
 * Clips drawing to a rounded rectangle over the whole view. The corner radius is fixed in pixels
 * when the view is built.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lantetor.xiaomei.unit.DensityUtil;

/**
 * An ImageView that shows its picture with corners rounded by 5 dp.
 */
public class RoundCornerImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp is converted to pixels once here, so every draw reuses the same radius.
        radius = DensityUtil.dip2px(context, 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The rectangle spans the full view bounds from (0,0) and is rebuilt each draw to follow
        // size changes.
        rect.set(0, 0, getWidth(), getHeight());
        // Equal x and y radii give quarter-circle corners.
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip from reaching anything drawn after the image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
