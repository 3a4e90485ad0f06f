/*
 * Binds remark rows: portrait thumbnail, picture grid, name, time, content, reply and support
 * counts, and an inline reply input. Unsent reply text is kept per row in writeText, so a recycled
 * row shows its own draft. writePosition is shared state: onFocusChange sets it to the focused
 * input's row, onTextChanged saves text under it, and getView points it at the row being bound,
 * then puts it back. Row clicks go to the activity with the row position as each view's tag, and
 * the activity reads or clears drafts through getEditText and setTextEmpty.
 */
package com.lantetor.xiaomei.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.RemarkActivity;
import com.lantetor.xiaomei.bean.SpotRemark;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.view.CircularImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemarkListAdapter extends BaseAdapter implements TextWatcher, View.OnFocusChangeListener {
	private RemarkActivity activity;
	private List<SpotRemark> remarks;
	/**
	 * Drafts keyed by row position. A missing or null entry means no draft, and setText(null) then
	 * shows an empty input.
	 */
	private Map<Integer, String> writeText = new HashMap<Integer, String>();
	/**
	 * Row position that typed text is recorded against; set when a reply input gains focus, and
	 * during a bind to the row being bound, then given back to the focused row.
	 */
	private int writePosition = -1;
	
	public void setRemarks(List<SpotRemark> remarks) {
		this.remarks = remarks;
	}

	public RemarkListAdapter(RemarkActivity activity, List<SpotRemark> remarks) {
		this.activity = activity;
		this.remarks = remarks;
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
		// The id comes from parsing commentId, so a non-numeric id throws NumberFormatException.
		return Long.parseLong(remarks.get(position).getCommentId());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// setText on the input below fires onTextChanged, which writes under writePosition.
		// Pointing it at this row makes that echo land on this row's own entry and not on the
		// focused row's draft. The saved value is restored at the end.
		int editPosition = writePosition;
		writePosition = position;
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.remark_list_item, null);
			holder = new ViewHolder();
			
			holder.ciUserIcon = (CircularImage) convertView.findViewById(R.id.ci_user_icon);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tvRemarkTime = (TextView) convertView.findViewById(R.id.tv_remark_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_remark_content);
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.tvReplyNumber = (TextView) convertView.findViewById(R.id.tv_reply_number);
			holder.rlSupport = (RelativeLayout) convertView.findViewById(R.id.rl_support);
			holder.tvSupportNumber = (TextView) convertView.findViewById(R.id.tv_support_number);
			holder.ivSupport = (ImageView) convertView.findViewById(R.id.iv_support);
			holder.tvSend = (TextView) convertView.findViewById(R.id.tv_send);
			holder.etInput = (EditText) convertView.findViewById(R.id.et_reply);
			holder.ivRemark = (ImageView) convertView.findViewById(R.id.iv_remark);
			holder.gvPictures = (GridView) convertView.findViewById(R.id.gv_pictures);
			
			holder.adapter = new RemarkListPictureAdapter(activity);
			holder.gvPictures.setAdapter(holder.adapter);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// writePosition equals position here.
		SpotRemark bean = getItem(writePosition);
		if (!TextUtils.isEmpty(bean.getPortraitUri())) {
			String portraitUri = bean.getPortraitUri();
			// The thumbnail URI puts "_thumb" before the last dot, e.g. "p/a.jpg" becomes
			// "p/a_thumb.jpg". A URI with no dot makes substring(0, -1) throw.
			int lastIndex = portraitUri.lastIndexOf(".");
			String smallPortraitUri = portraitUri.substring(0, lastIndex) + "_thumb"
					+ portraitUri.substring(lastIndex);
			ImageUtil.loadImage(activity, smallPortraitUri, holder.ciUserIcon);
		} else {
			// A user without a portrait gets the default one, not the recycled row's user's.
			Glide.clear(holder.ciUserIcon);
			holder.ciUserIcon.setImageResource(R.drawable.user_portrait);
		}
		if (!TextUtils.isEmpty(bean.getPics())) {
			// Pictures are a comma-separated string, e.g. "u1,u2" gives two grid cells.
			List<String> pictures = Arrays.asList(bean.getPics().split(","));
			holder.adapter.setUrls(pictures);
			holder.adapter.notifyDataSetChanged();
		} else {
			// An empty list clears the pictures a recycled row showed for its previous remark.
			holder.adapter.setUrls(new ArrayList<String>());
			holder.adapter.notifyDataSetChanged();
		}
		holder.tvUserName.setText(bean.getNickname());
		holder.tvRemarkTime.setText(UtilPublic.long2String(bean.getTime()));
		holder.tvContent.setText(bean.getContent());
		holder.tvContent.setTag(writePosition);
		holder.tvContent.setOnClickListener(activity);
		
		holder.ivRemark.setTag(writePosition);
		holder.ivRemark.setOnClickListener(activity);
		
		String replyNumber = bean.getReplyNumber().toString();
		holder.tvReplyNumber.setText(replyNumber);
		holder.etInput.setTag(writePosition);
		holder.etInput.setText(writeText.get(writePosition));
		
		// Focus is dropped so a recycled input does not stay focused while it shows another row's
		// draft.
		holder.etInput.clearFocus();
		holder.etInput.setOnFocusChangeListener(this);
		holder.etInput.addTextChangedListener(this);

		holder.tvSend.setTag(writePosition);
		holder.tvSend.setOnClickListener(activity);
		
		// For comment ids in the activity's support set, the count shows one more than
		// getSupportsNumber (e.g. 4 shows 5) and the icon drawable goes to level 1. Otherwise it
		// shows the stored count at level 0.
		if (activity.getSupportId().contains(Integer.valueOf(bean.getCommentId()))) {
			String supportNumber = String.valueOf(bean.getSupportsNumber() + 1);
			holder.tvSupportNumber.setText(supportNumber);
			holder.ivSupport.getDrawable().setLevel(1);
		} else {
			String supportNumber = bean.getSupportsNumber().toString();
			holder.tvSupportNumber.setText(supportNumber);
			holder.ivSupport.getDrawable().setLevel(0);
		}
		holder.ivSupport.setTag(writePosition);
		holder.ivSupport.setOnClickListener(activity);
		// Gives writePosition back to the focused row so later typing is saved under it.
		writePosition = editPosition;
		
		return convertView;
	}
	
	private class ViewHolder {
		CircularImage ciUserIcon;
		TextView tvUserName;
		TextView tvRemarkTime;
		TextView tvContent;
		ImageView ivPicture;
		TextView tvReplyNumber;
		RelativeLayout rlSupport;
		TextView tvSupportNumber;
		ImageView ivSupport;
		TextView tvSend;
		EditText etInput;
		ImageView ivRemark;
		GridView gvPictures;
		RemarkListPictureAdapter adapter;
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int end, int count) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int end, int count) {
		// Stores under the focused row, or under the row being bound while getView runs.
		writeText.put(writePosition, sequence.toString());
	}

	@Override
	public void afterTextChanged(Editable sequence) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The tag is the Integer row position set in getView. Losing focus leaves
			// writePosition unchanged.
			writePosition = (Integer) v.getTag();
		}
	}
	
	public void addRemarkList(List<SpotRemark> remarks) {
		this.remarks.addAll(remarks);
	}
	
	public String getEditText(int position) {
		return writeText.get(position);
	}
	
	public void setTextEmpty(int position) {
		// A null entry reads as no draft, and the next bind of that row shows an empty input.
		writeText.put(position, null);
	}
	
	public void addReplyNumber(int position) {
		SpotRemark remark = getItem(position);
		// Changes only the in-memory count; it shows after notifyDataSetChanged.
		remark.setReplyNumber(remark.getReplyNumber() + 1);
	}
}
