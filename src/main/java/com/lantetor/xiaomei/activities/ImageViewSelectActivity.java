/*
 * Loads the picture at the "path" extra into the full-screen view and, unless the "show" extra is
 * "mark", reveals the select button so the picture can be handed back to the caller. onCreate
 * stores the path in a field, and onClick later places it in the result intent. Both buttons route
 * their clicks through registerBtn to onClick.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.ImageUtil;

/**
 * Shows one picture full screen. With extra "show" = "mark" it is a preview only; otherwise it
 * offers to choose the picture, returning its "path" with result code 1
 * (ImageChooseActivity.CHOOSE_CODE).
 */
public class ImageViewSelectActivity extends BaseActivity {
    /**
     * Read once in onCreate; if the extra is absent this is null and is passed back unchanged.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_select);
        path = getIntent().getStringExtra("path");
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        TextView tvSelect = (TextView) findViewById(R.id.tv_select);
        ImageUtil.loadImage(this, path, (ImageView) findViewById(R.id.iv_show));
        // Calling equals on the literal means a missing "show" extra counts as not "mark", so the
        // select button is made visible.
        if (!"mark".equals(getIntent().getStringExtra("show"))) {
            tvSelect.setVisibility(View.VISIBLE);
        }
        registerBtn(ivReturn, tvSelect);
    }

    @Override
    public void onClick(View v) {
        // Calling super first lets BaseActivity close the screen on the title-bar back button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_select:
                Intent intent = new Intent();
                intent.putExtra("path", path);
                // The result code is CHOOSE_CODE rather than RESULT_OK, so the caller must test
                // for that code to read "path".
                setResult(ImageChooseActivity.CHOOSE_CODE, intent);
                finish();
                break;
        }
    }
}
