/*
 * Shows a scenic spot's details and plays its audio guide. Every text field comes straight from an
 * intent extra with a fixed key, and the image and audio URLs are kept for playback. Tapping the
 * play button hands a free Spot built from those URLs to the shared XmPlayer, whose state callback
 * swaps the play and pause icons. onResume redraws the icon from the player's current spot and
 * state, so the icon is right again when the user comes back to this screen.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.Media.PlayStateListener;
import com.lantetor.xiaomei.tools.Media.XmPlayer;

public class ScenicDetailActivity extends BaseActivity {

    private ImageView ivScenicPlayButton;
    /**
     * Image and audio URLs from the intent, kept for playScenicVoice and for matching the player's
     * current spot in onResume.
     */
    private String scenicImageUrl;
    private String audioUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_detail);

        initView();
    }

    private void initView() {
        setTitle(getString(R.string.action_two));
        TextView scenicName = (TextView)findViewById(R.id
                .tv_scenic_name);
        TextView scenicLevel = (TextView)findViewById(R.id
                .tv_scenic_level);
        TextView scenicOpenTime = (TextView) findViewById(R.id
                .tv_open_time);
        TextView scenicPrice = (TextView)findViewById(R.id
                .tv_scenic_price);
        TextView scenicAddress = (TextView)findViewById(R.id
                .tv_address);
        TextView scenicIntroduce = (TextView)findViewById(R.id
                .tv_scenic_introduce);

        ivScenicPlayButton = (ImageView) findViewById(R.id
                .iv_scenic_play_button);

        scenicImageUrl = getIntent().getStringExtra("scenicImageUrl");
        audioUrls = getIntent().getStringExtra("audioUrls");

        setTxt(scenicName, "scenicName");
        setTxt(scenicLevel, "scenicLevel");
        setTxt(scenicOpenTime, "openTime");
        setTxt(scenicPrice, "scenicPrice");
        setTxt(scenicAddress, "scenicAddress");
        setTxt(scenicIntroduce, "scenicIntroduce");

        registerBtn(ivScenicPlayButton);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_scenic_play_button:
                playScenicVoice();
                break;
        }
    }

    /**
     * Fills the view with the intent extra stored under key, with no fallback text.
     */
    private void setTxt(TextView view, String key){
        view.setText(getIntent().getStringExtra(key));
    }

    private void playScenicVoice(){
        // With no audio URL the screen only shows a toast and starts no playback.
        if(TextUtils.isEmpty(audioUrls)){
            toast(getString(R.string.no_entry));
            return;
        }
        // The Spot is built only from this screen's two URLs and is marked free before being
        // handed to the player.
        Spot spot = new Spot();
        spot.setFree(true);
        spot.setAudioUrls(audioUrls);
        spot.setThumb(scenicImageUrl);
        XmPlayer.getInstance().playMedia(spot, new PlayStateListener() {
            @Override
            public void changeState(int state) {
                // state 1 means playing
                if (state == 1) {
                    ivScenicPlayButton.setImageResource(R.mipmap.ic_scenic_pause);
                } else {
                    ivScenicPlayButton.setImageResource(R.mipmap.ic_scenic_play);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XmPlayer player = XmPlayer.getInstance();
        // The pause icon appears only when the player's current spot has this screen's audio URL
        // and its state is 1; no spot, another spot or any other state shows the play icon.
        if(player != null && player.getSpot() != null && player.getSpot()
                .getAudioUrls().equals(audioUrls)) {
            if (player.getState()
                    == 1) {
                ivScenicPlayButton.setImageResource(R.mipmap.ic_scenic_pause);
            } else {
                ivScenicPlayButton.setImageResource(R.mipmap
                        .ic_scenic_play);
            }
        } else {
            ivScenicPlayButton.setImageResource(R.mipmap
                    .ic_scenic_play);
        }
    }

}
