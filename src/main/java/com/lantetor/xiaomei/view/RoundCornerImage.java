/*
 * An ImageView that clips everything it draws to a rounded rectangle. onDraw builds the rectangle
 * from the view size on the first draw, falls back to 5-unit corners when setRectF has not been
 * called, and clips before the image is drawn. setRectF lets callers choose each corner's radius.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundCornerImage extends AppCompatImageView {


    /**
     * Built once from the width and height at the first draw and not recomputed afterwards.
     */
    private RectF rectF;
    private Path clipPath;
    /**
     * Eight values, an x and y radius for each corner, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    float[] radii;

    public RoundCornerImage(Context context) {
        super(context);
        init();
    }

    public RoundCornerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        clipPath = new Path();
    }

    public RoundCornerImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (rectF == null) {
            rectF = new RectF(0f, 0f, w, h);
        }

        if (radii == null) {

            setRectF(5, 5, 5, 5);
        }
        // Each draw clips to one outline, not to every outline added by earlier draws.
        clipPath.reset();
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image inside the rounded outline.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    /**
     * Each corner gets equal x and y radii, so setRectF(10, 10, 0, 0) rounds only the top two
     * corners by 10. The new radii are used on the next draw.
     */
    public void setRectF(int leftUp, int rightUp, int rightDown, int leftDown) {

        radii = new float[8];
        radii[0] = radii[1] = leftUp;
        radii[2] = radii[3] = rightUp;
        radii[4] = radii[5] = rightDown;
        radii[6] = radii[7] = leftDown;
    }

}
