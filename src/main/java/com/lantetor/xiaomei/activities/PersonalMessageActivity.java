/*
 * Shows the signed-in user's portrait, nickname, sex and city and lets each be changed. The user
 * object arrives in the intent as JSON; nickname, city, password and portrait are edited in child
 * screens whose results come back through onActivityResult, while sex is picked in a popup that
 * calls the server directly. After an accepted change the user object is updated, saved as JSON
 * under "userObj" in shared preferences, and the page is refreshed. Upload results and server
 * failure messages are posted to userHandler, which shows toasts and stores the new portrait.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.User;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.NxDialog;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmFileUtil;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息界面
 */
public class PersonalMessageActivity extends BaseActivity {

    /**
     * 定义用户使用字段
     */
    // 定义性别关键字
    private final int SEX = 2;
    // 男生标识
    String man = "m";

    /**
     * Values for msg.what in userHandler: TOAST_SHORT shows msg.obj as a toast, IMAGE_SUCCESS
     * treats msg.obj as the new portrait URL.
     */
    private final byte TOAST_SHORT = 0;
    private final byte IMAGE_SUCCESS = 1;

    private TextView tvSex, tvNickName, tvPlace;

    /**
     * 基础控件定义
     */
    private CircularImage userPortrait;

    /**
     * Local path of the image last chosen in the picker; userHandler copies it into the local
     * resource folder once the upload succeeds, so it must stay set until then.
     */
    private String userSelectImage;

    /**
     * 统一定义业务逻辑处理
     */
    private User user;// 它代表登陆的用户对象

    // 统一请求码管理
    static final int NICKNAME = 1;// 修改昵称
    static final int CITY = 4;// 修改住处
    /**
     * MODIFY_INFO is both the request code for the edit screen and the result code expected back;
     * the type extra, NICKNAME or CITY, then tells which field changed.
     */
    static final int MODIFY_INFO = 5;//收到返回值
    static final int RESET_PWD = 6;// 修改密码

