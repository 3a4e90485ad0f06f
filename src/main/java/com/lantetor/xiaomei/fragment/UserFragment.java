package com.lantetor.xiaomei.fragment;

import com.lantetor.xiaomei.base.BaseFragment;

/**
 * Tab of MainActivity.
 */
public class UserFragment extends BaseFragment {
}
