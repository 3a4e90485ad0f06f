/*
 * Adds an optional listener that onMeasure calls after the superclass has settled the measured
 * size.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that reports its measured size to a listener after each measure.
 */
public class MeasureImageView extends AppCompatImageView {

    private OnMeasureListener onMeasureListener;

    public MeasureImageView(Context context) {
        super(context);
    }

    public MeasureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This call must come first, because getMeasuredWidth and getMeasuredHeight hold the new
        // size only after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no listener, measuring goes on as usual. Otherwise the listener hears every measure
        // pass, which a parent may run more than once per layout.
        if (onMeasureListener != null) {
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }
}
