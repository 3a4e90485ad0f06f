/*
 * AlertDialog with the myNewsDialogStyle theme and a transparent window background. Its height is
 * a fixed value given in dp and its width wraps the content. The window attributes are set in the
 * constructor, so they apply from the start. On Lollipop and later, create() runs right away.
 * isCancelableOnTouchOutside and isCancelable return this so calls can be chained. The other
 * overrides only call through to super.
 */
package com.lantetor.xiaomei.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.unit.DensityUtil;

public class NxDialog extends AlertDialog implements DialogInterface {
    public NxDialog(Context context,int height) {
        super(context, R.style.myNewsDialogStyle);
        // Converts the dp argument to pixels, e.g. a height of 300 becomes dip2px(context, 300).
        int h = DensityUtil.dip2px(context,height);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//这里的dialog背景设置为透明色
        params.height = h; //设置高度
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT; //设置宽度
        this.getWindow().setAttributes(params);
        // create() runs onCreate now; below Lollipop the dialog is created only on the first
        // show().
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP ) {
            this.create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public NxDialog isCancelableOnTouchOutside(boolean isCancelableOnTouchOutside){
        super.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        return this;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    public NxDialog isCancelable(boolean isCancelable){
        this.setCancelable(isCancelable);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
