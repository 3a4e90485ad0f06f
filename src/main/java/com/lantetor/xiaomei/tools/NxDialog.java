/*
 * Shows a modal confirm dialog with a content text and two buttons. It uses NiftyDialogBuilder
 * with a 700 ms slide-left effect and is not cancelable. Each button reports CLICK_SURE or
 * CLICK_CANCEL to the caller's DialogResult and then dismisses the dialog. The caller learns the
 * choice only through that callback, never through a return value.
 */
package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.view.LetterSpacingTextView;

public class NxDialog {

    public static final int CLICK_SURE = 1;
    /**
     * Package-private, so outside this package only CLICK_SURE can be named when checking the
     * flag.
     */
    static final int CLICK_CANCEL = 2;

    public static void showDialog(Context context, String text, final DialogResult dialogResult, String... strings) {

        View relativeLayout = LayoutInflater.from(context).inflate(
                R.layout.activity_no_title_dialog, null);
        LetterSpacingTextView textView = (LetterSpacingTextView) relativeLayout.findViewById(R.id.dialog_content);
        final Button sure = (Button) relativeLayout.findViewById(R.id.dialog_sure);
        final Button cancel = (Button) relativeLayout.findViewById(R.id.dialog_cancel);
        // strings: [0] 取消按钮文字, [1] 确定按钮文字
        if (strings != null && strings.length >= 2){
            // With fewer than two strings, the layout's own button labels stay.
            cancel.setText(strings[0]);
            sure.setText(strings[1]);
        }
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        textView.setText(text);
        dialogBuilder.setContentView(relativeLayout);
        dialogBuilder.withEffect(Effectstype.Slideleft).withDuration(700).isCancelable(false).show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is reported before the dialog is dismissed.
                dialogResult.clickResult(CLICK_SURE);
                dialogBuilder.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogResult.clickResult(CLICK_CANCEL);
                dialogBuilder.dismiss();
            }
        });

    }

    public interface DialogResult {
        /**
         * flag is CLICK_SURE (1) or CLICK_CANCEL (2).
         */
        void clickResult(int flag);
    }


}
