/*
 * Shows a two-button AlertDialog and reports the pressed button to a DialogResult as 1 for
 * positive or 0 for negative. The three public overloads all lead into the private builder method.
 * Two of them take the context from ActivityController's current activity, and two label the
 * buttons with the string resources no and yes.
 */
package com.lantetor.xiaomei.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lantetor.xiaomei.R;

/**
 * A title, a message and two buttons in a plain AlertDialog. The callback gets 1 for the positive
 * button and 0 for the negative one; dismissing by Back calls nothing.
 */
public class XMDialog {

    /**
     * Callers compare the result against 1 and 0 directly, since these constants are private.
     */
    private static final int CLICK_SURE = 1;
    private static final int CLICK_CANCEL = 0;

    public interface DialogResult {
        void clickResult(int result);
    }

    /**
     * Over the current activity, with the AlertDialog theme given (e.g.
     * AlertDialog.THEME_DEVICE_DEFAULT_DARK, 4; 0 is the default theme).
     */
    public static void showDialog(String title, String message, int theme, DialogResult dialogResult) {
        // The current activity must be non-null, because getString is called on it before the
        // builder is reached.
        Context context = ActivityController.getCurrentActivity();
        showDialog(context, title, message, context.getString(R.string.no),
                context.getString(R.string.yes), theme, dialogResult);
    }

    /**
     * Passes theme 0, so the builder falls back to the context's default dialog theme.
     */
    public static void showDialog(Context context, String title, String message, DialogResult dialogResult) {
        showDialog(context, title, message, context.getString(R.string.no),
                context.getString(R.string.yes), 0, dialogResult);
    }

    public static void showDialog(String title, String message, String negative, String positive,
                                  int theme, DialogResult dialogResult) {
        showDialog(ActivityController.getCurrentActivity(), title, message, negative, positive,
                theme, dialogResult);
    }

    /**
     * dialogResult is called without a null check, so callers must pass one.
     */
    private static void showDialog(Context context, String title, String message, String negative,
                                   String positive, int theme, final DialogResult dialogResult) {
        new AlertDialog.Builder(context, theme).setTitle(title)
                .setMessage(message)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The which argument is ignored; each listener reports its own fixed code.
                        dialogResult.clickResult(CLICK_CANCEL);
                    }
                })
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogResult.clickResult(CLICK_SURE);
                    }
                })
                .show();
    }
}
