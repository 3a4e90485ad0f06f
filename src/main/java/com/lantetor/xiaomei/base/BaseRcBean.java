/*
 * Adapts a list to a RecyclerView, inflating the one layout id given to the constructor for every
 * row. Each row is wrapped in a BaseRecyclerViewHolder, and the subclass's bindData receives that
 * holder, the row's item and its position. refresh swaps the list and addData appends to it; both
 * redraw every row.
 */
package com.lantetor.xiaomei.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class BaseRcBean<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private List<T> datas;
    private final int mItemLayoutId;

    public BaseRcBean(List<T> datas, int itemLayoutId) {
        this.datas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mItemLayoutId, parent, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        bindData(baseRecyclerViewHolder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing, so the adapter can be created before
        // data arrives.
        return (null == datas) ? 0 : datas.size();
    }

    public abstract void bindData(BaseRecyclerViewHolder baseRcViewHolder, T data, int position);

    public void setItemText(View v, String text) {
        // Anything that is not a TextView, including null, is silently ignored.
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    /**
     * 刷新数据
     *
     * @param newDatas 数据
     */
    public void refresh(List<T> newDatas) {
        // Keeps the caller's list itself, so later addData calls append into that list and changes
        // made by the caller show up after the next notify.
        this.datas = newDatas;
        notifyDataSetChanged();
    }

    public void addData(List<T> nextDatas){
        // Needs a non-null, modifiable list; a null list here, or one from refresh that cannot
        // grow, throws.
        datas.addAll(nextDatas);
        notifyDataSetChanged();
    }

}
