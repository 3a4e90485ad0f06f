/*
 * Static helpers that fetch lists from the web service and cache them in CommonData. getScenicList
 * splits the scenic areas into parallel name, theme and id arrays on CommonData.allScenics.
 * getCityList flattens the provinces of the area list into one city array on CommonData.allCities,
 * then sends the caller's Message. Errors are ignored, so on failure the cached data keeps its
 * previous value, and for the city list the Message is never sent.
 */
package com.lantetor.xiaomei.tools;

import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantetor.xiaomei.bean.AllCitiesOrScenic;
import com.lantetor.xiaomei.bean.AreaProvincesBean;
import com.lantetor.xiaomei.bean.travel.ScenicData;
import com.lantetor.xiaomei.bean.travel.ScenicListBean;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LantetorDealMuch {

	/**
	 * 获取所有景区列表，分离主题
	 */
	public static void getScenicList(){
		Map<String, Object> params = new HashMap<>();
		// A limit of 10000 asks for the areas in a single request.
		params.put("limit", 10000);
		WebService.doRequest(0, WebInterface.TRAVEL_SCENIC, params, new CallBack() {
			@Override
			public void error(String result) {

			}
			@Override
			public void success(String result) {

			}
			@Override
			public void success(int code, String message, String data) {
				// Results are parsed only when code equals 200.
				if (code == ConstantUtil.REQUEST_OK) {
					ScenicListBean scenic = new Gson().fromJson(data,ScenicListBean.class);
					if (scenic != null && scenic.getScenicList() != null){
						//获取所有景区列表，分离主题
						List<ScenicData> sceniclist = scenic.getScenicList();
						// The three arrays are parallel: index i of each describes the same scenic
						// area.
						String[] scenicsName = new String[sceniclist.size()];
						String[] theme = new String[sceniclist.size()];
						int[] scenicsId = new int[sceniclist.size()];
						for (int i = 0; i < scenicsName.length; i++) {
							scenicsName[i] = sceniclist.get(i).getScenicName();
							if (!TextUtils.isEmpty(sceniclist.get(i).getTheme())){
								// Commas in a theme become spaces, so "a,b" becomes "a b".
								theme[i] = sceniclist.get(i).getTheme().replace(",", " ");
							}else {
								// An empty theme leaves theme[i] null and is only logged.
								T.log("空主题" + i);
							}
							scenicsId[i] = sceniclist.get(i).getScenicId();
						}
						// An existing holder is reused, and only its three arrays are replaced.
						if (CommonData.allScenics == null){
							CommonData.allScenics = new AllCitiesOrScenic();
						}
						CommonData.allScenics.setScenicName(scenicsName);
						CommonData.allScenics.setTheme(theme);
						CommonData.allScenics.setScenicsId(scenicsId);
					}
				}
			}
		});
	}

	/**
	 * 获取所有城市 (AREA_LIST), the areas a trip can go to; done is sent once they are set.
	 */
	public static void getCityList(final Message done){
		WebService.doRequest(0, WebInterface.AREA_LIST, null, new CallBack() {
			@Override
			public void error(String result) {

			}
			@Override
			public void success(int code, String message, String data) {

			}
			@Override
			public void success(String result) {
				// This callback parses the whole response, including its code, rather than using
				// the split code/data variant.
				AreaProvincesBean bean = new Gson().fromJson(result, AreaProvincesBean.class);
				if (bean.code == ConstantUtil.REQUEST_OK) {
					List<String> cities = new ArrayList<>();
					for (AreaProvincesBean.ProvinceItem item : bean.data) {
						// Cities from every province are joined in province order, with duplicates
						// kept.
						cities.addAll(item.cities);
					}
					AllCitiesOrScenic allCities = new AllCitiesOrScenic();
					allCities.setCities(cities.toArray(new String[0]));
					// The new holder is stored before done is sent, so whoever handles done sees
					// the new list.
					CommonData.allCities = allCities;
					done.sendToTarget();
				}
			}
		});
	}

}
