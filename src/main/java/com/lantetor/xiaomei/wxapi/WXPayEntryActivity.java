/*
 * Payment page that shows a product passed in the "itemData" extra and lets the user pay for it
 * with WeChat Pay or Alipay. A tap first creates an order to obtain productNumber, or reuses an
 * existing one, then asks the server for signed parameters and launches the chosen SDK. Both SDKs
 * report back by setting strPayResult and sending message 1 to handler. On a reported success, a
 * timer polls the order status once a second until PAY_SUCCESS or PAY_FAILURE stops it.
 * productNumber, isWeChatPay, strPayResult and times are shared by the UI code, the network
 * callbacks, the Alipay thread and the timer thread.
 */
package com.lantetor.xiaomei.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.PayResultActivity;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PayMessageBean;
import com.lantetor.xiaomei.bean.ProductDetailBean;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.unit.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付启动页面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Created only in startWeChatPay, from the app id the server returns.
     */
    private IWXAPI api;
    /**
     * Set by the Alipay thread or onResp. Message 1 compares it with the exact text "支付成功" to
     * decide whether to poll the server.
     */
    private String strPayResult;

    private static final int PAY_SUCCESS = 5;
    private static final int PAY_FAILURE = 6;
    /**
     * Non-null only while polling is running. cancelTimer sets it back to null so that a later
     * success can start a new timer.
     */
    private Timer captchaTimer;
    /**
     * Number of poll ticks since startTimer last reset it to 0.
     */
    private int times;
    private String productId; //产品id
    /**
     * Empty until the pre-pay request returns. Once set, later taps skip pre-pay and reuse this
     * order.
     */
    private String productNumber; //产品订单号
    private TextView tvPrice;
    private TextView tvPayTitle;
    private TextView tvDuration;
    /**
     * Set on each tap. It picks the server platform code, the SDK to launch and the payStyle label
     * on the result page.
     */
    private boolean isWeChatPay;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A success reported by the client only starts polling. The order status on
                    // the server decides the final outcome.
                    if (strPayResult.equals("支付成功")) {
                        //验证有没有支成功
                        showLoading();
                        startTimer();
                    } else {
                        T.showShort(strPayResult);
                    }
                    break;
                case PAY_FAILURE:
                    hideLoading();
                    cancelTimer();
                    T.showShort("支付失败");
                    break;
                case PAY_SUCCESS:
                    T.showShort("支付成功");
                    cancelTimer();
                    // The result intent is still built from this activity's text views after
                    // finish().
                    finish();
                    if (Coupon.couponDialog != null) {
                        if (Coupon.couponDialog.isShowing()) {
                            // The same flag is also written in getOrderMessage when the server
                            // confirms the payment.
                            SharePreferenceData.getInstance().addShareData("haveCoupon", "haveCoupon");
                            Coupon.couponDialog.dismiss();
                        }
                    }
                    String payStyle = isWeChatPay ? "微信支付" : "支付宝支付";
                    Intent intent = new Intent();
                    intent.putExtra("productName", tvPayTitle.getText().toString());
                    intent.putExtra("payStyle", payStyle);
                    intent.putExtra("PayMoney",tvPrice.getText().toString());
                    intent.setClass(WXPayEntryActivity.this,PayResultActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_pay);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPayTitle = (TextView) findViewById(R.id.tv_pay_title);
        tvDuration = (TextView) findViewById(R.id.tv_duration);

        RelativeLayout rlWeChat = (RelativeLayout) findViewById(R.id.rl_pay_wechat);
        RelativeLayout rlPayAli = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
        registerBtn(rlWeChat, rlPayAli);

        setTitle("订单支付");
    }

    private void initData() {
        // The launching intent must carry a PayMessageBean.PayDetail under "itemData". The price
        // is shown with a "￥" prefix, and that text is passed on as PayMoney.
        PayMessageBean.PayDetail payDetail = (PayMessageBean.PayDetail) getIntent().getSerializableExtra("itemData");
        tvPrice.setText("￥"+payDetail.getPrice());
        productId = payDetail.getId();
        tvPayTitle.setText(payDetail.getTitle());
        tvDuration.setText(payDetail.getDuration());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_pay_alipay: //支付宝支付
                isWeChatPay = false;
                //alipay
                if (TextUtils.isEmpty(productNumber)) {
                    getProductDetail(); //预支付调起支付宝
                } else {
                    getAlipayParam();  //调起支付宝支付
                }
                break;
            case R.id.rl_pay_wechat: // 微信支付
                isWeChatPay = true;
                // This loading indicator is hidden in startWeChatPay once the signed parameters
                // arrive.
                showLoading(getString(R.string.loading));
                if (TextUtils.isEmpty(productNumber)) {
                    getProductDetail();
                } else {
                    getAlipayParam();
                }
                break;
        }
    }

    /**
     * 预支付
     */
    private void getProductDetail() {
        String userId = SharePreferenceData.getInstance().getShareData("userId"); // 用户ID
        //预支付
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("productId", productId);
        // Each order is created for a quantity of one.
        param.put("quantity", 1);
        WebService.doRequest(1, WebInterface.PRODUCT_DETAIL, param, new CallBack() {
            @Override
            public void success(int responseCode, String message, String result) {
                ProductDetailBean productDetailBean = new Gson().fromJson(result, ProductDetailBean.class);
                final ProductDetailBean.ProductDetail ProductDetail = productDetailBean.getOrder();
                // Storing the order number here lets repeated taps skip pre-pay. The signing
                // request is then posted to the UI thread.
                productNumber = ProductDetail.getNumber();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      getAlipayParam();
                    }
                });
            }

            // This callback and error only log the message, so no payment is started.
            @Override
            public void success(String strAll) {
                T.log(strAll);
            }

            @Override
            public void error(String exception) {
                T.log(exception);
            }
        });
    }

    /**
     * 获取支付签名参数，并调起微信或支付宝支付
     */
    private void getAlipayParam() {
        //发送给服务器
        Map<String, Object> param = new HashMap<>();
        param.put("number", productNumber); //交易ID
        // Platform code 1 means WeChat Pay and 0 means Alipay.
        param.put("platform", isWeChatPay ? 1 : 0); //平台
        param.put("type", "APP"); //类型
        WebService.doRequest(1, WebInterface.PAY_SIGN, param, new CallBack() {
            @Override
            public void success(int responseCode, String message, final String data) {
                // Only a 200 response with non-empty data launches a payment. Any other response
                // is ignored.
                if (responseCode == 200) {
                    if (!TextUtils.isEmpty(data)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isWeChatPay) {
                                    //微信支付
                                    startWeChatPay(data);
                                } else {
                                    //支付宝支付
                                    startAliPay(data);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void success(String strAll) {
                T.log(strAll);
            }

            @Override
            public void error(String exception) {
                T.log(exception);
            }
        });
    }

    /**
     * 微信支付
     *
     * @param sign
     */
    private void startWeChatPay(String sign) {
        // Hides the loading indicator that the WeChat tap showed.
        hideLoading();
        PayReq request = new PayReq();
        JSONObject jsonObject;
        try {
            // The data must be JSON with the keys appid, partnerid, prepayid, noncestr, timestamp,
            // package and sign. A missing key throws JSONException, which is printed, and no
            // request is sent.
            jsonObject = new JSONObject(sign);
            String appId = jsonObject.getString("appid");
            api = WXAPIFactory.createWXAPI(this, appId, false);
            // Registers this activity as the event handler, so WeChat's reply can reach onResp.
            api.handleIntent(getIntent(), this);
            request.appId = appId;
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.packageValue = jsonObject.getString("package");
            request.sign = jsonObject.getString("sign");
            // The result comes back later through onNewIntent and then onResp.
            api.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用支付宝支付
     *
     * @param strSign
     */
    private void startAliPay(final String strSign) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread. The outcome is
        // passed back through handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                Map<String, String> result = alipay.payV2(strSign, true);
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                // Only result status "9000" counts as success. Every other status is reported as
                // failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    strPayResult = "支付成功";
                } else {
                    strPayResult = "支付失败";
                }
                handler.sendEmptyMessage(1);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    //开启定时器
    private void startTimer() {
        // Resets the count on each call. A new timer is created only when none is running, so a
        // second success during polling just restarts the count.
        times = 0;
        if (captchaTimer == null) {
            captchaTimer = new Timer();
            captchaTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    times++;
                    getOrderMessage();
                }
            }, 0, 1000);
        }
    }

    //验证是否支付成功
    private void getOrderMessage() {
        // Ticks 1 to 6 query the server. Tick 7, about six seconds after the start, sends
        // PAY_FAILURE, and the handler then cancels the timer.
        if (times > 6) {
            handler.sendEmptyMessage(PAY_FAILURE);
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("number", productNumber);
        WebService.doRequest(1, WebInterface.QUERY_ORDER_STATUS, param, new CallBack() {
            @Override
            public void success(int responseCode, String message, String result) {
                T.log(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without "status", or a body that is not JSON, throws JSONException.
                    // It is printed, and the next tick retries.
                    String status = jsonObject.getString("status");
                    if (responseCode == 200) {
                        // Only "success" ends polling. "prePay" or any other status leaves the
                        // next tick to ask again.
                        if (status.equals("success")) {
                            //success
                            SharePreferenceData.getInstance().addShareData("haveCoupon", "haveCoupon");
                            handler.sendEmptyMessage(PAY_SUCCESS);
                        } else if (status.equals("prePay")) {
                            //loading
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void success(String strAll) {
                T.log(strAll);
            }

            @Override
            public void error(String exception) {
                T.log(exception);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the one that WeChat delivered.
        setIntent(intent);
        // Routes WeChat's reply to onResp.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int code = baseResp.errCode;
        // errCode -2 (the user cancelled in the WeChat SDK) returns quietly. 0 is success, and any
        // other code is reported as failure.
        if (code == -2) {
            return;
        } else if (code == 0) {
            strPayResult = "支付成功";
        } else {
            strPayResult = "支付失败";
        }
        T.log(strPayResult);
        handler.sendEmptyMessage(1);
    }

    /**
     * 删除定时器
     */
    private void cancelTimer() {
        // Clearing the field after cancel lets startTimer create a fresh timer next time.
        if (captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer = null;
        }
    }
}
