/*
 * Shows the picked picture paths as a grid of thumbnails with one "add image" cell fixed at the
 * end. Each thumbnail and its delete button carry the path as their tag and send clicks to the
 * activity. The activity then changes the list through setPicturePaths, addPicturePaths or
 * removePath. The list is kept by reference, so adapter and caller share one list object.
 */
package com.lantetor.xiaomei.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.RemarkAddActivity;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.view.RoundCornerImageView;

import java.util.List;

public class RemarkAddListAdapter extends BaseAdapter {
	private List<String> picturePaths;
	private RemarkAddActivity activity;
	private View buttonView;
	
	public RemarkAddListAdapter(RemarkAddActivity activity, List<String> picturePaths) {
		this.picturePaths = picturePaths;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The extra cell is the add button, so an empty path list still shows one cell.
		return picturePaths.size() + 1;
	}

	@Override
	public String getItem(int position) {
		if (position < picturePaths.size()) {
			return picturePaths.get(position);
		} else {
			// Only the trailing button cell reaches here; it gets an empty string instead of an
			// index error.
			return "";
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == this.getCount() - 1) {
			// The button cell is inflated once and then reused on every call, and convertView is
			// not used for it.
			if (buttonView == null) {
				buttonView = LayoutInflater.from(activity).inflate(R.layout.image_add_button, null);
				Button btn = (Button) buttonView.findViewById(R.id.b_add_image);
				btn.setOnClickListener(activity);
			}
			return buttonView;
		}
		// Picture rows are inflated fresh on each call rather than recycled from convertView.
		View view = LayoutInflater.from(activity).inflate(R.layout.remark_add_item, null);
		
		ImageButton deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
		RoundCornerImageView image = (RoundCornerImageView) view.findViewById(R.id.rci_image);

		String path = getItem(position);
		if (!TextUtils.isEmpty(path) ) {
			if (image != null) {
				ImageUtil.loadImage(activity, path, image);
				image.setTag(path);
				image.setOnClickListener(activity);
			}
		}
		// The delete button is tagged even when the path is empty, because the activity reads the
		// path to delete from this tag.
		deleteButton.setTag(path);
		deleteButton.setOnClickListener(activity);

		return view;
	}

	public void setPicturePaths(List<String> picturePaths) {
		this.picturePaths = picturePaths;
	}

	public void addPicturePaths(List<String> picturePaths) {
		this.picturePaths.addAll(picturePaths);
	}

	public List<String> getPicturePaths() {
		return picturePaths;
	}

	public void removePath(String path) {
		// List.remove(Object) drops only the first equal path, so a duplicate path keeps its later
		// copies.
		picturePaths.remove(path);
	}
}
