package com.lantetor.xiaomei.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.tools.ActivityController;
import com.lantetor.xiaomei.view.ShapeLoadingDialog;

import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: a loading dialog, toasts that may be called from any thread, clicks
 * of registered views routed to onClick, and the screen-start helpers.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    private ShapeLoadingDialog xmLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityController.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityController.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    /**
     * A layout with the title bar's back button gets it registered.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View back = findViewById(R.id.iv_project_return);
        if (back != null) {
            registerBtn(back);
        }
    }

    /**
     * Shows the title in the title bar of the layout, where it has one.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tvTitle = (TextView) findViewById(R.id.tv_project_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 绑定控件的点击事件
     */
    protected void registerBtn(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * The title bar's back button closes the screen; subclasses call this first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_project_return) {
            finish();
        }
    }

    public void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    public void showLoading(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (xmLoading == null) {
                    xmLoading = new ShapeLoadingDialog(BaseActivity.this);
                    xmLoading.setCanceledOnTouchOutside(false);
                }
                xmLoading.setLoadingText(tip);
                xmLoading.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (xmLoading != null && xmLoading.isShowing()) {
                    xmLoading.dismiss();
                }
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Transparent status bar with the content drawn below it.
     */
    protected void setStatusBarNull() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * @param colorId colour resource of the status bar
     */
    protected void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    /**
     * Empties the given lists; null ones are skipped.
     */
    protected void cleanListCache(List... lists) {
        for (List list : lists) {
            if (list != null) {
                list.clear();
            }
        }
    }

    /**
     * Empties the given maps; null ones are skipped.
     */
    protected void cleanMapCache(Map[] maps) {
        for (Map map : maps) {
            if (map != null) {
                map.clear();
            }
        }
    }

    /**
     * 跳转Activity
     */
    protected void startActivity(Activity currentActivity, Class targetActivity) {
        startActivity(currentActivity, currentActivity, targetActivity);
    }

    /**
     * 跳转Activity: the intent is built from currentActivity and started from context.
     */
    protected void startActivity(Activity currentActivity, Context context, Class targetActivity) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, targetActivity);
        context.startActivity(intent);
    }

    /**
     * 跳转Activity
     * @param params 依次为键、值的Intent参数
     */
    protected void startActivity(Class targetActivity, String... params) {
        Intent intent = new Intent();
        for (int i = 0; params != null && i + 1 < params.length; i += 2) {
            intent.putExtra(params[i], params[i + 1]);
        }
        intent.setClass(this, targetActivity);
        startActivity(intent);
    }
}
