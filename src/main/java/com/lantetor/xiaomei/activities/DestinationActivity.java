package com.lantetor.xiaomei.activities;

import android.os.Bundle;

import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.fragment.TravelCustomizeFragment;

/**
 * 目的地选择: hosts TravelCustomizeFragment; a pick goes back to the caller with result code 18.
 */

public class DestinationActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TravelCustomizeFragment()).commit();
        }
    }
}
