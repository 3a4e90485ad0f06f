/*
 * Shows what can be bought for the scenic spot whose id is held in HomeStatus, and starts payment
 * for the product the user picks. onCreate binds the views and then sends one request for that
 * spot's products. The reply fills a header with the spot's image, name and introduction, and
 * fills a list in which exactly one row is marked as chosen. clickPosition and itemProduct hold
 * that choice: setProductData and the row taps write them, and the pay button reads itemProduct to
 * decide between login, a prompt or WXPayEntryActivity.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.base.BaseBean;
import com.lantetor.xiaomei.base.BaseViewHolder;
import com.lantetor.xiaomei.bean.PayMessageBean;
import com.lantetor.xiaomei.bean.ScenicDetail;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyDetailActivity extends BaseActivity{
    private TextView tvDescription, tvRefundRule;
    private ListView lvProduct;
    /**
     * Index of the chosen row. It starts at 0, so the first product is chosen as soon as the list
     * arrives.
     */
    private int clickPosition = 0;
    private ImageView ivScenic;
    private TextView tvName;
    private TextView tvDetail;
    /**
     * Product that will be paid for. It stays null until a non-empty product list has been
     * received.
     */
    private PayMessageBean.PayDetail itemProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_detail);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.buy_detail));
        tvDescription = findViewById(R.id.tv_description);
        tvRefundRule = findViewById(R.id.tv_refund_rule);
        lvProduct = findViewById(R.id.lv_product);
        ivScenic = findViewById(R.id.iv_scenic);
        tvName = findViewById(R.id.tv_name);
        tvDetail = findViewById(R.id.tv_detail);
        TextView tvPay = findViewById(R.id.tv_pay);
        registerBtn(tvPay);
    }

    private void initData() {
        getProduce();
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_pay:
                // Login is checked before the product, so a user who is not logged in is sent to
                // UserLoginActivity even while no product is chosen.
                String loginId = SharePreferenceData.getInstance().getShareData("userId");
                if(TextUtils.isEmpty(loginId)){
                    startActivity(UserLoginActivity.class);
                }else if(itemProduct == null){
                    T.showShort(getString(R.string.choose_product));
                }else{
                    Intent intent = new Intent();
                    // The chosen PayDetail object itself travels to the payment screen under the
                    // key "itemData".
                    intent.putExtra("itemData", itemProduct);
                    intent.setClass(this, WXPayEntryActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void getProduce() {
        String playSid = HomeStatus.getInstance().getPlaySid();
        Map<String, Object> parrmas = new HashMap<>(5);
        // Without a current scenic id no request is sent, and the header and list stay empty.
        if (TextUtils.isEmpty(playSid)) return;
        parrmas.put("scenicId", playSid);
        parrmas.put("detail", true);
        WebService.doRequest(0,WebInterface.ALIPAY_MESSAGE, parrmas, new HandlerCallBack() {
            @Override
            public void success(int code, String msg, String xmlJson) {
                // Only code 200 is handled. Any other code leaves the screen unchanged and shows
                // no message.
                if(code == 200) {
                    Gson gson = new Gson();
                    PayMessageBean bean = gson.fromJson(xmlJson, PayMessageBean.class);
                    if(bean == null) return;
                    // An empty or missing product list only shows the no-data toast. The scenic
                    // header below is still filled from the same reply.
                    if(bean.getList() != null && !bean.getList().isEmpty()){
                        setProductData(bean.getList());
                    }else{
                        T.showShort(getString(R.string.no_data));
                    }
                    ScenicDetail scenic = bean.getScenic();
                    if(scenic != null){
                        ImageUtil.loadImage(BuyDetailActivity.this, scenic.getPictureUrls(), ivScenic);
                        tvName.setText(scenic.getScenicName());
                        tvDetail.setText(scenic.getIntroduction());
                    }
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setProductData(final List<PayMessageBean.PayDetail> payList) {
        tvRefundRule.setText("未消费且在有效期内可退款；已消费不可退款");
        // Picks the default product from clickPosition. On the first load that is index 0, so
        // itemProduct matches the row drawn as selected.
        itemProduct = payList.get(clickPosition);
        BaseBean<PayMessageBean.PayDetail> adapter = new BaseBean<PayMessageBean.PayDetail>(this, payList, R.layout.item_coupon) {
            @Override
            public void setData(BaseViewHolder baseViewHolder, final PayMessageBean.PayDetail item, final int position) {
                RelativeLayout rlProduct = (RelativeLayout) baseViewHolder.getView(R.id.rl_product);
                ImageView ivStatus = (ImageView) baseViewHolder.getView(R.id.iv_status);
                TextView tvItemName = (TextView) baseViewHolder.getView(R.id.tv_name);
                TextView tvItemPrice = (TextView) baseViewHolder.getView(R.id.tv_price);
                TextView tvItemDescribe = (TextView) baseViewHolder.getView(R.id.tv_describe);
                // Only the row at clickPosition shows the selected icon. A tap stores the new
                // index and product, then notifyDataSetChanged redraws every row, which moves the
                // mark to the tapped row.
                ivStatus.setSelected(clickPosition == position);
                tvItemName.setText(item.getTitle());
                // The price is shown with a yuan sign in front, so 30 is shown as "￥30".
                tvItemPrice.setText("￥" + item.getPrice());
                tvItemDescribe.setText(item.getDuration());

                rlProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickPosition = position;
                        itemProduct = payList.get(clickPosition);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        lvProduct.setAdapter(adapter);
        tvDescription.setText("1.\t贴心的景区地图服务，不再担心在景区中迷路，不用总问下一个景点还有多远，不再担心找不到厕所解决应急问题，清晰的游览路线覆盖重要景点，按路线游览不再迷茫;\n" +
                "2.\t自动记录游览足迹，明显标记已游览景点，一目了然哪些景点已经游览，哪些景点未游览;\n" +
                "3.\t提供详细的景点、厕所、出入口、游客中心信息，实时显示游客与它们的距离，点击后准确导航；\n" +
                "4.\t基于位置的自动语音讲解，真正做到“走到哪，播到哪”，也可以选择感兴趣的景点进行点播，并可浏览景点的图文介绍；\n" +
                "5.\t提供景区详细信息，包括门票价格、景区等级、代表性景点、开放时间、适宜旅游季节等;\n" +
                "6.\t随时对景点进行图文点评，点赞或吐槽任意景点；\n" +
                "7.\t完善的景区资源下载功能，不用担心在游览过程中耗费手机流量，并可以更加流畅的享受智导服务;");

    }
}
