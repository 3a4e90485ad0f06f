/*
 * Sets a ListView's height to the sum of its rows' measured heights plus dividers, so the list can
 * sit fully expanded inside a ScrollView.
 */
package com.lantetor.xiaomei.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * @see 支持Scrollview下嵌套ListView
 */
public class Utility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A null row stops the method and leaves the layout height unchanged.
			if (listItem == null) {
				return;
			}
			T.log(listItem.toString());
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three rows of 40 px with a 2 px divider give 40*3 + 2*2 = 124.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

}
