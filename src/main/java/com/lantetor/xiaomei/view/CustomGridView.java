/*
 * GridView that consumes every ACTION_DOWN itself, so no gesture can start an item click; all
 * other events go through normal dispatch.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 屏蔽item点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            return true;
        }
        return super.dispatchTouchEvent(ev);

    }
}
