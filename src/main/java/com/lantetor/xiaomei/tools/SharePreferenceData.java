/*
 * A lazy singleton around the app's private "nameMark" SharedPreferences, created from the
 * application context on the first getInstance call. One Editor, kept for the life of the object,
 * writes string values. getShareData and getShareMessage differ only in their default for a
 * missing key: an empty string versus null.
 */
package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetor.xiaomei.application.MyApplication;

public class SharePreferenceData {
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SharePreferenceData(){}
	
	private static SharePreferenceData sharePreferenceData;
	
	//得到单例
	public static SharePreferenceData getInstance(){
		if (sharePreferenceData == null){
			Context context = MyApplication.getmApplication(); 
			sharePreferenceData = new SharePreferenceData();
			sharePreferenceData.preferences = context.getSharedPreferences("nameMark", Context.MODE_PRIVATE);
			sharePreferenceData.editor = sharePreferenceData.preferences.edit();
		}
		return sharePreferenceData;
	}
	
	//添加数据
	public void addShareData(String key, String message) {
		editor.putString(key,message);
		// commit writes synchronously and blocks the calling thread until storage is updated.
		editor.commit();
	}
		
	//获取数据
	public String getShareData(String key) {
		return preferences.getString(key, "");
	}

	//获取数据
	public String getShareMessage(String key) {
		// The null default lets callers tell a missing key apart from an empty stored value.
		return preferences.getString(key, null);
	}

	//获取preferences
	public SharedPreferences getSharedPreferences(){
		return preferences;
	}

}
