package com.lantetor.xiaomei.activities;

import android.os.Bundle;

import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.fragment.DestinationFragment;

/**
 * Province picker as a screen of its own: it shows the destination tab's picker,
 * DestinationFragment, and returns the picked area as extra "area" with result code 1.
 */
public class AreaChooseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new DestinationFragment()).commit();
        }
    }
}
