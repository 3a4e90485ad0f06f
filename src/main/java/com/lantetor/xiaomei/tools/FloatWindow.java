/*
 * A single floating overlay card that shows the current spot's image, a play/pause button, a close
 * area and a circular progress ring above other apps. getInstance builds the views and window
 * parameters once, and the card starts near the bottom-right corner. openFloat adds the card to
 * the WindowManager when overlay drawing is allowed, and closeFloat removes it; isAdd and the
 * static isShow track that state. onTouch drags the window with each move event. A short tap is
 * mapped by its horizontal offset into three 50dp zones that open the spot's introduction page,
 * call playMedia on the player, or close the card and finish the player. Progress values are
 * stored in a field and applied through a Handler message.
 */
package com.lantetor.xiaomei.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.SpotIntroduceActivity;
import com.lantetor.xiaomei.application.MyApplication;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.unit.DensityUtil;
import com.lantetor.xiaomei.view.CircleProgressView;
import com.lantetor.xiaomei.view.CircularImage;

/**
 * 全局悬浮窗
 */

public class FloatWindow implements View.OnTouchListener {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the same views
     * and window parameters.
     */
    private static FloatWindow floatWindow;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private CardView mFloatLayout;//根部局
    private CircularImage ivSpot;//景点图片
    private ImageView ivPlay;//播放/暂停
    private CircleProgressView cpvProgress;//进度条
    /**
     * Keeps addView from running twice. openFloat sets it only after a successful add, and
     * closeFloat clears it.
     */
    private boolean isAdd = false;//悬浮窗是否已添加
    /**
     * Static so other code can read it without the instance. It is true only between a successful
     * addView and closeFloat; a failed add resets it to false.
     */
    public static boolean isShow;//悬浮窗是否可见
    private RelativeLayout rlClose;//关闭整个播放
    //记录移动结束时View位置
    private float mLastX;
    private float mLastY;
    private long mLastTime;//记录按下时系统时间
    //记录移动开始时View位置
    private float mStartX;
    private float mStartY;
    /**
     * The finger's offset inside the card at ACTION_DOWN. updateViewPosition subtracts it from raw
     * screen coordinates so the grabbed point stays under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private long mCurrentTime;//记录抬起时系统时间
    /**
     * Raw screen coordinates of the latest event, written at the top of every onTouch call and
     * read by updateViewPosition.
     */
    private float x;
    private float y;

