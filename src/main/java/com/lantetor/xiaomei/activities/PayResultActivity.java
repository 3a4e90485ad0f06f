/*
 * Shows the outcome of a payment: product name, payment method and amount are read from the
 * launching intent's extras and written into the page, and the return button closes it.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;

/**
 * 付款结果页面
 *
 */

public class PayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();
    }
    
	private void initView(){
        setTitle(getString(R.string.pay_result));
        String productName=getIntent().getStringExtra("productName");
        String payStyle=getIntent().getStringExtra("payStyle");
        // The amount key is spelled "PayMoney" with a capital P, unlike the other two keys, so
        // callers must use that exact key.
        String payMoney=getIntent().getStringExtra("PayMoney");
        TextView tvReturn=(TextView)findViewById(R.id.tv_return);
        TextView tvProductName=(TextView)findViewById(R.id.tv_product_name);
        TextView tvPayStyle=(TextView)findViewById(R.id.tv_pay_style);
        TextView tvPayMoney=(TextView)findViewById(R.id.tv_pay_money);
        
        registerBtn(tvReturn);
        tvProductName.setText(productName);
        tvPayStyle.setText(payStyle);
        tvPayMoney.setText(payMoney);
    }
    
    @Override
    public void onClick(View v) {
        // The base handling runs first; only the return button is handled here, and it just closes
        // the page.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_return:
            	finish();
        }
    }
    
}
