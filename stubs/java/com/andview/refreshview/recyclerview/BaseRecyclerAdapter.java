// Stand-in for the XRefreshView library's BaseRecyclerAdapter (not served by any registry): a RecyclerView.Adapter with list helpers; see README.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView.Adapter whose subclasses implement the three-argument create/bind methods and
 * getAdapterItemCount; the boolean passed to them is always true (every item is a normal one).
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Builds a holder around a given view; this stand-in itself never calls it. */
    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, true);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }

    /** Inserts item at position in list and tells the RecyclerView. */
    public <T> void insert(List<T> list, T item, int position) {
        list.add(position, item);
        notifyItemInserted(position);
    }

    /** Removes position from list and tells the RecyclerView. */
    public void remove(List<?> list, int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    /** Empties list and tells the RecyclerView. */
    public void clear(List<?> list) {
        list.clear();
        notifyDataSetChanged();
    }
}
