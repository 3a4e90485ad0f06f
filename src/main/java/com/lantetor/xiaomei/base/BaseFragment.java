/*
 * Base for the app's fragments. It builds a shared loading dialog in onCreate and lets views route
 * clicks to this fragment's onClick, which subclasses override. A static factory turns a tab title
 * into one of four page fragments, and static helpers launch activities from the activity that
 * ActivityController reports as current. The lifecycle overrides only pass through to the
 * framework.
 */
package com.lantetor.xiaomei.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.fragment.DestinationFragment;
import com.lantetor.xiaomei.fragment.HomePageFragment;
import com.lantetor.xiaomei.fragment.TravelCustomizeFragment;
import com.lantetor.xiaomei.fragment.UserFragment;
import com.lantetor.xiaomei.tools.ActivityController;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.view.ShapeLoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BaseFragment";

    protected ShapeLoadingDialog xmLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate...");
        // The dialog is created here, so showLoading and hideLoading must not be called before
        // onCreate; until then xmLoading is null.
        initLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Matches the title against the strings that T.getStringById gives for four resource ids. A
     * title in another language than the current resources, or any other text, yields null, which
     * callers must handle.
     */
    public static BaseFragment newInstance(String pageTitle){
        if(TextUtils.equals(pageTitle, T.getStringById(R.string.home_page))){
            return new HomePageFragment();
        }else if (TextUtils.equals(pageTitle, T.getStringById(R.string.destination))){
            return new DestinationFragment();
        }else if (TextUtils.equals(pageTitle, T.getStringById(R.string.travel_customize))){
            return new TravelCustomizeFragment();
        }else if (TextUtils.equals(pageTitle, T.getStringById(R.string.user))){
            return new UserFragment();
        }else {
            return null;
        }
    }

    /**
     * 绑定控件的点击事件
     * @param views 控件
     */
    protected void registerBtn(View...views){
        // Every view passed in gets this fragment as its only click listener, replacing any
        // listener it had. A null element throws.
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initLoading(){
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        xmLoading = new ShapeLoadingDialog(getActivity());
        xmLoading.setCanceledOnTouchOutside(false);
        xmLoading.setLoadingText(getString(R.string.loading));
    }

    /**
     * 显示默认加载框
     */
    protected void showLoading(){
        xmLoading.show();
    }

    /**
     * 显示加载框
     * @param tip 提示文字
     */
    protected void showLoading(String tip){
        // The new text stays on the shared dialog, so a later showLoading() with no argument shows
        // this tip rather than the default loading string.
        xmLoading.setLoadingText(tip);
        xmLoading.show();
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoading(){
        xmLoading.dismiss();
    }

    /**
     * 跳转Activity
     * @param targetActivity 目标Activity
     */
    protected static void startActivity(Activity currentActivity, Class targetActivity){
        // The intent's target is resolved against currentActivity, but it is started from
        // ActivityController's current activity, so that one must be non-null.
        Context context = ActivityController.getCurrentActivity();
        Intent intent = new Intent();
        intent.setClass(currentActivity, targetActivity);
        context.startActivity(intent);
    }

    /**
     * 跳转Activity
     * @param targetActivity 目标Activity
     * @param params 依次为键、值的Intent参数
     */
    protected static void startActivity(Class targetActivity, String...params){
        Activity currentActivity = ActivityController.getCurrentActivity();
        Intent intent = new Intent();
        if (null != params && params.length > 0){
            int size = params.length;
            // Reads params in key/value pairs: ("id","5","name","x") puts extras id=5 and name=x.
            // An odd count throws on the last key, because params[i+1] is past the end.
            for (int i = 0; i< size;i+=2){
                intent.putExtra(params[i], params[i+1]);
            }
        }
        intent.setClass(currentActivity, targetActivity);
        currentActivity.startActivity(intent);
    }

}
