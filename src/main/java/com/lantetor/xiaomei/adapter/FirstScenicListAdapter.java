/*
 * Shows scenic areas as rows with a picture, a name, a description, a price or the free label, a
 * distance, and like and comment counts. Clicks are not handled here: they go to the CallBack
 * given at construction, together with the icon and text views so that the caller can update them.
 * Whether the like and comment icons show as set is read from SharedPreferences string sets of
 * scenic ids, stored under the keys "0" and "3". setScenics and addScenicList change the data
 * without notifying, so notifyDataSetChanged must follow them.
 */
package com.lantetor.xiaomei.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.ScenicListItem;
import com.lantetor.xiaomei.bean.XmCoordinate;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.view.RoundCornerImage;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

public class FirstScenicListAdapter extends BaseAdapter {
	/**
	 * These constants serve as the key passed to buttonClick, as the SharedPreferences key, as "0"
	 * or "3", that setImage reads, and as the key argument to photoChange.
	 */
	public final static int CLICK_LIKE = 0; //喜欢 or 取消喜欢
	public final static int CLICK_COMMENTS = 3;

	private List<ScenicListItem> scenics;
	private Activity activity;
	private CallBack callBack;


	public void setScenics(List<ScenicListItem> scenics) {
		this.scenics = scenics;
	}

	public FirstScenicListAdapter(Activity activity, List<ScenicListItem> scenics, CallBack callBack){
		this.activity = activity;
		this.scenics = scenics;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return scenics.size();
	}

	@Override
	public Object getItem(int i) {
		return scenics.get(i);
	}

	@Override
	public long getItemId(int i) {
		return scenics.get(i).id;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position,  View view, ViewGroup parent) {
		final ScenicListItem scenicListItem = (ScenicListItem) getItem(position);
		final ScenicListViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(activity).inflate(R.layout.activity_sceniceslist_item,null);
			holder = new ScenicListViewHolder();
			holder.background = (RoundCornerImage) view.findViewById(R.id.iv_scenic_image);
			holder.background.setRectF(6,6,6,6);
			holder.name =  (TextView)view.findViewById(R.id.tv_name);
			holder.desc = (TextView)view.findViewById(R.id.tv_desc);
			holder.distance = (TextView)view.findViewById(R.id.tv_distance);
			holder.like = (RelativeLayout)view.findViewById(R.id.rl_like);
			holder.ivLike = (ImageView)view.findViewById(R.id.iv_like);
			holder.tvLike = (TextView)view.findViewById(R.id.tv_like);
			holder.comments = (RelativeLayout)view.findViewById(R.id.rl_comment);
			holder.ivComments = (ImageView)view.findViewById(R.id.iv_comment);
			holder.tvComments = (TextView)view.findViewById(R.id.tv_comment);
			holder.tvFree = (TextView)view.findViewById(R.id.tv_free);
			view.setTag(holder);
		}else{
			holder = (ScenicListViewHolder) view.getTag();
		}
		// The id as a string is what the preference sets hold and what every callback receives.
		final String scenicId = ""+scenicListItem.id;
		ImageUtil.loadImageWithAllSize(activity, UtilPublic.getUrl(scenicListItem.picUrl), holder.background);
		holder.name.setText(scenicListItem.name);
		holder.desc.setText(scenicListItem.desc);

		if (scenicListItem.isFree()) {
			holder.tvFree.setText(T.getStringById(R.string.free));
		}else {
			int price = scenicListItem.getPrice();
			// The price is an int formatted with two decimals, e.g. 25 shows as "￥25.00".
			String priceText = "￥" + new DecimalFormat("#0.00").format(price);
			holder.tvFree.setText(priceText);
		}

		// The distance text supplied with the item is shown first. It is replaced by a computed
		// one only when the latitude is known and not 0 and getDistance does not return -1. Metres
		// are cut down to whole kilometres, e.g. 2750 shows "2 km".
		holder.distance.setText(scenicListItem.distance);
		if(CommonData.latitude != null && CommonData.latitude != 0){
			double distance = UtilPublic.getDistance(new XmCoordinate(CommonData.longitude,CommonData.latitude),
					new XmCoordinate(scenicListItem.position));
			if(distance != -1){
				String distanceShow = (int)(distance/1000) + " km";
				holder.distance.setText(distanceShow);
			}
		}
		// The icon is shown as set when this scenic id is in the stored set for the key.
		setImage(holder.ivLike, CLICK_LIKE, scenicId);
		holder.tvLike.setText(scenicListItem.supports);
		setImage(holder.ivComments, CLICK_COMMENTS, scenicId);
		holder.tvComments.setText(scenicListItem.comments);
		holder.tvComments.setTag(scenicListItem);
		//监听

		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callBack.buttonClick(holder.ivLike, holder.tvLike, scenicId, position, CLICK_LIKE );
			}
		});
       //评论
		holder.comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.buttonClick(holder.ivComments, holder.tvComments, scenicId, position, CLICK_COMMENTS);
			}
		});

		holder.background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.imageClick(scenicId);
			}
		});

		return view;
	}
	private class ScenicListViewHolder{
		RoundCornerImage background;
		TextView name;
		TextView desc;
		TextView distance;
		RelativeLayout like;
		RelativeLayout comments;
		ImageView ivLike;
		TextView tvLike;
		ImageView ivComments;
		TextView tvComments;
		TextView tvFree;
	}


	/**
	 * Appends in place to the list given earlier, so that list must be mutable. Nothing is redrawn
	 * until notifyDataSetChanged is called.
	 */
	public void addScenicList(List<ScenicListItem> scenicListItems){
		scenics.addAll(scenicListItems);
	}

	/**
	 * A missing set, which the lookup returns as the null default, counts as not containing the
	 * id.
	 */
	private void setImage(ImageView view, int key, String id){
		Set<String> set = SharePreferenceData.getInstance().getSharedPreferences().getStringSet(""+key,null);
		if(set != null && set.contains(id))
			UtilPublic.photoChange(view, key, true);
		else UtilPublic.photoChange(view, key, false);
	}

	/**
	 * imageClick is called when the picture is tapped. buttonClick is called when the like or
	 * comment area is tapped and gets that area's icon and text views, the scenic id, the row
	 * position and CLICK_LIKE or CLICK_COMMENTS.
	 */
	public interface CallBack{
		void imageClick(String id);
		void buttonClick(ImageView icon, TextView text, String id, int position, int key);
	}
}
