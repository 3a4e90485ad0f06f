/*
 * Lists paged comments for a scenic area or a single spot, chosen by the "isScenic" extra, and
 * lets the user like comments, reply inline, open a comment's detail or add a new one. Pages load
 * from the server when the list is scrolled idle to its footer; network callbacks post messages to
 * remarkHandler, which updates the adapter and footer. Likes are gathered in supportIdList and
 * sent in one request when the screen is destroyed. Other screens reach the live instance through
 * getInstance to change likes and reply counts.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.RemarkListAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PageDeal;
import com.lantetor.xiaomei.bean.SpotRemark;
import com.lantetor.xiaomei.bean.SpotRemarkList;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @describe:点评发起界面
 */

public class RemarkActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener
{
	static final int REMARK_ADD = 1;
	private RemarkListAdapter adapter;
	/**
	 * Paging window whose from and to values are sent with each request; replaced by a fresh
	 * window when a new comment has been added.
	 */
	private PageDeal page=new PageDeal(0, 10, 10);
	/**
	 * Footer state, one of BEFORE_LOADING, LOADING, NO_MORE and NO_ONE. Only BEFORE_LOADING allows
	 * another page request.
	 */
	private byte state;
	private View footerView;
	private String spotId,scenicId;
	private boolean isScenic;
	/**
	 * Comment ids the user liked on this screen or through getInstance from other screens; sent to
	 * the server in onDestroy.
	 */
	private Set<Integer> supportIdList=new HashSet<>();

	/**
	 * Message codes for remarkHandler; the handler is created on the thread that builds the
	 * activity, so adapter and footer updates run there.
	 */
	private final byte REFRESH_LIST = 0;
	private final byte SET_FOOTER = 1;
	private final byte ADD_REPLY=2;
	private final byte TOAST_MSG=3;
	private final byte SUPPORT_ADD=4;
	private final byte SUPPORT_MINUS=5;

	private final byte BEFORE_LOADING = 0;
	private final byte LOADING = 1;
	private final byte NO_MORE = 2;
	private final byte NO_ONE = 3;

