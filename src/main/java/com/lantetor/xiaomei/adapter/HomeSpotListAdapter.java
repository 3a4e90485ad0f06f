/*
 * Binds spots to rows through BaseBean, which supplies the home_spot_list_item layout and calls
 * setData for each row. Each notifyDataSetChanged first runs checkFree, which reads the
 * "haveCoupon" preference into canPlay and marks spots as free, and then redraws. A spot that is
 * neither free nor covered by a coupon shows the ic_no_allow image. Other spots have their play or
 * pause icon and progress set by PlayUtil.freshPlay. Tapping a row starts that spot's audio on the
 * shared XmPlayer unless it is already loaded, then opens the spot's introduction. Tapping the
 * picture plays the spot and redraws the list on every change of play state.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseBean;
import com.lantetor.xiaomei.base.BaseViewHolder;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.Media.PlayStateListener;
import com.lantetor.xiaomei.tools.Media.PlayUtil;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.UtilPublic;

import java.util.List;

public class HomeSpotListAdapter extends BaseBean<Spot> {
    /** The spot whose voice XmHomePlayer plays; stopVoice clears it. */
    public static String pointID;
    private Context context;
    private List<Spot> listItems;
    /**
     * Set only by checkFree, so it stays false until the first notifyDataSetChanged.
     */
    private boolean canPlay;

    public void setListItems(List<Spot> listItems) {
        this.listItems = listItems;
    }

    public HomeSpotListAdapter(Context context, List<Spot> list) {
        super(context, list, R.layout.home_spot_list_item);
        this.context = context;
        this.listItems = list;
    }

    @Override
    public void setData(BaseViewHolder h, final Spot item, int position) {
        ImageView ivSpot = (ImageView) h.getView(R.id.iv_spot_image);
        final ProgressBar progressBar = (ProgressBar) h.getView(R.id.home_voice_progress);
        TextView tvSpotName = (TextView) h.getView(R.id.tv_spot_name);
        TextView tvSpotIntro = (TextView) h.getView(R.id.tv_spot_introduction);
        final ImageView ivPlay = (ImageView) h.getView(R.id.iv_spot_play);
        RelativeLayout rlItem = (RelativeLayout)h.getView(R.id.rl_item);

        ImageUtil.loadImage(context, item.getThumb(), ivSpot);
        tvSpotName.setText(item.getLocationName());
        tvSpotIntro.setText(item.getIntroduction());

        // Visibility is reset on every bind because a recycled row may still carry another spot's
        // state.
        ivPlay.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (!item.isFree() && !canPlay) {
            ivPlay.setImageResource(R.mipmap.ic_no_allow);
        } else {
            PlayUtil.freshPlay(item, ivPlay, null, progressBar, R.mipmap.ic_free_play, R.mipmap.ic_free_pause);
        }

        rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spot currentSpot = XmPlayer.getInstance().getSpot();
                // Comparing audio URLs keeps the spot already loaded from being restarted; a null
                // current spot means nothing is loaded yet.
                if (currentSpot == null || !item.getAudioUrls().equals(currentSpot.getAudioUrls()))
                    XmPlayer.getInstance().playMedia(item);
                UtilPublic.inSpotIntroduceActivity(String.valueOf(item.getLocationId()), item.isFree());
            }
        });

        ivSpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each state change calls notifyDataSetChanged, which re-runs checkFree and
                // rebinds every row, so the icons and progress follow the player.
                XmPlayer.getInstance().playMedia(item, new PlayStateListener() {
                    @Override
                    public void changeState(int state) {
                        HomeSpotListAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        checkFree();
        super.notifyDataSetChanged();
    }

    public void addNewSpots(List<Spot> spots){
        listItems.addAll(spots);
    }

    /**
     * With a coupon every spot becomes free, otherwise only the first two.
     */
    private void checkFree() {
        SharePreferenceData spd = SharePreferenceData.getInstance();
        canPlay = !TextUtils.isEmpty(spd.getShareData("haveCoupon"));
        // canPlay is updated even when there are no spots to mark.
        if (listItems == null || listItems.size() == 0) return;
        if (canPlay) {
            for (Spot spot : listItems) {
                spot.setFree(true);
            }
        } else {
            // Without a coupon only the first two spots are marked free, and only when there are
            // at least two; a single spot keeps its own flag. Flags are only ever set to true
            // here, never back to false.
            if (listItems.size() >= 2) {
                listItems.get(0).setFree(true);
                listItems.get(1).setFree(true);
            }
        }
    }

}
