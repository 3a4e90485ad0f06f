/*
 * Shows a row of tappable TextViews with spacer views between them and highlights the one last
 * tapped. setColor must come before setLineTextData, because padding and the first background are
 * read when each TextView is built. onClick resets every view in lineTexts to background1 and
 * textColor1, applies background2 and textColor2 to the tapped one, and then reports its index to
 * ClickButton if one is set.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个自定义布局：一排可点击的文字，点击时切换选中状态
 */
public class LineWithTextLinearLayout extends LinearLayout implements View.OnClickListener {
    private int textLeft;
    private int textTop;
    private int textRight;
    private int textDown;
    private int textSpacing;
    private int background1;
    private int background2;
    private int textColor1;
    private int textColor2;
    private ClickButton clickButton;
    private List<TextView>lineTexts;

    public LineWithTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * @param background1 初始背景色
     * @param background2 相应状态下的背景色
     * @param textColor1 初始文字颜色
     * @param textColor2 相应状态下的文字颜色
     * @param textSpacing 文字间距，就是两个文字框之间的间距
     * @param textLeft TextView的左padding值
     * @param textTop TextView的上padding值
     * @param textRight TextView的右padding值
     * @param textDown TextView的下padding值
     */
    public void setColor(int background1,int background2,int textColor1,int textColor2,
                         int textSpacing,int textLeft,int textTop,
                         int textRight,int textDown){
        this.background1=background1;
        this.background2=background2;
        this.textColor1=textColor1;
        this.textColor2=textColor2;
        this.textSpacing=textSpacing;
        this.textLeft=textLeft;
        this.textTop=textTop;
        this.textRight=textRight;
        this.textDown=textDown;
    }
    /**
     * Each call makes a new list but appends to the existing children, so calling it twice leaves
     * the older views on screen without resetting their highlight.
     */
    public void setLineTextData(Context context, String []text,final int strokeWidth) {
        lineTexts=new ArrayList<>();
        for (int i = 0; i < text.length; i++) {
            TextView textView=new TextView(context);//要装载文字的容器
            // The tag is the index into text, not the child index; with spacers interleaved, text
            // entry i is child 2i.
            textView.setTag(i);//设置点击标记
            textView.setTextSize(15);//设置文字大小
            textView.setPadding(textLeft,textTop,textRight,textDown);//左，上，右，下的padding值
            textView.setText(text[i]);//设置文字
            textView.setOnClickListener(this);
            // Integer division: a WindowWidth of 1080 gives 1080/65 = 16 px of shift for every
            // entry.
            textView.setTranslationX(CommonData.WindowWidth/65);
            textView.setBackgroundResource(background1);//设置初始背景
            lineTexts.add(textView);
            addView(textView);
            // An empty view whose padding makes the gap; one also follows the last entry.
            TextView spacer=new TextView(context);
            spacer.setPadding(textSpacing,textSpacing,textSpacing,textSpacing);//给两个文本框之间提供一点间隙
            addView(spacer);
            T.log("死循环");
        }
    }
    /**
     * Only adds the view to the highlight-reset list: it is not added to the layout and gets no
     * tag or click listener here.
     */
    public void addLineTexts(TextView textView){
        if(lineTexts==null){
            lineTexts=new ArrayList<>();
        }
        lineTexts.add(textView);
    }

    public List<TextView> getLineTexts() {
        return lineTexts;
    }

    public void setClickButton(ClickButton clickButton){
        this.clickButton=clickButton;
    }
    @Override
    public void onClick(View v) {
        for (TextView textView:lineTexts) {
            textView.setBackgroundResource(background1);
            // Text colours go through T.getColorById, while backgrounds are passed directly to
            // setBackgroundResource.
            textView.setTextColor(T.getColorById(textColor1));
        }
        v.setBackgroundResource(background2);
        ((TextView)v).setTextColor(T.getColorById(textColor2));
        if(clickButton!=null){
            // Requires an Integer tag, which views from setLineTextData always have.
            int position= (int) v.getTag();
            clickButton.clickView(v,position);
        }
    }
    public interface ClickButton{
        void clickView(View view, int position);
    }
}
