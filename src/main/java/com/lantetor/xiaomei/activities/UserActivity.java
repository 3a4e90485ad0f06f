package com.lantetor.xiaomei.activities;

import android.os.Bundle;

import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.User;
import com.lantetor.xiaomei.fragment.UserFragment;

/**
 * 用户界面: hosts UserFragment, the user tab's page, with its return button shown.
 */
public class UserActivity extends BaseActivity {

    private UserFragment fragment;

    /**
     * The last one created; LoginActivity hands the logged-in user to it.
     */
    private static UserActivity instance;

    public static UserActivity getInstance() {
        return instance;
    }

    public void setUser(User user) {
        fragment.setUser(user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarNull();
        instance = this;
        // A recreated activity gets its fragment back from the fragment manager.
        fragment = (UserFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new UserFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
