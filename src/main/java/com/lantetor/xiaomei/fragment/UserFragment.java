/*
 * Shows the signed-in user's portrait and nickname above a fixed five-entry menu, and sends taps
 * to the matching screens. The header is first filled from the stored portrait and nickname. On
 * each resume it is redrawn from the stored userObj JSON, falling back to a default portrait and a
 * please-login text when none is stored. When a userId is stored, the user info is also requested
 * from the server, and a REFRESH_USER message makes userHandler run refreshUser. Tapping the
 * portrait opens the personal page with the user as JSON, or the login screen when no userId is
 * stored.
 */
package com.lantetor.xiaomei.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.DownFileActivity;
import com.lantetor.xiaomei.activities.OpinionActivity;
import com.lantetor.xiaomei.activities.PersonalMessageActivity;
import com.lantetor.xiaomei.activities.UserActivity;
import com.lantetor.xiaomei.activities.UserLoginActivity;
import com.lantetor.xiaomei.activities.UserOrderActivity;
import com.lantetor.xiaomei.activities.UserRemarkListActivity;
import com.lantetor.xiaomei.activities.UserRouteActivity;
import com.lantetor.xiaomei.base.BaseFragment;
import com.lantetor.xiaomei.bean.User;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.Utility;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.view.CircularImage;

/**
 * 用户界面: the user tab of MainActivity, and the page UserActivity shows.
 */
public class UserFragment extends BaseFragment {
    /**
     * Set in initView to the host activity; the adapter and the intents use it as their context.
     */
    private Activity activity;
    /**
     * Inflated anew in every onCreateView; the private findViewById looks up views inside it.
     */
    private View view;
    private CircularImage ciHeadPortrait;
    private TextView tvUserName;
    private ListView lvUser;
    /**
     * Set by setUser, by the server reply or by refreshUser from the stored userObj. It is sent as
     * JSON when the portrait is tapped and can still be null then.
     */
    private User user;

    /**
     * Handler code that makes userHandler call refreshUser; the byte widens to the int what field.
     */
    private final byte REFRESH_USER = 0x01;

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_user, container, false);
        initView();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header each time the page comes back, so stored user data written on another
        // screen shows up.
        refreshUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.ci_head_portrait:
                // A stored userId is taken as being logged in; without one, the tap leads to
                // login.
                if (SharePreferenceData.getInstance().getShareMessage("userId") != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, PersonalMessageActivity.class);
                    intent.putExtra("user", new Gson().toJson(user));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        activity = getActivity();
        ciHeadPortrait = (CircularImage) findViewById(R.id.ci_head_portrait);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        lvUser = (ListView) findViewById(R.id.lv_user);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        // The return button is shown only when the host is UserActivity; in other hosts it keeps
        // the layout's visibility.
        if (ivReturn != null && activity instanceof UserActivity) {
            ivReturn.setVisibility(View.VISIBLE);
        }
        registerBtn(ivReturn, ciHeadPortrait);
    }

    private void initData() {
        // Order matters: stored values fill the header first, then the menu is built, then the
        // server request is sent, and its reply redraws the header later.
        initFromLocal();
        initUserList();
        getUserInfoFromServer();
    }

    private void initUserList() {
        // Parallel arrays: row i shows img[i] with title[i], and the click switch below uses the
        // same positions, so all three must change together.
        final int[] img = {R.mipmap.ic_review, R.mipmap.ic_user_route, R.mipmap.ic_down, R.mipmap.ic_user_order, R.mipmap.ic_opinion};
        final int[] title = {R.string.my_comments, R.string.my_route, R.string.my_down, R.string.my_order, R.string.feedback};

        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The row count comes from img, so title needs at least as many entries.
                return img.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on each call, and convertView is not reused.
                View view = View.inflate(activity, R.layout.item_user, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_type);
                TextView textView = (TextView) view.findViewById(R.id.tv_type);
                imageView.setImageResource(img[position]);
                textView.setText(getString(title[position]));
                return view;
            }
        };
        lvUser.setAdapter(baseAdapter);
        // Runs after setAdapter, since the list height is worked out from the rows the adapter
        // supplies.
        Utility.setListViewHeightBasedOnChildren(lvUser);

        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Comments, routes and orders go through
                        // UtilPublic.userLoginStartActivity; downloads and feedback are started
                        // directly.
                        UtilPublic.userLoginStartActivity(UserRemarkListActivity.class);
                        break;
                    case 1:
                        UtilPublic.userLoginStartActivity(UserRouteActivity.class);
                        break;
                    case 2:
                        startActivity(DownFileActivity.class);
                        break;
                    case 3:
                        UtilPublic.userLoginStartActivity(UserOrderActivity.class);
                        break;
                    case 4:
                        startActivity(OpinionActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initFromLocal() {
        // With a stored userId, the stored portrait path is turned into a URL and loaded, and the
        // stored nickname is shown. Otherwise the layout's defaults stay until refreshUser runs.
        if (SharePreferenceData.getInstance().getShareMessage("userId") != null) {
            String url = UtilPublic.getUrlFromLocal(SharePreferenceData.getInstance().getShareMessage("portrait"));
            ImageUtil.loadImage(activity, url, ciHeadPortrait);
            String username = SharePreferenceData.getInstance().getShareMessage("nickname");
            tvUserName.setText(username);
        }
    }

    private void getUserInfoFromServer() {//从网络获取信息
        // No request is made without a stored userId. The id goes to doRequest as its trailing
        // argument, with no parameter map.
        final String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        if (userId != null) {
            WebService.doRequest(0, WebInterface.USER_INFO, null, new CallBack() {
                @Override
                public void success(String data) {

                }

                @Override
                public void success(int mark, String msg, String data) {
                    // On 200 the reply body is parsed into user, and the redraw is posted to
                    // userHandler rather than done here.
                    if (mark == 200) {
                        user = new Gson().fromJson(data, User.class);
                        userHandler.sendEmptyMessage(REFRESH_USER);
                    }
                }

                @Override
                public void error(String msg) {
                }
            }, userId);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_USER:
                    refreshUser();
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshUser() {//设置数据
        // The stored userObj, not the server reply, drives this redraw. When it is non-empty it
        // replaces user, so a server reply parsed into user is overwritten here.
        String userData = SharePreferenceData.getInstance().getShareData("userObj");

        if (!TextUtils.isEmpty(userData)) {
            user = new Gson().fromJson(userData, User.class);
            // The portrait is loaded only while the host is not finishing, since the loader takes
            // the activity as its context; the nickname is set regardless.
            if (!activity.isFinishing()) {
                String url = UtilPublic.getUrlFromLocal(user.getPortraitUri());
                ImageUtil.loadImage(activity, url, ciHeadPortrait);
            }
            tvUserName.setText(user.getNickname());
        } else {
            // No stored user: a default portrait and the please-login text are shown.
            ciHeadPortrait.setImageResource(R.drawable.user_portrait);
            tvUserName.setText(getString(R.string.please_login));
        }
    }


    /**
     * Looks up ids in this fragment's inflated view, so it works only after onCreateView has set
     * view.
     */
    private View findViewById(int id) {
        return view.findViewById(id);
    }

    private void finish() {
        activity.finish();
    }

    /**
     * Builds an explicit intent for the class and passes it to the fragment's own
     * startActivity(Intent).
     */
    private void startActivity(Class cls) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        startActivity(intent);
    }

}