   	@SuppressLint("HandlerLeak")
	Handler remarkHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_LIST:
					List<SpotRemark> value = (List<SpotRemark>) msg.obj;
					adapter.addRemarkList(value);
					adapter.notifyDataSetChanged();
					break;
				case SET_FOOTER:
					setFooterViewState();
					break;
				case ADD_REPLY:
					int listPo = (int)msg.obj;
					adapter.setTextEmpty(listPo);
					adapter.addReplyNumber(listPo);
					adapter.notifyDataSetChanged();
					break;
				case TOAST_MSG:
					T.showShort(msg.obj.toString());
					break;
				case SUPPORT_ADD:
					// The support icon's tag holds its list position, which leads to the comment
					// whose id is recorded as liked.
					ImageView ivSupport1 = (ImageView) msg.obj;
					Integer po1 = (Integer) ivSupport1.getTag();
					SpotRemark spot1 = adapter.getItem(po1);
					supportIdList.add(Integer.valueOf(spot1.getCommentId()));
					adapter.notifyDataSetChanged();
					break;
				case SUPPORT_MINUS:
					ImageView ivSupport2 = (ImageView) msg.obj;
					Integer po2 = (Integer) ivSupport2.getTag();
					SpotRemark spot2 = adapter.getItem(po2);
					supportIdList.remove(Integer.valueOf(spot2.getCommentId()));
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null while no
	 * comment list is open.
	 */
	private static RemarkActivity activity; 
	
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		initView();
		initData();
		activity=this;
	}
 	
	@Override
	protected void onResume() {
		// Refreshes rows on return from other screens, which may have changed likes or reply
		// counts through getInstance.
		if(adapter!=null)
		{
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void initView() {
		ImageView ivReturn = findViewById(R.id.iv_return);
		ListView lvRemark = findViewById(R.id.lv_remark);
		if(lvRemark!=null)
		{
			footerView =  LayoutInflater.from(this).inflate(R.layout.home_list_more, null);
			lvRemark.addFooterView(footerView);
			lvRemark.setOnScrollListener(this);
			adapter=new RemarkListAdapter(this,new ArrayList<SpotRemark>());
			lvRemark.setAdapter(adapter);
		}
		registerBtn((ImageView) findViewById(R.id.iv_remark_add),ivReturn);
	}

	private void initData() {
		spotId = getIntent().getStringExtra("pointId");
		isScenic=getIntent().getBooleanExtra("isScenic",false);
		scenicId=getIntent().getStringExtra("scenicId");
		showLoading();
		getRemarkFromServer();
	}
	
	private void getRemarkFromServer() {
		Map<String, Object> paramsForRemark = new HashMap<>();
		paramsForRemark.put("by","timeDesc");
		paramsForRemark.put("from",page.getFrom());//起始条数(不能为负数)
		paramsForRemark.put("to",page.getTo());//结束条数
		WebInterface wi;
		String id;
		// A scenic list is fetched by scenicId and a spot list by spotId, each against its own
		// endpoint.
		if(isScenic)
		{
			id = scenicId;
			wi=WebInterface.SCENIC_REMARKS;
		}else
		{
			id = spotId;
			wi=WebInterface.SPOT_REMARKS;
		}
		WebService.doRequest(0, wi, paramsForRemark, new CallBack() {
			@Override
			public void success(int responseCode, String message,String data) {
				if (responseCode == 200) {
					List<SpotRemark> value =
							new Gson().fromJson(data, SpotRemarkList.class).getComments();
					// state is set before SET_FOOTER is posted so the handler draws the new footer
					// text; on a full page the window advances and scrolling may load again.
					if(page.checkNoMore(value.size()))
					{
						/*此次记录小于分页的大小, 认为后面没有内容*/
						state = NO_MORE;
						remarkHandler.sendEmptyMessage(SET_FOOTER);
					}else
					{
						page.addOne();
						state=BEFORE_LOADING;
						remarkHandler.sendEmptyMessage(SET_FOOTER);
					}
					Message msg = Message.obtain();
					msg.what = REFRESH_LIST;
					msg.obj = value;
					remarkHandler.sendMessage(msg);
				}
				else if(responseCode==204)
				{
					// A 204 on the first page means there are no comments at all, and later it
					// means the previous page was the last; neither case leaves BEFORE_LOADING, so
					// scrolling stops requesting.
					if(page.getFrom()==0)
					{
						/*没有内容*/
						state = NO_ONE;
						remarkHandler.sendEmptyMessage(SET_FOOTER);
					}else
					{
						/*最后一条, 后面没有内容*/
						state = NO_MORE;
						remarkHandler.sendEmptyMessage(SET_FOOTER);
					}
				}
			}
			@Override
			public void success(String msg) {
				hideLoading();
			}
			@Override
			public void error(String value) {
				hideLoading();
			}
		},id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.iv_return:
				finish();
				break;
			case R.id.iv_remark_add:
				// Adding a comment requires a stored userId; without one the login screen opens
				// instead.
				String userId = SharePreferenceData.getInstance().getShareMessage("userId");
				if(TextUtils.isEmpty(userId))
				{
					T.showShort(getString(R.string.please_login));
					startActivity(this,this,UserLoginActivity.class);
				}else
				{
					Intent intent = new Intent();
					intent.setClass(this, RemarkAddActivity.class);
					if(isScenic)
					{
						intent.putExtra("scenicId",scenicId);
					}else
					{
						intent.putExtra("spotId",spotId);
					}
					startActivityForResult(intent, RemarkActivity.REMARK_ADD);
				}
				break;
			case R.id.iv_support:
				final ImageView ivSupport = (ImageView) v;
				// The drawable level records the liked state: 0 unliked, 1 liked. The icon flips
				// at once and the id set is updated through the handler; any other level does
				// nothing.
				int level =  ivSupport.getDrawable().getLevel();
				Message msg = Message.obtain();
				switch(level)
				{
					case 0:
						ivSupport.getDrawable().setLevel(1);
						msg.what = SUPPORT_ADD;
						msg.obj = ivSupport;
						remarkHandler.sendMessage(msg);
						break;
					case 1:
						ivSupport.getDrawable().setLevel(0);
						msg.what = SUPPORT_MINUS;
						msg.obj = ivSupport;
						remarkHandler.sendMessage(msg);
						break;
				}
				break;
			case R.id.iv_remark:
			case R.id.tv_remark_content:
				int position = (Integer) v.getTag();
				SpotRemark remark = adapter.getItem(position);

				String remarkJson = new Gson().toJson(remark);
				Integer id = Integer.valueOf(remark.getCommentId());
				// The detail screen receives "click" when this comment is liked in the current
				// set, otherwise an empty string.
				if(supportIdList.contains(id))
				{
					openRemarkDetail(remarkJson,"click",position);
				}else{
					openRemarkDetail(remarkJson,"",position);
				}
				break;
			case R.id.tv_send:
				hideSoftInput(v);
				int listPo = (int) v.getTag();
				SpotRemark spotRemark = adapter.getItem(listPo);
				String remarkId = spotRemark.getCommentId();
				String contentStr = adapter.getEditText(listPo);
				// Only non-empty input is sent, trimmed; empty input shows a toast and clears the
				// row's field.
				if(!TextUtils.isEmpty(contentStr))
				{
					addReply(contentStr.trim(),listPo,remarkId);
				}else{
					T.showShort(getString(R.string.no_content));
					adapter.setTextEmpty(listPo);
				}
				break;
		}
	}
	
	private void setFooterViewState(){

		ProgressBar pbProgress = footerView.findViewById(R.id.pb_progress);
		TextView tvDesc = footerView.findViewById(R.id.tv_desc);
		switch (state) {
			case BEFORE_LOADING:
				pbProgress.setVisibility(View.GONE);
				tvDesc.setText(R.string.load_more);
				break;
			case LOADING:
				pbProgress.setVisibility(View.VISIBLE);
				tvDesc.setText(getString(R.string.loading));
				break;
			case NO_MORE:
				pbProgress.setVisibility(View.GONE);
				tvDesc.setText(R.string.no_more);
				break;
			case NO_ONE:
				pbProgress.setVisibility(View.GONE);
				tvDesc.setText(R.string.no_comment);
				break;
		}
	}
	
	/**
	 * Posts a reply to comment remarkId; on code 200 the handler clears that row's input and
	 * raises its reply count, and the string callback shows the success toast.
	 */
	private void addReply(final String content,final Integer po,String remarkId){
		Map<String,Object> map=new HashMap<>();
	    String userId=SharePreferenceData.getInstance().getShareMessage("userId");
	    // Only a null userId sends the user to log in here, unlike onClick, which also treats an
	    // empty one as logged out.
	    if(userId==null)
	    {
	    	T.showShort(getString(R.string.please_login));
	    	startActivity(this,this,UserLoginActivity.class);
	    	return;
	    }
		showLoading();
		map.put("userId",userId);
		map.put("content",content);
		WebService.doRequest(1,WebInterface.REMARK_REPLIES, map, new CallBack()
		{
			
			@Override
			public void error(String msg) {
				hideLoading();
				
			}
			@Override
			public void success(int code, String msg, String body) {
				if(code==200)
				{
					Message m = Message.obtain();
					m.obj = po;
					m.what = ADD_REPLY;
					remarkHandler.sendMessage(m);
				}
			}
			
			@Override
			public void success(String msg) {
				hideLoading();
				Message message = Message.obtain();
				message.obj = getString(R.string.reply_success);
				message.what = TOAST_MSG;
				remarkHandler.sendMessage(message);
			}
		},remarkId);
	}
	
	/**
	 * Joins the liked ids into one comma list, e.g. {4, 9} builds "4,9," and the last comma is cut
	 * to give "4,9"; order follows set iteration. The response is not used.
	 */
	private void sendSupport()
	{
		// An empty set sends nothing, which also keeps the substring call from running on an empty
		// string.
		if(supportIdList.isEmpty())
		{
			return;
		}
		Map<String,Object> map=new HashMap<>();
		String remarkId = "";
		Iterator<Integer> iterator = supportIdList.iterator();
		while(iterator.hasNext())
		{
			remarkId += iterator.next()+",";
		}
		remarkId = remarkId.substring(0,remarkId.length()-1);
		map.put("supportIds",remarkId);
		WebService.doRequest(1,WebInterface.ADD_SUPPORT, map, new CallBack()
		{
			
			@Override
			public void error(String msg) {
				

			}
			@Override
			public void success(int code, String msg, String body) {

			}
			
			@Override
			public void success(String msg) {

			}
		},"remark");
	}
	
	private void openRemarkDetail(String remarkJson,String isSupport,int position)
	{
		Intent intent = new Intent();
		intent.putExtra("spotRemark", remarkJson);
		intent.putExtra("isSupport", isSupport);
		intent.putExtra("position", position);
		intent.setClass(this, RemarkDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the list's last item, so it being visible while idle means the end was
		// reached; only BEFORE_LOADING starts a request, so repeated scrolls during LOADING send
		// no duplicates.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
			if (BEFORE_LOADING == state) {
				state = LOADING;
				setFooterViewState();
				getRemarkFromServer();
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; 1 resets paging and empties the list so comments reload
		// from the first page.
		if(resultCode==1)
		{
			page=new PageDeal(0, 10, 10);	
			adapter.setRemarks(new ArrayList<SpotRemark>());
			getRemarkFromServer();
		}
	}
	
	@Override
	public void onDestroy() {
		// Likes are sent before the static reference is cleared and the activity is torn down.
		sendSupport();
		activity = null;
		super.onDestroy();
	}

	public void addSupportId(Integer id)
	{
		supportIdList.add(id);
	}
	
	public void minusSupportId(Integer id)
	{
		supportIdList.remove(id);
	}
	
	public Set<Integer> getSupportId()
	{
		return supportIdList;
	}
	
	public static RemarkActivity getInstance()
	{
		return activity;
	}

	public void addReplyNumber(int position)
	{
		adapter.addReplyNumber(position);
	}
}
