/*
 * Draws a row of thin vertical bars with random lengths across the window width, like a level
 * meter. A Timer fires every 300 ms on its own thread and sends a message to a Handler. The
 * Handler calls invalidate on the thread that built the view, and each redraw picks new random
 * lengths. startTimer creates at most one Timer. stopTimer cancels it and clears the field so the
 * animation can be started again.
 */
package com.lantetor.xiaomei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilTool;
import com.lantetor.xiaomei.unit.DensityUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayView  extends View {
    private Context context;
    private int perWidth;//每条的宽度,粗细
    private int perIntervalWidth;//每条间隔距离
    private int allNumber;//一共画多少条线
    private int height;//竖线的长度
    private int stopHight;//竖线最短时的高度
    private Paint paint;
    //是否播放，默认开始播放
    private boolean isPlay=true;
    public PlayView(Context context) {
        super(context);
    }
    public PlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initData();
    }
    private void initData(){
        perWidth=DensityUtil.dip2px(context,3);
        perIntervalWidth=DensityUtil.dip2px(context,5);
        height=DensityUtil.dip2px(context,50);
        stopHight=DensityUtil.dip2px(context,17);
        // Number of bars that fit in the window width: if dip2px gives 6 and 10 px, a width of
        // 1080 yields 1080/16 = 67.
        allNumber=CommonData.WindowWidth/(perWidth+perIntervalWidth);
        paint= UtilTool.setPaint(T.getColorById(R.color.color_66ffffff), perWidth, Paint.Style.FILL);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < allNumber; i++) {
            // A fresh random value per bar on every draw, in [0, dip2px(33)), so each bar's top
            // lands somewhere between 17 and 50 dp.
            int random = new Random().nextInt(DensityUtil.dip2px(context,33));
            // Bars are placed left to right starting at x = 0, one width plus one gap apart.
            float x = (perIntervalWidth + perWidth) * i;
            canvas.drawLine(x, height, x, stopHight+random, paint);
        }
    }
    private Timer timer;
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==CHANGE_VIEW){
                PlayView.this.invalidate();
            }
        }
    };
    private final static int CHANGE_VIEW=1;//播放时刷新视图
    /**
     * The null check stops a second Timer from being started; the first refresh has no delay.
     */
    public void startTimer(){
        if(timer ==null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CHANGE_VIEW);// 触发重绘
                }
            }, 0, 300);
        }
    }
    public void stopTimer(){
        if(timer!=null){
            // A cancelled Timer cannot be rescheduled, so the field is cleared and startTimer
            // builds a new one.
            timer.cancel();
            timer=null;
        }
    }
}
