/*
 * A LinearLayout tab item that inflates an image and a label from image_text_layout. setImage and
 * setText apply the unchecked look: an icon sized to a fifteenth of the window width, and small
 * gray text. setChecked switches to blue text and an icon chosen by a flag value. Only the
 * attribute-set constructor inflates the children; after the plain constructor both child views
 * stay null and every setter does nothing.
 */
package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantetor.xiaomei.R;

/**
 * 自定义view ：图片加文字
 *
 */
public class ImageText extends LinearLayout {

	/**
	 * Computed once when the class loads, so CommonData.WindowWidth must be set before this class
	 * is first used; a 1080-pixel window gives 72-pixel icons.
	 */
	private static final int DEFAULT_IMAGE_WIDTH = CommonData.WindowWidth / 15;
	private static final int DEFAULT_IMAGE_HEIGHT = CommonData.WindowWidth / 15;

	private Context mContext = null;
	private ImageView mImageView = null;
	private TextView mTextView = null;
	/**
	 * Text color applied by setChecked.
	 */
	private int CHECKED_COLOR = Color.rgb(75, 175, 255);

	public ImageText(Context context) {
		super(context);
		mContext = context;
	}

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.image_text_layout, this, true);

		mImageView = (ImageView) view.findViewById(R.id.image_image_text);
		mTextView = (TextView) view.findViewById(R.id.text_image_text);
	}

	/**
	 * 给控件设置图片
	 * @param imageResourceId 资源id
	 */
	public void setImage(int imageResourceId){

		if (mImageView != null) {
			mImageView.setImageResource(imageResourceId);
			// Each image change also resets the size to the default square.
			setImageSize(DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT);
		}
	}

	/**
	 * 给控件设置文字
	 * @param text 文字
	 */
	public void setText(String text) {
		if (mTextView != null) {
			mTextView.setText(text);
			// Each call also resets the size to 10 sp and the color to gray, undoing any checked
			// color.
			mTextView.setTextSize(10);
			mTextView.setTextColor(Color.GRAY);
		}
	}

	/**
	 * 设置图片控件的大小
	 * @param width 宽
	 * @param height 高
	 */
	private void setImageSize(int width, int height) {
		if (mImageView != null) {
			ViewGroup.LayoutParams params = mImageView.getLayoutParams();
			params.width = width;
			params.height = height;
			mImageView.setLayoutParams(params);
		}
	}

	/**
	 * 设置控件的选中状态
	 * @param figure 1：首页 2：目的地 4：定制 8：我的
	 */
	public void setChecked(int figure) {
		if (mTextView != null) {
			mTextView.setTextColor(CHECKED_COLOR);
		}
		// Flags other than 1, 2, 4 and 8 leave checkedId at -1, and that value is still passed to
		// setImageResource.
		int checkedId = -1;
		switch (figure) {
			case 2:
				checkedId = R.mipmap.ic_home_destination1;
				break;
			case 1:
				checkedId = R.mipmap.ic_home_page1;
				break;
			case 4:
				checkedId = R.mipmap.ic_travel_customize1;
				break;
			case 8:
				checkedId = R.mipmap.ic_user1;
				break;
		}
		if (mImageView != null) {
			mImageView.setImageResource(checkedId);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every touch to this view itself, so the child image and text never
		// receive touches.
		return true;
	}
}
