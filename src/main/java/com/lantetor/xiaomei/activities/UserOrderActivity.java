/*
 * Shows the logged-in user's orders. The userId saved at login is sent in a USER_ORDER request. A
 * 200 reply is parsed into OrderMessageBean, and its order list is bound to the ListView on the
 * main thread. Any other reply leaves the list empty.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.OrderMessageBean;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.SimpleCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */

public class UserOrderActivity extends BaseActivity {
    ListView lvOrder;
    BaseAdapter lvOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);
        initView();
        initData();
    }

    private void initData() {
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        // Only success(int, String, String) is overridden. Error and other replies show nothing.
        WebService.doRequest(0, WebInterface.USER_ORDER, map, new SimpleCallBack() {
            @Override
            public void success(int mark, String msg, String data) {
                if (mark == 200) {
                    T.log(data);
                    OrderMessageBean orderMessageBean = new Gson().fromJson(data, OrderMessageBean.class);
                    final List<OrderMessageBean.OrderMessage> listOrderMessage = orderMessageBean.getOrders();
                    // The adapter is set inside runOnUiThread so the ListView is only touched on
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLvOrderAdapter(listOrderMessage);
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        setTitle(getString(R.string.my_order));
        lvOrder = (ListView) findViewById(R.id.lv_order);
    }

    /**
     * Each call creates a new adapter over the given list. It does not copy the list, so later
     * changes to it show up after the next redraw.
     */
    private void setLvOrderAdapter(final List<OrderMessageBean.OrderMessage> listOrderMessage) {
        lvOrderAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return listOrderMessage.size();
            }

            @Override
            public OrderMessageBean.OrderMessage getItem(int position) {
                return listOrderMessage.get(position);
            }

            @Override
            public long getItemId(int position) {
                // There is no separate order id, so the position itself is used as the item id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                OrderMessageBean.OrderMessage orderMessage = getItem(position);
                // A fresh row is inflated for every position and convertView is not reused. Each
                // row costs one inflate and four lookups.
                View view = View.inflate(UserOrderActivity.this, R.layout.item_user_order, null);
                TextView tvTitle = ((TextView) view.findViewById(R.id.tv_title));
                TextView tvOrderTime = ((TextView) view.findViewById(R.id.tv_order_time));
                TextView tvOrderMoney = ((TextView) view.findViewById(R.id.tv_order_money));
                TextView tvOverTime = ((TextView) view.findViewById(R.id.tv_over_time));
                tvTitle.setText(orderMessage.getTitle());
                tvOrderTime.setText(orderMessage.getCreateTime());
                // The amount is shown as returned, prefixed with "￥". For example, 25.5 is
                // displayed as "￥25.5".
                tvOrderMoney.setText("￥" + orderMessage.getMoneyAmount());
                tvOverTime.setText(orderMessage.getDeadline());
                return view;
            }
        };
        lvOrder.setAdapter(lvOrderAdapter);
    }
}