    /**
     * The last value passed to setProgressView. handleMessage reads it when the message is
     * handled, not when it is sent.
     */
    private int progress = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The ring is visible only for values 1 to 98; 0 and 99 or more hide it. For example, 50
        // shows the ring at 50, while 100 hides it.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progress != 0 && progress < 99) {
                if (!cpvProgress.isShown()) {
                    cpvProgress.setVisibility(View.VISIBLE);
                }
                cpvProgress.setProgress(progress);
            } else {
                cpvProgress.setVisibility(View.GONE);
            }
        }
    };
    private boolean isMove = false;

    /**
     * Private so getInstance is the only way in. Building the views here means all getters return
     * non-null views from the start.
     */
    private FloatWindow() {
        initFloat();
    }

    public static FloatWindow getInstance() {
        if (floatWindow == null) {
            floatWindow = new FloatWindow();
        }
        return floatWindow;
    }

    private void initFloat() {
        wmParams = new WindowManager.LayoutParams();
        Context context = MyApplication.getmApplication();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // On Android O and later, app overlays must use TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window underneath while the card floats
        // above it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mFloatLayout = (CardView) LayoutInflater.from(context).inflate(R.layout.float_layout, null, false);
        cpvProgress = (CircleProgressView) mFloatLayout.findViewById(R.id.cpv_progress);
        cpvProgress.setColor(R.color.ffb924);
        ivSpot = (CircularImage) mFloatLayout.findViewById(R.id.iv_spot);
        ivPlay = (ImageView) mFloatLayout.findViewById(R.id.iv_play);
        rlClose = (RelativeLayout) mFloatLayout.findViewById(R.id.rl_close);

        CardView cardView = (CardView) mFloatLayout.findViewById(R.id.card_view);
        cardView.setRadius(8);
        cardView.setCardElevation(8);
        cardView.setContentPadding(5, 5, 5, 5);

        // Top-left gravity makes wmParams.x and y absolute offsets from the screen's top-left
        // corner, which the drag and tap-zone arithmetic depends on.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.width = DensityUtil.dip2px(150);
        wmParams.height = DensityUtil.dip2px(50);
        // Places the card flush with the right edge and three card heights above the bottom. For
        // example, with a 450px width on a 1080px-wide screen, x is 630.
        wmParams.x = CommonData.WindowWidth - wmParams.width;
        wmParams.y = CommonData.WindowHeight - wmParams.height * 3;
        // Measuring with unspecified specs gives the layout a size before it is attached to any
        // window.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The single listener handles both dragging and taps on the whole card.
        mFloatLayout.setOnTouchListener(this);
    }

    /**
     * 关闭全局悬浮窗
     */
    public void closeFloat() {
        //移除悬浮窗口
        if (mWindowManager != null && mFloatLayout != null) {
            // Removal depends on isShow, so after a failed openFloat nothing is removed and isAdd
            // stays false.
            if (isShow) {
                mWindowManager.removeView(mFloatLayout);
                isShow = false;
                isAdd = false;
            }
        }
    }

    /**
     * 打开全局悬浮窗
     */
    public void openFloat() {
        try {
            // Below Android M the overlay permission comes with installation. From M on it is
            // checked each time, and without it the call does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(MyApplication.getmApplication())) {
                if (!isAdd) {
                    mWindowManager.addView(mFloatLayout, wmParams);
                    isShow = true;
                    isAdd = true;
                }
            }
        } catch (Exception e) {
            // addView threw, so isAdd is still false and the next openFloat tries again.
            isShow = false;
        }
    }

    /**
     * 更换景点图片
     */
    public void changePhoto(String photoUrl) {
        // A null or empty URL keeps whatever image is already shown.
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageUtil.loadImage(MyApplication.getmApplication(), photoUrl, ivSpot);
        }
    }

    /**
     * These getters hand out the views so callers can change their images or attach listeners.
     */
    public ImageView getIvSpot() {
        return ivSpot;
    }

    public ImageView getIvPlay() {
        return ivPlay;
    }

    public RelativeLayout getRlClose() {
        return rlClose;
    }

    public CircleProgressView getProgressView() {
        return cpvProgress;
    }

    /**
     * 设置进度
     */
    public void setProgressView(int progress) {
        this.progress = progress;
        // The message carries no value; handleMessage reads the progress field, so several quick
        // calls can display only the latest value.
        handler.sendEmptyMessage(0);
    }

    /**
     * Zone 1 is the image, zone 2 the play button and zone 3 the close area, as computed from the
     * tap position in onTouch.
     */
    private void click(int zone) {
        final XmPlayer xmPlayer = XmPlayer.getInstance();
        switch (zone) {
            case 1:
                // With no current spot there is nothing to open.
                if (xmPlayer.getSpot() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(xmPlayer.getSpot().getLocationId())) {
                    // The intent needs a current activity to start from. overridePendingTransition
                    // must follow startActivity for the animation to apply to that start.
                    Activity activity = ActivityController.getCurrentActivity();
                    Intent intent = new Intent();
                    intent.putExtra("pointId", xmPlayer.getSpot().getLocationId());
                    intent.setClass(activity, SpotIntroduceActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_open, R.anim.anim_in);
                }
                break;
            case 2:
                xmPlayer.playMedia(xmPlayer.getSpot());
                break;
            case 3:
                // The card is removed first, then the player is told to finish everything.
                closeFloat();
                xmPlayer.finishAll();
                break;
        }
    }

    /**
     * 1 selects the play icon for the paused state; any other value shows the pause icon.
     */
    public void changeState(int state) {
        if (state != 1) {//播放
            ivPlay.setImageResource(R.mipmap.ic_float_pause);
        } else {//暂停
            ivPlay.setImageResource(R.mipmap.ic_float_play);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                mLastTime = System.currentTimeMillis();
                isMove = false;
                break;

            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                isMove = true;
                break;

            case MotionEvent.ACTION_UP:
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                mCurrentTime = System.currentTimeMillis();
                //如果手指离开屏幕时，移动距离小于10且时间间隔小于0.8秒，视为点击
                if (mCurrentTime - mLastTime < 800 && Math.abs(mStartX - mLastX) < 10
                        && Math.abs(mStartY - mLastY) < 10) {
                    // The tap's x offset from the card's left edge. For example, with the window
                    // at x 630 and a tap at raw x 800, clickX is 170.
                    int clickX = (int) event.getRawX() - wmParams.x;
                    int zoneWidth = DensityUtil.dip2px(50);
                    T.log("windowX" + wmParams.x);
                    T.log("clickX" + clickX);
                    // Zones are [0, w), (w, 2w) and (2w, 3w), with w being 50dp. A tap exactly on
                    // w or 2w matches none. With w = 150px, a clickX of 170 selects zone 2.
                    if (clickX < zoneWidth) {
                        click(1);
                    } else if (zoneWidth < clickX && clickX < 2 * zoneWidth) {
                        click(2);
                    } else if (clickX > 2 * zoneWidth && clickX < 3 * zoneWidth) {
                        click(3);
                    }
                }
                return false;
        }
        return true;
    }

    private void updateViewPosition() {
        //更新浮动窗口位置参数
        wmParams.x = (int) (x - mTouchStartX);
        // Besides the grab offset, y is shifted up by half the card's height, so the window sits
        // that much higher than the grab point alone would place it.
        wmParams.y = (int) (y - mTouchStartY) - wmParams.height / 2;
        // Applies the new x and y to the window that is already attached.
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);  //刷新
    }
}
