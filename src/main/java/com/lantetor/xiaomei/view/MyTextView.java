/*
 * Measures normally, then replaces the height with the layout's line count times the paint's
 * descent minus ascent, plus the compound top and bottom padding plus 10 px. The width is left as
 * measured. This only happens once a Layout exists.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getLayout()!=null){
            // Example: 3 lines with ascent -20 and descent 5 give 75, and paddings of 8 and 8 give
            // 75 + 16 + 10 = 101 px.
            int height = (int)Math.ceil(getMaxLineHeight(this.getText().toString()))+getCompoundPaddingTop()+getCompoundPaddingBottom()+10;
            int width = getMeasuredWidth();
            setMeasuredDimension(width,height);
        }
    }
    //获取文字换行后的总高度
    private float getMaxLineHeight(String str) {
        float maxLineHeight = 0;
        // 换行的行数: the lines of the layout just measured, at the view's own width, with its
        // line breaks and word wrapping
        int lineNumber = getLayout().getLineCount();
        // Extra line spacing settings are not counted, only the raw font height per line.
        maxLineHeight=(getPaint().getFontMetrics().descent-getPaint().getFontMetrics().ascent)*lineNumber;
        return maxLineHeight;
    }
}
