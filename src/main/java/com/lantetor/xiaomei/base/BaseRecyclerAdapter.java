package com.lantetor.xiaomei.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Adapts a list to a RecyclerView. The layout comes from the subclass's getLayoutId each time a
 * row view is created, and rows are bound through the subclass's bindData with a
 * BaseRecyclerHolder. The list field is protected, so subclasses can read it directly, and refresh
 * or addData replace or extend it and redraw every row.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    protected List<T> datas;

    public BaseRecyclerAdapter(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {

        bindData(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows, so the adapter may be built with null and filled later
        // through refresh.
        return (null == datas) ? 0 : datas.size();
    }

    protected abstract int getLayoutId();

    protected abstract void bindData(BaseRecyclerHolder baseRecyclerHolder, T t, int position);

    public void setItemText(View v, String text) {
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    public void refresh(List<T> newDatas) {
        // Stores the given reference without copying; addData afterwards appends into the caller's
        // list.
        this.datas = newDatas;
        notifyDataSetChanged();
    }

    public void addData(List<T> nextDatas){
        // Throws if datas is null or cannot grow, so an adapter built with null needs a refresh
        // before any addData.
        datas.addAll(nextDatas);
        notifyDataSetChanged();
    }

}
