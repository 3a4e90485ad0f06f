/*
 * Shows a grid of images from file paths. Position 0 is a camera tile, so grid position p maps to
 * list index p-1. Selections are kept as grid positions that the checkboxes toggle, and
 * getSelectList turns them into a comma-joined list of paths. Thumbnails are loaded by
 * NativeImageLoader at the size the first image view measured. A late result is placed by finding
 * the view tagged with its path, so a view recycled for another path is left alone. Taps on images
 * and on the camera tile go to the activity.
 */
package com.lantetor.xiaomei.adapter;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.ImageChooseActivity;
import com.lantetor.xiaomei.tools.Media.NativeImageLoader;
import com.lantetor.xiaomei.view.MeasureImageView;
import com.lantetor.xiaomei.view.SquareLinearLayout;
import com.lantetor.xiaomei.view.SquareRelativeLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageChooseAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private List<String> list;
	/**
	 * Stays at (0,0) until the first image view reports its measured size, which then becomes the
	 * size requested for every load.
	 */
	private Point point = new Point(0, 0);
	private ImageChooseActivity activity;
	private GridView gridView;
	/**
	 * Read only when a row view is first created, so it must be set before the grid first builds
	 * its rows.
	 */
	private boolean single = false;

	/**
	 * Holds grid positions, not list indexes; the first photo is position 1.
	 */
	private Set<Integer> selectList = new HashSet<>();

	public ImageChooseAdapter(List<String> list, ImageChooseActivity activity,
			GridView gridView) {

		this.list = list;
		this.activity = activity;
		this.gridView = gridView;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	@Override
	public int getCount() {
		// One extra cell for the camera tile, so an empty list still shows one cell.
		return list.size() + 1;
	}

	private int getPositionOfPath(String path) {
		// indexOf gives -1 for a path not in the list, which maps to 0.
		return list.indexOf(path) + 1;
	}

	@Override
	public String getItem(int position) {
		if (position == 0)
			return null;
		return list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.picture_choose_item, null);
			holder = new ViewHolder();
			holder.imageView = (MeasureImageView) convertView
					.findViewById(R.id.iv_image);
			holder.sllCamera = (SquareLinearLayout) convertView
					.findViewById(R.id.sll_camera);
			holder.srlPicture = (SquareRelativeLayout) convertView
					.findViewById(R.id.sll_picture);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			if (single)
				holder.cbSelect.setVisibility(View.GONE);

			holder.cbSelect.setOnCheckedChangeListener(this);
			holder.imageView.setOnClickListener(activity);
			if (point.x == 0)
				holder.imageView
						.setOnMeasureListener(new MeasureImageView.OnMeasureListener() {
							@Override
							public void onMeasureSize(int width, int height) {
								point.set(width, height);
							}
						});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view is reset to the default picture so it does not show the old photo
			// while the new one loads.
			holder.imageView.setImageResource(R.drawable.default_bg);
		}
		if (position == 0) {
			holder.imageView.setImageBitmap(null);
			holder.srlPicture.setVisibility(View.GONE);
			holder.sllCamera.setVisibility(View.VISIBLE);
			holder.sllCamera.setOnClickListener(activity);
		} else {
			holder.sllCamera.setVisibility(View.GONE);
			holder.srlPicture.setVisibility(View.VISIBLE);
			boolean contain = selectList.contains(position);
			// The tag must be set before setChecked. setChecked may fire onCheckedChanged, which
			// reads the tag, and with the new position and state equal to contain that call leaves
			// selectList unchanged.
			holder.cbSelect.setTag(position);
			holder.cbSelect.setChecked(contain);
			String path = getItem(position);
			// This tag lets the load callback find the view that still shows this path.
			holder.imageView.setTag(path);
			// A bitmap returned right away is shown at once; otherwise the callback places it
			// later.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
					path, point,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView imageView = (ImageView) gridView
									.findViewWithTag(path);
							if (bitmap != null && imageView != null)
								imageView.setImageBitmap(bitmap);
						}
					});
			if (bitmap != null)
				holder.imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		Integer position = (Integer) buttonView.getTag();
		if (isChecked)
			selectList.add(position);
		else
			selectList.remove(position);
	}

	private class ViewHolder {
		MeasureImageView imageView;
		SquareRelativeLayout srlPicture;
		SquareLinearLayout sllCamera;
		CheckBox cbSelect;
	}

	/**
	 * Marks the path as selected; its checkbox shows this at the next getView.
	 */
	public void choosePath(String path){

		int position = getPositionOfPath(path);
		selectList.add(position);
	}


	public void addIds(List<String> ids){
		// New paths go at the end, so the positions already stored in selectList still point to
		// the same images.
		list.addAll(ids);
	}

	/**
	 * Paths follow HashSet order, not grid order. With list [a,b,c] and positions {1,3} the result
	 * is a and c joined by a comma, and an empty selection gives "". The trailing comma is cut off
	 * by substring.
	 */
	public String getSelectList() {
		if (selectList.isEmpty())
			return "";
		StringBuilder builder = new StringBuilder();
		for (Integer position : selectList) {
			builder.append(getItem(position));
			builder.append(",");
		}
		return builder.substring(0, builder.length() - 1);
	}
}
