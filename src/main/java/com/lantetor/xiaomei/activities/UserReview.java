/*
 * Sets the activity_modify_info layout when created; nothing else happens, as this class registers
 * no listener and onclick has an empty body.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.view.View;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;

/***
 * 用户评论
 * 
 * 
 */
public class UserReview extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
	}

	public void onclick(View v) {
	}
}
