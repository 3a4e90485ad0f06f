/*
 * Lets the user write a remark, with optional pictures, about either a scenic area or a spot, and
 * submit it. initData decides from the intent extras which id the remark targets. Picture paths
 * come back from ImageChooseActivity through onActivityResult into the grid adapter. Submitting
 * compresses each picture into the temp folder and uploads the copies together with the text.
 * Upload callbacks post to remarkAddHandler, which shows toasts, updates the comment count shown
 * in ScenicListActivity and closes the screen with result 1.
 */
package com.lantetor.xiaomei.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.RemarkAddListAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.ScenicListItem;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.XMDialog;
import com.lantetor.xiaomei.tools.XmFileUtil;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemarkAddActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Message codes for remarkAddHandler: SUBMIT_SUCCESS closes the screen after updating counts,
     * and TOAST_SHORT shows msg.obj as text.
     */
    private final byte SUBMIT_SUCCESS = 1;
    private final byte TOAST_SHORT = 2;

    private EditText editText;
    private RemarkAddListAdapter adapter;

    /**
     * Only one of the two ids is set by initData, and isScenic tells submitRemark which one to
     * send and which endpoint to call.
     */
    private String scenicId, spotId;
    private Boolean isScenic;

    /**
     * The handler is built while the activity is constructed, so it runs on the main thread.
     * Upload callbacks post to it rather than touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler remarkAddHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Increments the count of the item whose TextView ScenicListActivity currently
                // holds, both in the bean and on screen, so "7" becomes "8". The item is read from
                // the view's tag, so that tag must be a ScenicListItem.
                case SUBMIT_SUCCESS:
                    T.showShort(getString(R.string.add_success));
                    if (ScenicListActivity.getInstance() != null) {
                        if (ScenicListActivity.getInstance().tvComments != null) {
                            TextView tv = ScenicListActivity.getInstance().tvComments;
                            ScenicListItem item = (ScenicListItem) tv.getTag();
                            int commentCount = Integer.parseInt(item.getComments().toString());
                            item.setComments(commentCount + 1 + "");
                            tv.setText("" + (commentCount + 1));
                        }
                    }
                    // Result code 1 with an empty intent tells the caller that a remark was added.
                    setResult(1, new Intent());
                    finish();
                    break;
                case TOAST_SHORT:
                    T.showShort(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_add);

        initView();
        initData();
    }

    private void initView() {
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        if (ivReturn != null) {
            ivReturn.setOnClickListener(this);
        }

        editText = (EditText) findViewById(R.id.et_content);

        GridView gridView = (GridView) findViewById(R.id.gv_pictures);
        // The adapter starts empty, and pictures are added only through onActivityResult.
        adapter = new RemarkAddListAdapter(this, new ArrayList<String>());
        if (gridView != null) {
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }

        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
        if (tvSubmit != null) {
            tvSubmit.setOnClickListener(this);
        }
    }

    private void initData() {
        // A non-empty spotId wins. Otherwise the remark targets scenicId, which stays null if
        // neither extra was passed.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("spotId"))) {
            spotId = getIntent().getStringExtra("spotId");
            isScenic = false;
        } else {
            scenicId = getIntent().getStringExtra("scenicId");
            isScenic = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The clicked view's tag is expected to hold the picture path. An empty path shows a
            // toast instead of opening the viewer.
            case R.id.rci_image:
                final String path = v.getTag().toString();
                if (TextUtils.isEmpty(path)) {
                    T.showShort(getString(R.string.no_image));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ImageViewSelectActivity.class);
                    intent.putExtra("show", "mark");
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
                break;
            case R.id.ib_delete:
                // The path is read before the dialog opens so the callback removes the picture
                // that was clicked. Removal happens only when the dialog reports 1.
                final String pathDelete = v.getTag().toString();
                XMDialog.showDialog(this, getString(R.string.prompt),
                        getString(R.string.sure_delete),
                        new XMDialog.DialogResult() {
                            @Override
                            public void clickResult(int result) {
                                if (result == 1) {
                                    adapter.removePath(pathDelete);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                break;
            case R.id.b_add_image:
                // Storage permission is checked before choosing pictures. If it is not yet
                // granted, the answer arrives in onRequestPermissionsResult under
                // PERMISSION_WRITE, which then opens the chooser.
                int permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_WRITE);
                } else {
                    toImageChoose();
                }
                break;
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_submit:
                // The text is trimmed, so whitespace-only input counts as empty and nothing is
                // submitted.
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    T.showShort(getString(R.string.no_content));
                } else {
                    editText.clearFocus();
                    XMDialog.showDialog(this, getString(R.string.prompt),
                            getString(R.string.surer_submit),
                            new XMDialog.DialogResult() {
                                @Override
                                public void clickResult(int result) {
                                    if (result == 1) {
                                        submitRemark();
                                    }
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int PERMISSION_WRITE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_WRITE) {
            // An empty grantResults array is treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toImageChoose();
            } else {
                T.showShort(getString(R.string.root_error));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request code for ImageChooseActivity. onActivityResult compares the result code it receives
     * against this value.
     */
    static final int ADD_IMAGE = 2;

    private void toImageChoose() {
        Intent intent = new Intent();
        intent.setClass(this, ImageChooseActivity.class);
        startActivityForResult(intent, ADD_IMAGE);
    }

    private void submitRemark() {
        String id;
        WebInterface method;
        // isScenic picks both the id and the endpoint together, so the two always match.
        if (isScenic) {
            id = scenicId;
            method = WebInterface.ADD_SCENIC_COMMENT;
        } else {
            id = spotId;
            method = WebInterface.ADD_SPOT_COMMENT;
        }
        // The loading indicator is hidden in the success(String) and error callbacks below.
        showLoading(getString(R.string.loading));

        SharePreferenceData spd = SharePreferenceData.getInstance();
        String userId = spd.getShareMessage("userId");
        String content = editText.getText().toString().trim();

        // Each picture is compressed into the temp folder under its source file name, and those
        // copies, not the originals, go into uploadList. For example, /x/a.jpg becomes
        // <tempFolder>/a.jpg.
        List<String> paths = adapter.getPicturePaths();
        List<String> uploadList = new ArrayList<>();
        String folder = ConstantUtil.getTempFileFolder();
        for (String picturePath : paths) {
            String target = folder + "/" + XmFileUtil.getFileName(picturePath);
            ImageUtil.compressPicture(picturePath, target, 1024);
            uploadList.add(target);
        }

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("content", content);

        // The files are sent under the field name "file", with userId and content as form fields
        // and the target id passed as the last argument.
        WebService.uploadFiles(method, "file", uploadList, map, new CallBack() {
            @Override
            public void success(int code, String message, String data) {
                // Only 200 counts as success. Any other code shows the returned message text as a
                // toast.
                if (code == 200) {
                    remarkAddHandler.sendEmptyMessage(SUBMIT_SUCCESS);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = message;
                    msg.what = TOAST_SHORT;
                    remarkAddHandler.sendMessage(msg);
                }
            }

            @Override
            public void error(final String error) {
                // Any transport error shows the generic network error text rather than a server
                // message.
                hideLoading();
                Message msg = Message.obtain();
                msg.obj = getString(R.string.net_error);
                msg.what = TOAST_SHORT;
                remarkAddHandler.sendMessage(msg);
            }

            @Override
            public void success(String result) {
                hideLoading();
            }
        }, id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a click on the last grid cell hides the soft keyboard.
        if (position == adapter.getCount() - 1) {
            hideSoftInput(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, so ImageChooseActivity must finish with result code
        // ADD_IMAGE. The comma-separated imageList extra is split and appended, so "a.jpg,b.jpg"
        // adds two paths after any already chosen.
        switch (resultCode) {
            case ADD_IMAGE:
                String paths = data.getStringExtra("imageList");
                List<String> list = new ArrayList<>();
                Collections.addAll(list, paths.split(","));
                adapter.addPicturePaths(list);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