    /**
     * 系统默认启动函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        initView();
        initData();
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        // Base handling runs before this screen's own buttons.
        super.onClick(v);
        // 界面跳转时使用的intent
        Intent intent = new Intent();
        switch (v.getId()) {
            // 更换头像
            case R.id.ll_change_head:
                // Request code 2 pairs with case 2 in onActivityResult; the single extra asks the
                // picker for one image.
                intent.putExtra("single", true);
                intent.setClass(this, ImageChooseActivity.class);
                startActivityForResult(intent, 2);
                break;
            // 修改昵称
            case R.id.ll_change_name:
                intent.putExtra("type", NICKNAME);
                // The current value is passed along so the edit screen can start from it.
                intent.putExtra("value", tvNickName.getText().toString());
                intent.setClass(this, UserModifyActivity.class);
                startActivityForResult(intent, MODIFY_INFO);
                break;
            // 修改性别
            case R.id.ll_change_sex:
                changeSexDialog();
                break;
            // 修改住处
            case R.id.ll_change_live:
                intent.putExtra("type", CITY);
                intent.putExtra("value", tvPlace.getText().toString());
                intent.setClass(this, UserModifyActivity.class);
                startActivityForResult(intent, MODIFY_INFO);
                break;
            // 修改登录密码
            case R.id.ll_change_pwd:
                // The password screen is started with RESET_PWD; onActivityResult acts only if it
                // finishes with that same code.
                intent = new Intent(this, UserPasswordActivity.class);
                startActivityForResult(intent, RESET_PWD);
                break;
            //退出登录
            case R.id.tv_exit:
                //首先提示用户是否退出，是则需要对临时变量进行清理
                NxDialog.showDialog(PersonalMessageActivity.this, getString(R.string.boolean_exit_login),
                        new NxDialog.DialogResult() {
                            @Override
                            public void clickResult(int which) {
                                // Only choice 1 clears the saved login data and closes the page;
                                // any other choice leaves everything as is.
                                if (which == 1) {
                                    clearUserInfo();
                                    finish();
                                }
                            }
                        }, getString(R.string.no), getString(R.string.yes));
                break;
            default:
                break;
        }
    }

    private void initView() {
        setTitle(getString(R.string.user));
        //用户头像
        userPortrait = (CircularImage) findViewById(R.id.ci_user_portrait);
        //改变头像
        LinearLayout llChangeHead = (LinearLayout) findViewById(R.id.ll_change_head);
        //用户名
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        LinearLayout llChangeName = (LinearLayout) findViewById(R.id.ll_change_name);
        //用户性别
        tvSex = (TextView) findViewById(R.id.tv_sex);
        LinearLayout llChangeSex = (LinearLayout) findViewById(R.id.ll_change_sex);
        //用户地区
        tvPlace = (TextView) findViewById(R.id.tv_live);
        LinearLayout llChangePlace = (LinearLayout) findViewById(R.id.ll_change_live);
        LinearLayout llChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
        //退出登录
        TextView tvExit = (TextView) findViewById(R.id.tv_exit);
        registerBtn(llChangeHead, llChangeName, llChangeSex, llChangePlace, llChangePwd, tvExit);
    }

    private void initData() {
        //获取当前用户，
        String json = getIntent().getStringExtra("user");
        // Without a user extra an empty User is used, so the fields show whatever its getters
        // return.
        if (TextUtils.isEmpty(json)) {
            user = new User();
        } else {
            Gson gson = new Gson();
            user = gson.fromJson(json, User.class);
        }
        //加载用户信息
        refreshUser();
    }

    private void refreshUser() {
        // Nothing is shown when no user object is available.
        if (user == null) return;
        //用户头像
        if (!TextUtils.isEmpty(user.getPortraitUri())) {
            // The portrait is loaded only when a URI is set, leaving the default image otherwise;
            // the stored URI is first turned into a URL by UtilPublic.
            ImageUtil.loadImage(this, UtilPublic.getUrlFromLocal(user.getPortraitUri()), userPortrait);
        }
        //用户昵称
        tvNickName.setText(user.getNickname());
        //用户性别
        showSex(user.getSex());
        //用户地区
        tvPlace.setText(user.getCity());
    }

    /**
     * 回调函数的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code the child screen set, not on the request code, so each child
        // must finish with the matching code (5, 2 or 6) for its case to run.
        switch (resultCode) {
            case MODIFY_INFO://修改信息回调
                // -1 matches neither NICKNAME nor CITY, so a result without a type extra changes
                // nothing.
                int type = data.getIntExtra("type", -1);
                String value;
                Gson gson;
                switch (type) {
                    case NICKNAME://修改用户昵称回调
                        value = data.getStringExtra("value");
                        //更新user nickname
                        user.setNickname(value);
                        //更新ui nickname
                        tvNickName.setText(value);
                        //更新预存好的用户信息
                        gson = new Gson();
                        // Saving the whole user as JSON keeps the stored copy in step with the
                        // screen; the CITY case does the same.
                        SharePreferenceData.getInstance().addShareData("userObj", gson.toJson(user));
                        break;
                    case CITY://修改用户地区回调
                        value = data.getStringExtra("value");
                        user.setCity(value);
                        tvPlace.setText(value);
                        gson = new Gson();
                        SharePreferenceData.getInstance().addShareData("userObj", gson.toJson(user));
                        break;
                    default:
                        break;
                }
                break;
            case 2://选择头像结果请求
                userSelectImage = data.getStringExtra("imageList");
                // An empty or missing image list leaves the current portrait in place and starts
                // no upload.
                if (!TextUtils.isEmpty(userSelectImage)) {
                    // The picked image is shown at once, before the upload finishes; the server
                    // URL only replaces the stored portrait after success.
                    ImageUtil.loadImage(this, userSelectImage, userPortrait);
                    changePortrait(userSelectImage);
                }
                break;
            case RESET_PWD:
                // After a password change the saved login is cleared and the user is sent to sign
                // in again.
                clearUserInfo();
                startActivity(this, this, UserLoginActivity.class);
                PersonalMessageActivity.this.finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取用户的图片地址，并进行压缩、上传操作
     */
    private void changePortrait(String portraitPath) {
        // 获取用户Id
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        // 将压缩后的文件路径put到链表中，进行后续的file uploading操作
        List<String> fileKey = new ArrayList<>();
        // The compressed copy keeps the original file name but lives in the temp folder:
        // /x/photo.jpg becomes the temp folder plus /photo.jpg.
        String compressedPath = ConstantUtil.getTempFileFolder() + "/" + XmFileUtil.getFileName(portraitPath);
        // 进行原图的压缩
        ImageUtil.compressPicture(portraitPath, compressedPath, 1024.0F);
        fileKey.add(compressedPath);
        // 进行文件的上传操作
        showLoading(getString(R.string.loading));
        // The file is sent under the form field "file", with the user id as the trailing argument.
        WebService.uploadFiles(WebInterface.CHANGE_PORTRAIT, "file", fileKey, null, new CallBack() {

            @Override
            public void error(String data) {
                // 文件上传失败
                hideLoading();
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = TOAST_SHORT;
                userHandler.sendMessage(msg);
            }

            @Override
            public void success(String data) {
                hideLoading();
            }

            @Override
            public void success(int code, String msg, String data) {
                // 用户上传图片成功
                if (code == 200) {
                    Message message = Message.obtain();
                    message.obj = data;
                    message.what = IMAGE_SUCCESS;
                    userHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.obj = msg;
                    message.what = TOAST_SHORT;
                    userHandler.sendMessage(message);
                }
            }
        }, userId);
    }


