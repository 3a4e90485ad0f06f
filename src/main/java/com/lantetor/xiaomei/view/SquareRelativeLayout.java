/*
 * Makes the layout square by measuring it with the width spec passed as the height spec too.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout as tall as it is wide (a grid cell).
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width spec of exactly 300 px makes the height 300 px as well, and the height spec from
        // the parent is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
