/*
 * A SwipeRefreshLayout that, after each layout pass, looks at its first child and keeps a
 * reference to it if it is a ListView.
 */
package com.lantetor.xiaomei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class RefreshLayout extends SwipeRefreshLayout {

    private ListView mListView;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    @SuppressLint("InflateParams")
    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Once a ListView has been stored, later layout passes skip the lookup.
        if (mListView == null) {
            getListView();
        }
    }

    private void getListView() {
        //判断容器是否有子控件，并获取第一个子控件
        int childs = getChildCount();

        // With no children, or a first child that is not a ListView, mListView stays null and the
        // next layout pass tries again.
        if (childs > 0) {
            View childView = getChildAt(0);

            if (childView instanceof ListView) {
                mListView = (ListView) childView;
            }
        }
    }
}
