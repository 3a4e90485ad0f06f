/*
 * Lists the user's saved trips fetched from the server and lets them be opened or deleted.
 * getMyTrip sends the stored userId and parses the reply into TripDataBean. It turns each entry's
 * tripJson into a TravelData that carries its tripId, then builds the list adapter. The manage
 * button toggles per-row selection marks and the delete bar. Delete sends the selected ids as one
 * comma-joined string and, on success, drops those trips. tripData and dataBean's userTrip list
 * stay index-aligned, because row clicks read tripJson by position from dataBean.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.travel.TravelData;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyTripActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView lvMyTrip;
	private List<TravelData> tripData = new ArrayList<>();
	private BaseAdapter tripAdapter;
	/**
	 * True while selection marks and the delete bar are shown; getView reads it for each row.
	 */
	private boolean isShow;
	private RelativeLayout rlDelete;
	private TextView tvManage;
	/**
	 * The parsed server reply, set only by a 200 response. Its userTrip list must keep the same
	 * order as tripData.
	 */
	private TripDataBean dataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trip);
		initView();
		initData();
	}

	private void initData() {
		getMyTrip();
		// The request is asynchronous, and both callback paths hide the loading view again.
		showLoading();
	}

	private void initView() {
		lvMyTrip = (ListView) findViewById(R.id.lv_my_trip);
		ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
		rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
		tvManage = (TextView) findViewById(R.id.tv_manage);
		TextView tvDelete = (TextView) findViewById(R.id.tv_delete);

		registerBtn(ivReturn, tvManage, tvDelete);
		lvMyTrip.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_return:
				finish();
				break;
			case R.id.tv_manage:
				if (isShow) {
					isShow = false;
					rlDelete.setVisibility(View.GONE);
					tvManage.setText(getString(R.string.manage));
				} else {
					isShow = true;
					tvManage.setText(getString(R.string.cancel));
					rlDelete.setVisibility(View.VISIBLE);
				}
				// Rows are redrawn so each one picks up the new toggle visibility. Without a list
				// from the server there are none.
				if (tripAdapter != null) {
					tripAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.tv_delete:
				// Collects the ids of selected trips. With trips 3 and 7 selected, trips becomes
				// "3,7," and tripIds "3,7". With none selected both are empty and a hint is shown.
				String trips = "";
				for (TravelData travelData : tripData) {
					if (travelData.isSelected()) {
						trips += travelData.getTripId() + ",";
					}
				}
				// strip the trailing comma, if any trip was selected
				String tripIds = trips.length() > 0 ? trips.substring(0, trips.length() - 1) : trips;
				if (TextUtils.isEmpty(tripIds)) {
					T.showShort(getString(R.string.no_choice_route));
				} else {
					deleteTrip(tripIds);
				}
				break;
		}
	}

	private void setMyTripAdapter() {
		// The adapter reads the tripData field on each call, so it follows whichever list the
		// field holds at that moment.
		tripAdapter = new BaseAdapter() {
			public int getCount() {
				return tripData.size();
			}

			public TravelData getItem(int position) {
				return tripData.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup viewGroup) {
				final TravelData item = getItem(position);
				ViewHolder viewHolder;
				if (view == null) {
					view = View.inflate(MyTripActivity.this, R.layout.item_my_trip, null);
					viewHolder = new ViewHolder();
					viewHolder.ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
					viewHolder.ivScenic = (ImageView) view.findViewById(R.id.iv_scenic);
					viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
					viewHolder.tvDay = (TextView) view.findViewById(R.id.tv_day);
					viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}

				// Set again on every bind because recycled rows are reused for other items. A tap
				// flips that item's selection and redraws the list.
				viewHolder.ivSelected.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.setSelected(!item.isSelected());
						notifyDataSetChanged();
					}
				});
				// A trip's data is a list of days, each a list of scenery nodes. The code expects
				// at least one day and one node per day, and the first node of day one supplies
				// the image.
				ArrayList<ArrayList<SceneryNode>> nodeList = item.getData();
				ArrayList<SceneryNode> nodes = nodeList.get(0);
				viewHolder.tvDay.setText(nodeList.size() + getString(R.string.in_day));

				ImageUtil.loadImageWithAllSize(MyTripActivity.this, nodes.get(0).getImgUrl(),
						viewHolder.ivScenic);
				// The title joins the first node name of each day with "、", trims the last
				// separator, cuts to 30 characters and adds the day count. Days starting at A and
				// B give "A、B", then "2", then the plan text.
				String location = "";
				for (ArrayList<SceneryNode> sceneryNodes : nodeList) {
					SceneryNode node = sceneryNodes.get(0);
					location += node.getName() + "、";
				}
				if (location.length() > 0) {
					location = location.substring(0, location.length() - 1);
				}
				String shortLocation = location.length() > 30 ? location.substring(0, 30) : location;
				String dayTrip = shortLocation + nodeList.size() + getString(R.string.day_trip_plan);

				viewHolder.tvTitle.setText(dayTrip);
				viewHolder.ivSelected.setSelected(item.isSelected());
				if (isShow) {
					viewHolder.ivSelected.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivSelected.setVisibility(View.GONE);
				}
				return view;
			}

			class ViewHolder {
				ImageView ivScenic;
				TextView tvTitle, tvDay, tvTime;
				ImageView ivSelected;
			}
		};
		lvMyTrip.setAdapter(tripAdapter);
	}

	private void deleteTrip(String tripIds) {
		Map<String, Object> map = new HashMap<>();
		map.put("tripId", tripIds);
		// On success the list changes are posted with runOnUiThread before the adapter is touched.
		WebService.doRequest(1, WebInterface.DELETE_TRIP, map, new CallBack() {
			@Override
			public void success(int responseCode, String responseMsg, String responseResult) {
				toast(getString(R.string.delete_success));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// indexOf is taken before iterator.remove, so the same position is removed
						// from both lists and they stay aligned. With items 1 and 3 of four
						// selected, index 1 goes first, then the old item 3 is removed at its new
						// index 2.
						for (Iterator<TravelData> iterator = tripData.iterator(); iterator.hasNext(); ) {
							TravelData travelData = iterator.next();
							if (travelData.isSelected()) {
								dataBean.getUserTrip().remove(tripData.indexOf(travelData));
								iterator.remove();
								tripAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}

			@Override
			public void error(String tips) {

			}

			@Override
			public void success(String result) {

			}
		});
	}

	private void getMyTrip() {
		Map<String, Object> map = new HashMap<>();
		map.put("userId", SharePreferenceData.getInstance().getShareMessage("userId"));
		WebService.doRequest(0, WebInterface.MY_TRIP, map, new HandlerCallBack() {
			@Override
			public void success(int responseCode, String responseMsg, String responseResult) {
				hideLoading();
				// Only a 200 response builds the list and adapter. On any other code the list
				// stays empty and the adapter unset.
				if (responseCode == 200) {
					// Each trip arrives as a JSON string inside the reply and is parsed
					// separately. The numeric tripId is stored on the TravelData as a string for
					// the delete request.
					dataBean = new Gson().fromJson(responseResult, TripDataBean.class);
					// A new list replaces the old one, and setMyTripAdapter binds a fresh adapter
					// to it.
					tripData = new ArrayList<>();
					for (TripDataBean.TripData bean : dataBean.getUserTrip()) {
						TravelData data = new Gson().fromJson(bean.getTripJson(), TravelData.class);
						data.setTripId(bean.getTripId() + "");
						tripData.add(data);
					}
					setMyTripAdapter();
				}
			}

			@Override
			public void error(String tips) {
				hideLoading();
			}

			@Override
			public void success(String result) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes dataBean's list, which relies on its order matching tripData. The raw
		// tripJson is passed on with a marker naming this screen.
		intent.putExtra("result", dataBean.getUserTrip().get(position).getTripJson());
		intent.putExtra("marker", "MyTripActivity");
		intent.setClass(this, SpecificPlanActivity1.class);
		startActivity(intent);
	}

	/**
	 * Gson model of the reply: the field names userTrip, tripId, tripJson and userId are the JSON
	 * keys they are read from.
	 */
	class TripDataBean {
		List<TripData> userTrip;

		public List<TripData> getUserTrip() {
			return userTrip;
		}

		public void setUserTrip(List<TripData> userTrip) {
			this.userTrip = userTrip;
		}

		class TripData {
			private int tripId;
			private String tripJson;
			private String userId;

			public int getTripId() {
				return tripId;
			}

			public void setTripId(int tripId) {
				this.tripId = tripId;
			}

			public String getUserId() {
				return userId;
			}

			public void setUserId(String userId) {
				this.userId = userId;
			}

			public String getTripJson() {
				return tripJson;
			}

			public void setTripJson(String tripJson) {
				this.tripJson = tripJson;
			}
		}
	}
}
