/*
 * Holds one row's root view under key 1 and caches each child view found by id, returning it cast
 * to whatever View type the caller assigns it to.
 */
package com.lantetor.xiaomei.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final int ITEM_MARKER = 1;
    private Map<Integer, View> mViewMap = new HashMap<>();

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        mViewMap.put(ITEM_MARKER, itemView);
    }

    /**
     * The cast is unchecked: asking for a TextView at an id that holds an ImageView fails with
     * ClassCastException at the caller's assignment. Id 1 returns the row root.
     */
    public <T extends View> T getView(int viewId) {

        View view = mViewMap.get(viewId);

        if (null == view) {
            view = mViewMap.get(ITEM_MARKER).findViewById(viewId);

            mViewMap.put(viewId, view);
        }
        return (T) view;

    }
}
