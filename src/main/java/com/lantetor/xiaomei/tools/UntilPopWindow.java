/*
 * Builds PopupWindows with a transparent background and focus enabled. One factory sizes the
 * window to half of CommonData.WindowHeight. The other two dim the given Activity to 0.5 through
 * UtilPublic.backgroundAlpha when called and restore 1 from a dismiss listener, so dimming and
 * undimming stay paired.
 */
package com.lantetor.xiaomei.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lantetor.xiaomei.R;

public class UntilPopWindow {

    /**
     * Does not show the window or change the activity's alpha; the caller positions and shows it.
     */
    public static PopupWindow getPopWindow(View view) {
        PopupWindow menuWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT,
                CommonData.WindowHeight / 2);
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuWindow.setAnimationStyle(R.style.popStyle);
        menuWindow.setOutsideTouchable(true);
        return menuWindow;
    }

    /**
     * Inflates activity_setting_simple and shows it at the top of the screen, using the passed
     * view only as the anchor for showAtLocation.
     */
    public static View getBasePopWindow(View view, final Activity mActivity) {

        UtilPublic.getInstance().backgroundAlpha(mActivity,
                (float) 0.5);
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_setting_simple, null);
        PopupWindow pop = new PopupWindow(layout,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pop.showAtLocation(view, Gravity.TOP, 0, 0);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                UtilPublic.getInstance().backgroundAlpha(mActivity,
                        1);
            }
        });
        // The returned layout carries its PopupWindow as its tag, which is the only handle a
        // caller gets to dismiss it.
        layout.setTag(pop);
        return layout;
    }

    /**
     * Dims the activity here but leaves showing the window to the caller; the dim is lifted only
     * when the returned window is dismissed.
     */
    public static PopupWindow getPopWindow(View view, final Activity mActivity) {
        UtilPublic.getInstance().backgroundAlpha(mActivity,
                (float) 0.5);
        PopupWindow menuWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuWindow.setAnimationStyle(R.style.popStyle);
        menuWindow.setOutsideTouchable(true);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UtilPublic.getInstance().backgroundAlpha(mActivity,
                        1);
            }
        });
        return menuWindow;
    }
}
