/*
 * Builds a title-less dialog in code: a vertical, centred layout holding a spinner and a text
 * view, whose text setLoadingText replaces.
 */
package com.lantetor.xiaomei.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框: a spinner above a line of text.
 */
public class ShapeLoadingDialog extends Dialog {

    private final TextView tvLoading;

    public ShapeLoadingDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView adds content, or the
        // window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp is turned into pixels by the screen density: at density 2.0 that is 48 px on every
        // side, with the cast truncating fractions.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // The text starts empty until setLoadingText is called.
        tvLoading = new TextView(context);
        layout.addView(tvLoading);
        setContentView(layout);
    }

    public void setLoadingText(String text) {
        tvLoading.setText(text);
    }
}
