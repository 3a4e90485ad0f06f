/*
 * Shows one scenic spot's name, introduction and image, read from a SceneryNode that the caller
 * serialized to JSON with Gson and passed in the "scenicData" extra. When the extra is empty or
 * absent the views keep their layout defaults; the return button closes the screen.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.ImageUtil;

public class PlanSpotsDetailActivity extends BaseActivity
{
	private TextView cbScenicIntroduce;
	private TextView scenicName;
	private ImageView ivScenicImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_spot);
		initView();
		initData();
	}

	private void initView()
	{
		ImageView ivReturn= findViewById(R.id.iv_return);
		cbScenicIntroduce = findViewById(R.id.cbAlignTextView);
        ivScenicImage = findViewById(R.id.iv_scenic_image);
        scenicName = findViewById(R.id.scenic_name);
		registerBtn(ivReturn);
	}

	private void initData()
	{
		String jsonData = getIntent().getStringExtra("scenicData");
		// Nothing is parsed when the extra is empty, so no node fields are read.
		if( !TextUtils.isEmpty(jsonData) )
		{
			SceneryNode node = new Gson().fromJson(jsonData, SceneryNode.class);
			cbScenicIntroduce.setText(node.getIntroduction());
			scenicName.setText(node.getName());
			// The image load is skipped for an empty URL, leaving the layout's image in place.
			if( !TextUtils.isEmpty(node.getImgUrl()) )
			{
				ImageUtil.loadImageWithAllSize(this,node.getImgUrl(),ivScenicImage);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.iv_return:
				finish();
				break;
			default:
				break;
		}
	}
	
}
