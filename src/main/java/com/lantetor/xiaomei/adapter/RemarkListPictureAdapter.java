/*
 * Feeds a grid with one image per URL string. getView inflates the row layout only when no
 * recycled view is offered, then hands the view to ImageUtil.loadImage. setUrls swaps the list
 * reference, and the grid changes once the caller calls notifyDataSetChanged.
 */
package com.lantetor.xiaomei.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.tools.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView adapter for the pictures of one remark row in RemarkListAdapter.
 */
public class RemarkListPictureAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts empty, so the grid shows no cells until setUrls is called.
     */
    private List<String> urls = new ArrayList<>();

    public RemarkListPictureAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the pictures; the caller notifies.
     */
    public void setUrls(List<String> urls) {
        // Stored by reference, not copied, so later edits to the caller's list appear on the next
        // redraw.
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_remark_list_picture, parent, false);
        }
        // The row layout's root must itself be an ImageView, because the whole row view is cast to
        // one.
        ImageUtil.loadImage(activity, getItem(position), (ImageView) convertView);
        return convertView;
    }
}
