/*
 * Holds one row's root view under key 1 and remembers each child view after its first lookup by
 * id, so later lookups skip findViewById.
 */
package com.lantetor.xiaomei.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    private final int ITEM_MARKER = 1;
    private Map<Integer, View> mViewMap = new HashMap<>();

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
        mViewMap.put(ITEM_MARKER, itemView);
    }

    /**
     * Because the root sits under key 1, asking for view id 1 returns the row root instead of
     * searching the layout. An id not found stores null, so it is searched again on the next call.
     */
    public View getView(int viewId) {

        View view = mViewMap.get(viewId);

        if (null == view) {
            view = mViewMap.get(ITEM_MARKER).findViewById(viewId);

            mViewMap.put(viewId, view);
        }
        return view;
    }
}