    /**
     * 上传正常或日常信息
     *
     * @param typeCode   上传的参数对应的code
     * @param strContent 上传的新参数内容
     */
    private void changeNormalInfo(final int typeCode, final String strContent) {
        // 上传昵称或性别至服务器,在此将typeCode对应的key清理出来
        String key = "";
        // Maps the type to the server field name; any other type leaves the key empty.
        switch (typeCode) {
            case NICKNAME:
                // 更新昵称至服务器逻辑
                key = "nickname";
                break;
            case SEX:
                // 更新性别至服务器逻辑,存于sharePreference中
                key = "sex";
                break;
            default:
                break;
        }
        // 获取用户Id
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        // The user id and new value go in the body, while the field name travels as the last
        // argument to doRequest.
        Map<String, Object> map = new HashMap<>(20);
        map.put("userId", userId);
        map.put("value", strContent);
        // 提交服务器进行数据更新操作
        WebService.doRequest(1, WebInterface.USER_INFO, map, new HandlerCallBack() {
            @Override
            public void error(String data) {
                toast(getString(R.string.update_failure));
            }

            @Override
            public void success(int code, String msg, String data) {
                if (code == 200) {
                    // 更新user缓存
                    if (typeCode == NICKNAME) {
                        user.setNickname(strContent);
                    } else {
                        user.setSex(strContent);
                    }
                    // 更新本地sharePreference
                    SharePreferenceData.getInstance().addShareData("userObj", new Gson().toJson(user));
                    // 刷新UI
                    refreshUser();
                } else {
                    // 提醒失败原因
                    Message message = Message.obtain();
                    message.obj = msg;
                    message.what = TOAST_SHORT;
                    userHandler.sendMessage(message);
                }
            }

            @Override
            public void success(String data) {

            }
        }, key);
    }

    /**
     * 更改用户性别
     */
    @SuppressLint("InflateParams")
    public void changeSexDialog() {
        // Dims the page to half opacity while the popup is open; the dismiss listener below sets
        // it back to 1.0.
        UtilPublic.getInstance().backgroundAlpha(this, 0.5f);//0.0-1.0
        Context mContext = PersonalMessageActivity.this;
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = mLayoutInflater.inflate(R.layout.activity_change_sex, null);
        // 创建PopupWindow对象
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        // A background drawable together with focus and outside touch lets a tap outside the popup
        // close it, which also runs the dismiss listener.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.showAtLocation(this.userPortrait, Gravity.CENTER, 0, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // popWindow隐藏时恢复屏幕正常透明度
                UtilPublic.getInstance().backgroundAlpha(PersonalMessageActivity.this, 1.0f);
            }
        });
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_sex);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            String label;

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_man counts as woman; the popup is closed either way.
                if (checkedId == R.id.rb_man) {
                    label = getString(R.string.man);
                    pw.dismiss();
                } else {
                    label = getString(R.string.woman);
                    pw.dismiss();
                }
                String sexCode;
                // The label is turned into the code sent to the server: "m" for man, "f"
                // otherwise.
                if (label.equals(getString(R.string.man))) {
                    sexCode = "m";
                } else {
                    sexCode = "f";
                }
                // 首先判断当前设置性别与原有性别是否相同
                if (!sexCode.equals(user.getSex())) {
                    changeNormalInfo(SEX, sexCode);
                }
            }
        });
    }

    /**
     * Overwrites five login-related entries with null; used on logout and after a password change.
     */
    private void clearUserInfo() {
        // 清除用户数据
        SharePreferenceData.getInstance().addShareData("userObj", null);
        SharePreferenceData.getInstance().addShareData("userId", null);
        SharePreferenceData.getInstance().addShareData("nickname", null);
        SharePreferenceData.getInstance().addShareData("portrait", null);
        SharePreferenceData.getInstance().addShareData("haveCoupon", null);
    }

    private void showSex(String sex) {
        String woman = getString(R.string.woman);
        String text = woman;
        // Only "m" shows as man; "f", null or any other value shows as woman.
        if (man.equals(sex)) text = getString(R.string.man);
        tvSex.setText(text);
    }

    /**
     * Created on the activity's thread, so messages posted from network callbacks are handled
     * there, where views and toasts can be touched.
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TOAST_SHORT:
                    T.showShort(msg.obj.toString());
                    break;
                case IMAGE_SUCCESS:
                    //上传成功
                    T.showShort(T.getStringById(R.string.upload_success));
                    //更新user
                    String url = msg.obj.toString();
                    user.setPortraitUri(url);
                    //更新预存好的用户信息
                    Gson gson = new Gson();
                    SharePreferenceData.getInstance().addShareData("userObj", gson.toJson(user));
                    //将所选图片复制到本地对应的资源路径
                    XmFileUtil.copyFile(userSelectImage, url.replace(WebInterface.resourceUrl, ConstantUtil.getScenicData()));
                default:
                    break;
            }
        }
    };

}
