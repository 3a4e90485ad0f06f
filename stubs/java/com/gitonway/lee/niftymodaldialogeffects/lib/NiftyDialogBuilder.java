// Stand-in for the NiftyDialogEffects library's dialog builder (not served by any registry): a plain dialog showing the given view; see README.
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A plain Dialog without a title that shows the view given to setContentView and, on show,
 * brings it in with the chosen effect over the chosen duration.
 */
public class NiftyDialogBuilder extends Dialog {

    private Effectstype effect;
    private int duration = 700;
    private View content;

    private NiftyDialogBuilder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** A new builder for each call. */
    public static NiftyDialogBuilder getInstance(Context context) {
        return new NiftyDialogBuilder(context);
    }

    @Override
    public void setContentView(View view) {
        content = view;
        super.setContentView(view);
    }

    public NiftyDialogBuilder withEffect(Effectstype effect) {
        this.effect = effect;
        return this;
    }

    /** Milliseconds the effect takes. */
    public NiftyDialogBuilder withDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public NiftyDialogBuilder isCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (effect == Effectstype.Slideleft && content != null) {
            content.setTranslationX(-getContext().getResources().getDisplayMetrics().widthPixels);
            content.animate().translationX(0).setDuration(duration).start();
        }
    }
}
