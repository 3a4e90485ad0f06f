/*
 * Lets a list adapter reuse row views. get either inflates a new row and attaches a new holder to
 * it through the view tag, or takes the holder back from a recycled view and gives it the new
 * position. Child views are found once and cached in a SparseArray, and the setters return the
 * holder so calls can be chained.
 */
package com.lantetor.xiaomei.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder {
    private final SparseArray<View> mViews;
    private View mConvertView;
    private int mPosition;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mViews = new SparseArray<>();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.mPosition = position;
        // The tag is what lets get find this holder again when the framework hands the same view
        // back for reuse.
        mConvertView.setTag(this);
    }

    /**
     * A non-null view must have been built by this class, or its tag is not a BaseViewHolder and
     * the cast fails. On reuse the layoutId argument is ignored, so all rows sharing views must
     * use one layout.
     */
    public static BaseViewHolder get(Context context, View view, ViewGroup parent,
                                     int layoutId, int position) {
        BaseViewHolder holder = null;
        // A reused view keeps the holder it was created with, which takes the row being bound.
        if (view == null) {
            holder = new BaseViewHolder(context, parent, layoutId, position);
        } else {
            holder = (BaseViewHolder) view.getTag();
            holder.mPosition = position;
        }
        return holder;
    }

    public <T extends View> T getView(int viewId) {
        // The first call per id runs findViewById and later calls read the cache. Missing ids
        // yield null, and a setter then throws.
        View view = mViews.get(viewId);
        if (null == view) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * Returns this so setters chain, e.g. holder.setText(titleId, name).setImageResource(iconId,
     * icon).
     */
    public BaseViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Reflects the latest get call, because a reused holder is moved to each new row it shows.
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * 为ImageView加载图片（预留，当前不做处理）
     *
     * @param viewId 控件ID
     * @param url    对应的图片資源路径
     * @return BaseViewHolder
     */
    public BaseViewHolder setImageByUrl(int viewId, String url) {
        return this;
    }
}
