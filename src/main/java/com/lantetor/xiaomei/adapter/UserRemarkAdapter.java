/*
 * Binds each SpotRemark to a row showing its time, text, like count and reply count. The adapter
 * works on the list it was given at construction. addRemarks therefore grows that same list, which
 * the caller can also see. Rows are reused through convertView, but their views are looked up by
 * id on every bind.
 */
package com.lantetor.xiaomei.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.SpotRemark;
import com.lantetor.xiaomei.tools.UtilPublic;

import java.util.List;

/**
 * ListView adapter for the user's own remarks (UserRemarkListActivity).
 */
public class UserRemarkAdapter extends BaseAdapter {
    private List<SpotRemark> remarks;
    private Activity activity;

    /**
     * remarks must not be null, since getCount, getItem and addRemarks all dereference it.
     */
    public UserRemarkAdapter(List<SpotRemark> remarks, Activity activity) {
        this.remarks = remarks;
        this.activity = activity;
    }

    /**
     * Appends a page; the caller notifies.
     */
    public void addRemarks(List<SpotRemark> list) {
        // New remarks go at the end, so rows keep load order; duplicates are not filtered out.
        remarks.addAll(list);
    }

    @Override
    public int getCount() {
        return remarks.size();
    }

    @Override
    public SpotRemark getItem(int position) {
        return remarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_remark, parent, false);
        }
        // All four fields are set on every bind, so a recycled row never keeps an earlier remark's
        // values. The counts go through String.valueOf because TextView.setText(int) would read a
        // number as a string resource id.
        SpotRemark remark = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_remark_time)).setText(UtilPublic.long2String(remark.getTime()));
        ((TextView) convertView.findViewById(R.id.tv_remark_content)).setText(remark.getContent());
        ((TextView) convertView.findViewById(R.id.tv_support_number)).setText(String.valueOf(remark.getSupportsNumber()));
        ((TextView) convertView.findViewById(R.id.tv_reply_number)).setText(String.valueOf(remark.getReplyNumber()));
        return convertView;
    }
}
