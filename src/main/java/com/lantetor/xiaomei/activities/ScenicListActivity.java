package com.lantetor.xiaomei.activities;

import android.os.Bundle;

import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.fragment.HomePageFragment;

/**
 * The scenic-area list of the area in the "area" extra (the whole country without it), as a
 * screen of its own: it shows the home tab's list, HomePageFragment.
 */
public class ScenicListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new HomePageFragment()).commit();
        }
    }

    /**
     * The list on screen, whose remark count a remark added from it updates.
     */
    public static HomePageFragment getInstance() {
        return HomePageFragment.getInstance();
    }
}
