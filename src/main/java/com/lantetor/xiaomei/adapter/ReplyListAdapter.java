/*
 * Lists the replies to one remark with name, content, portrait and formatted time, recycling rows
 * through a holder. addReply puts a new reply at the top, and addReplyList appends further replies
 * at the end. Neither method notifies, so the caller calls notifyDataSetChanged afterwards.
 */
package com.lantetor.xiaomei.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.RemarkDetailActivity;
import com.lantetor.xiaomei.bean.Reply;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.view.CircularImage;

import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
	private RemarkDetailActivity activity;
	private List<Reply> replies;
	
	public void addReply(Reply newReply) {
		// Index 0 puts a newly posted reply first and shifts every other position down by one.
		replies.add(0, newReply);
	}
	
	public ReplyListAdapter(RemarkDetailActivity activity, List<Reply> replies) {
		this.activity = activity;
		this.replies = replies;
	}
	
	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Reply getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after addReply the same reply has a different id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.reply_list_item, null);
			holder = new ViewHolder();
			
			holder.ciPortrait = (CircularImage) convertView.findViewById(R.id.ci_user_portrait);
			holder.tvReplyTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Reply bean = getItem(position);
		holder.tvUserName.setText(bean.getNickname());
		holder.tvContent.setText(bean.getReplyContent());
		// No portrait load is started once the activity is finishing.
		if (!activity.isFinishing()) {
			ImageUtil.loadImage(activity, bean.getPortraitUri(), holder.ciPortrait);
		}
		
		String time = UtilPublic.long2String(bean.getReplyTime());
		holder.tvReplyTime.setText(time);
		
		return convertView;
	}
	
	private class ViewHolder {
		CircularImage ciPortrait;
		TextView tvReplyTime;
		TextView tvUserName;
		TextView tvContent;
	}
	
	public void addReplyList(List<Reply> replies) {
		// Appends after the existing replies, keeping their positions unchanged.
		this.replies.addAll(replies);
	}
}
