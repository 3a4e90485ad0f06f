/*
 * Runs an Alipay payment in two stages. A button click builds the order parameters and sends them
 * to the server's signing endpoint. The returned signature is then appended to the order string
 * and handed to the Alipay SDK. The network callback and the payment thread both report back
 * through mHandler, so startPay and result logging run on the thread that created the activity.
 * getInfo must run before startPay, because startPay reads the mapValue and signInfo that getInfo
 * stores.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.unit.PayResult;
import com.lantetor.xiaomei.unit.PayUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayActivity extends BaseActivity {

    /**
     * Message codes for mHandler: SDK_PAY_RESULT carries the SDK's result map in msg.obj, and
     * GET_SIGN_SUCCESS has no payload and starts payment.
     */
    private static final int SDK_PAY_RESULT = 1;

    private static final int GET_SIGN_SUCCESS = 2;
    /**
     * Signature taken from the server response, set in getInfo's callback and read by startPay;
     * with mapValue it is the state shared between the two stages.
     */
    String signInfo;
    Map<String, String> mapValue;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_RESULT:
                    // The map returned by payV2 is wrapped and only logged; nothing on screen
                    // changes.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    T.log(payResult.toString());
                    break;
                case GET_SIGN_SUCCESS:
                    startPay();
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Points the Alipay SDK at its sandbox environment before any PayTask is created in
        // startPay.
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay);
        initView();
        initData();
    }

    private void initView() {
        Button btAlipay = (Button) findViewById(R.id.bt_alipay);
        registerBtn(btAlipay);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_alipay:
                getInfo();
                break;
        }

    }

    private String getInfo() {

        //参数初始化

        mapValue = PayUtil.buildAuthInfoMap();

        Map<String, Object> bizContent = new HashMap<>();
        // The server signs the string built with false, while startPay rebuilds the order with
        // true from this same mapValue, so both must come from one map.
        bizContent.put("content", PayUtil.buildOrderParam(mapValue, false));
        T.log(PayUtil.buildOrderParam(mapValue, false));


        WebService.doRequest(1, WebInterface.ALIPAY_SIGN, bizContent, new CallBack() {
            @Override
            public void success(int errorCode, String message, String responseMessage) {
                T.log("code" + errorCode + responseMessage);
                // Payment starts only when the code is 200 and the JSON body holds "sign"; other
                // codes and parse failures end the flow after logging.
                if (errorCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseMessage);
                        signInfo = jsonObject.getString("sign");
                        mHandler.sendEmptyMessage(GET_SIGN_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void success(String responseMessage) {
                T.log("result" + responseMessage);
            }

            @Override
            public void error(String responseMessage) {
                T.log("responseMessage" + responseMessage);
            }
        });


        return null;
    }

    private void startPay() {
        String orderInfo = PayUtil.buildOrderParam(mapValue, true);
        try {
            // The signature is URL-encoded because it is appended as a key=value pair, where
            // characters such as '+', '/' or '=' would otherwise be misread.
            String sign = URLEncoder.encode(signInfo, "UTF-8");
            String orderInfo1 = orderInfo + "&" + "sign=" + sign;
            final String orderInfo2 = orderInfo1;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread; true
                    // lets the SDK show its loading view, and the result map returns through
                    // mHandler as SDK_PAY_RESULT.
                    PayTask alipay = new PayTask(AliPayActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo2, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_RESULT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
