/*
 * Shows one tour spot's details: banner pictures, name, indented introduction, comment count and
 * like count. The details are fetched by pointId on every resume. A timer sends CHANGE_PROGRESS
 * every 800 ms, and each message refreshes the play button and progress views from the spot
 * XmPlayer currently holds. Network callbacks and the timer send messages to spotHandler, so view
 * updates run on the main thread where the handler was built. The map button fetches the scenic
 * area's location list and opens the map with it. clean stops both timers, both on the finish
 * button and in onDestroy.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.GlideImageLoader;
import com.lantetor.xiaomei.tools.Media.PlayUtil;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.view.CircleProgressView;
import com.lantetor.xiaomei.view.PlayView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音播放界面
 */
public class SpotIntroduceActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView ivSupport;
    private TextView tvSpotName;
    private TextView tvSpotDetail;
    private Banner spotBanner;
    private PlayView playView;
    private TextView tvRemark;
    private TextView tvSupport;
    private ImageView intoMap;
    /**
     * True when a non-empty "isMap" extra is given; it hides the map button.
     */
    private  boolean isMap;//显示模式

    private TextView tvPage;
    /**
     * Number of banner pictures. It stays 0 when the spot has no picture URLs.
     */
    private int page;
    private Timer timer;
    private ImageView ivPlay;
    private ProgressBar pbProgressBar;
    private CircleProgressView cpvProgress;
    /**
     * This is a boxed Boolean, so onCreate sets it to false before any tap can unbox it.
     */
    private Boolean isSupportSpot;
    /**
     * Set while a like is asked for or has been taken, so one user's likes reach the server once.
     */
    private boolean isSupportSent;
    private String scenicId;
    private String pointId;
    private String scenicName;

    /**
     * Message codes for spotHandler.
     */
    private final byte SPOT_DETAIL = 1;
    private final byte MAP_INTENT = 2;
    private final byte SUPPORT_POINT = 3;
    private final byte CHANGE_PROGRESS = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_introduce);
        // pointId identifies the spot for the detail, like and comment requests.
        pointId = getIntent().getStringExtra("pointId");
        initView();
        isSupportSpot = false;
        initData();
    }

    private void initData() {
        initTimer();
    }

    private void initTimer() {
        // The null check keeps a single timer. The task runs off the main thread, so it only posts
        // CHANGE_PROGRESS, starting at once and repeating every 800 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    spotHandler.sendEmptyMessage(CHANGE_PROGRESS);
                }
            }, 0, 800);
        }
    }

    @Override
    protected void onResume() {
        // The details are fetched again on every resume, so counts change after returning from the
        // comment screens.
        setSpotDetail();
        super.onResume();
        FloatWindow.getInstance().closeFloat();

    }

    private void initView() {
        ImageView ivFinish = (ImageView) findViewById(R.id.iv_finish);
        spotBanner = (Banner) findViewById(R.id.banner);
        tvSpotName = (TextView) findViewById(R.id.tv_spot_name);
        tvSpotDetail = (TextView) findViewById(R.id.tv_spot_detail);
        playView = (PlayView) findViewById(R.id.play_view);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvSupport = (TextView) findViewById(R.id.tv_support);
        ivSupport = (ImageView) findViewById(R.id.iv_support);
        intoMap = (ImageView) findViewById(R.id.iv_into_map);
        tvPage = (TextView) findViewById(R.id.tv_page);
        cpvProgress = (CircleProgressView) findViewById(R.id.cpv_progress);
        pbProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
        cpvProgress.setColor(R.color.ffb924);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        registerBtn(intoMap, ivFinish, tvRemark, ivSupport, ivPlay, findViewById(R.id.iv_remark_add));
        isMap =  !TextUtils.isEmpty(getIntent().getStringExtra("isMap"));
        if(isMap && null != intoMap){
            //判断是否进入过地图，进入过就不能再进入
            intoMap.setVisibility(View.GONE);
        }
        // In English the map button gets a different icon.
        if("en".equals(CommonData.language) && null != intoMap){//英文去地图下一步
            intoMap.setImageResource(R.mipmap.ic_map_guide);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                // Stops the timers before leaving.
                clean();
                finish();
                break;
            case R.id.iv_play:
                // Plays whichever spot XmPlayer holds, not one looked up by pointId.
                XmPlayer.getInstance().playMedia(XmPlayer.getInstance().getSpot());
                break;
            case R.id.tv_remark: // 查看评论
                Intent intent = new Intent();
                intent.setClass(this, RemarkActivity.class);
                intent.putExtra("pointId", pointId);
                startActivity(intent);
                break;
            case R.id.iv_remark_add: // 添加评论
                String userId = SharePreferenceData.getInstance().getShareMessage("userId");
                if (TextUtils.isEmpty(userId)) {
                    T.showShort(getString(R.string.please_login));
                    startActivity(this, this, UserLoginActivity.class);
                    break;
                }
                Intent remarkAddIntent = new Intent();
                remarkAddIntent.setClass(this, RemarkAddActivity.class);
                remarkAddIntent.putExtra("spotId", pointId);
                startActivityForResult(remarkAddIntent, 1);
                break;
            case R.id.iv_support:
                // The first like asks the server, and the flag is only set once it answers; a like
                // after that, or while it is asked, only sets the flag. Unliking resets the flag
                // and icon locally, with no request and no change to the count.
                if (!isSupportSpot) {
                    if (isSupportSent) {
                        isSupportSpot = true;
                    } else {
                        isSupportSent = true;
                        supportSpot();
                    }
                    ivSupport.setImageResource(R.drawable.spot_like1);
                } else {
                    isSupportSpot = false;
                    ivSupport.setImageResource(R.drawable.spot_like);
                }
                break;
            case R.id.iv_into_map:
                getSpotsFromServer();
                break;
            default:
                break;
        }
    }

    private void setBanner(String[] pictures) {
        // The detail reply may arrive after the activity starts finishing; the banner is left
        // alone then.
        if (isFinishing()) {
            return;
        }
        spotBanner.setBannerStyle(5);
        spotBanner.setBannerAnimation(Transformer.CubeOut);
        spotBanner.isAutoPlay(true);
        spotBanner.setDelayTime(5000);
        spotBanner.setIndicatorGravity(6);
        spotBanner.setImages(Arrays.asList(pictures)).setImageLoader(new GlideImageLoader()).start();
        spotBanner.setOnPageChangeListener(this);
    }

    private void setSpotData(Spot spot) {
        scenicId = spot.getScenicId();
        scenicName = spot.getScenicName();
        tvSpotName.setText(spot.getLocationName());
        // Indents each paragraph by eight spaces. For "A\nB" it gives "        A\n        B".
        String introduction = "        " + spot.getIntroduction().replaceAll("\\n", "\n        ");
        tvSpotDetail.setText(introduction);
        tvRemark.setText(spot.getCommentNumber());
        // An empty count leaves the text as it was. SUPPORT_POINT later parses this text as an
        // integer.
        if (!TextUtils.isEmpty(spot.getSupport())) {
            tvSupport.setText(spot.getSupport());
        }
    }

    private void setSpotDetail() {
        WebService.doRequest(0, WebInterface.LOCATION_SPOT_DETAIL, null, new CallBack() {

            @Override
            public void success(String result) {

            }

            @Override
            public void success(int responseCode, String responseMessage, String body) {
                // Only a 200 reply is parsed. Other codes and errors leave the views as they were.
                if (responseCode == 200) {
                    Spot spot = new Gson().fromJson(body, Spot.class);
                    Message msg = Message.obtain();
                    msg.obj = spot;
                    msg.what = SPOT_DETAIL;
                    spotHandler.sendMessage(msg);
                }
            }

            @Override
            public void error(String error) {

            }
        },pointId);
    }

    private void getSpotsFromServer() {
        // scenicId and scenicName come from the detail response, so this request depends on that
        // having arrived. hideLoading runs in the MAP_INTENT branch, or in error below without a
        // reply.
        showLoading();
        WebService.doRequest(0, WebInterface.LOCATION_LIST, null, new CallBack() {
            @Override
            public void success(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = MAP_INTENT;
                spotHandler.sendMessage(msg);
            }

            @Override
            public void success(int responseCode, String responseMessage, String body) {

            }

            @Override
            public void error(String error) {
                hideLoading();
                toast(getString(R.string.net_error));
            }
        }, scenicId, "1");
    }

    @SuppressLint("HandlerLeak")
    Handler spotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SPOT_DETAIL:
                    Spot spot = (Spot) msg.obj;
                    // Picture URLs are comma-separated. When they are empty, the banner is not set
                    // and page keeps its value.
                    if (!TextUtils.isEmpty(spot.getPictureUrls())) {
                        String[] pictures = spot.getPictureUrls().split(",");
                        page = pictures.length;
                        setBanner(pictures);
                    }
                    setSpotData(spot);
                    break;
                case MAP_INTENT:
                    Intent intent = new Intent();
                    // The raw location list reply goes to the map screen as "spotInfo", with the
                    // scenic id and name from the detail reply.
                    intent.putExtra("spotInfo", msg.obj.toString());
                    intent.putExtra("scenicId", scenicId);
                    intent.putExtra("scenicName", scenicName);
                    intent.putExtra("pointId", pointId);
                    intent.setClass(SpotIntroduceActivity.this, MapActivity.class);
                    hideLoading();
                    startActivity(intent);
                    break;
                case SUPPORT_POINT:
                    // The server accepted the like. The shown count goes up by one locally, so
                    // "12" becomes "13".
                    isSupportSpot = true;
                    String supportCount = (1 + Integer.parseInt(tvSupport.getText().toString().trim())) + "";
                    tvSupport.setText(supportCount);
                    break;
                case CHANGE_PROGRESS:
                    // Syncs the play icon, circular progress, progress bar and play view with the
                    // player's current spot.
                    PlayUtil.freshPlay(XmPlayer.getInstance().getSpot(), ivPlay, cpvProgress, pbProgressBar,
                            R.mipmap.ic_spot_detail_play, R.mipmap.ic_spot_detail_pause, playView);
                    break;
                default:
                    break;
            }
        }
    };

    private void supportSpot() {
        WebService.doRequest(1, WebInterface.SPOT_SUPPORT, null, new CallBack() {
            @Override
            public void success(String result) {

            }

            @Override
            public void success(int responseCode, String responseMessage, String body) {
                // Only a like the server took counts; otherwise a later tap asks again.
                if (responseCode == 200) {
                    spotHandler.sendEmptyMessage(SUPPORT_POINT);
                } else {
                    isSupportSent = false;
                }
            }

            @Override
            public void error(String error) {
                isSupportSent = false;
            }
        }, pointId);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the finish button, uses the custom exit animation.
        overridePendingTransition(R.anim.anim_in, R.anim.anim_close);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Shows the banner's scroll position over the picture count.
        tvPage.setText(position + "/" + page);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs after the finish button, where the timer is already null, so only
        // playView.stopTimer runs a second time.
        clean();
    }

    private void clean() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        playView.stopTimer();
    }
}
