/*
 * Shows one remark with its replies and lets the user toggle a like and post a reply. The remark
 * arrives as JSON in the spotRemark extra and fills a list header. Replies are fetched page by
 * page from REMARK_REPLIES for commentId, and state controls both the footer view and whether
 * scrolling to the bottom fetches more. Network callbacks post to replyHandler, which appends
 * replies, updates the footer and shows toasts. After a reply is posted, the handler adds it to
 * the list and raises the reply count here and in RemarkActivity.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.ReplyListAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PageDeal;
import com.lantetor.xiaomei.bean.Reply;
import com.lantetor.xiaomei.bean.ReplyList;
import com.lantetor.xiaomei.bean.SpotRemark;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemarkDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private ReplyListAdapter adapter;
    private View headerView, footerView;
    private EditText etInput;
    /**
     * Paging window for replies. Its from and to values go into each fetch, checkNoMore judges
     * from a page's size whether more exist, and addOne advances the window.
     */
    private PageDeal page = new PageDeal(0, 20, 20);
    private String commentId;

    /**
     * Index of this remark in RemarkActivity's list, or -1 when the extra is absent. A value of -1
     * disables the like toggle.
     */
    private int position = 0;
    private TextView tvSupport;
    private ImageView ivSupport;

    /**
     * Loading state read by setFooterViewState and onScrollStateChanged. Only BEFORE_LOADING lets
     * a scroll start another fetch.
     */
    private byte state;
    private final byte REFRESH_LIST = 0;
    private final byte SET_FOOTER = 1;
    private final byte TOAST_MSG = 2;
    private final byte ADD_FIRST = 3;
    /**
     * Network callbacks post here so that list, footer and toast work happens on the main thread
     * where the handler was built.
     */
    Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    // Replies are appended, not replaced, so each page adds to the ones already
                    // shown.
                    List<Reply> list = (List<Reply>) msg.obj;
                    adapter.addReplyList(list);
                    adapter.notifyDataSetChanged();
                    break;
                case SET_FOOTER:
                    setFooterViewState();
                    break;
                case TOAST_MSG:
                    T.showShort(msg.obj.toString());
                    break;
                case ADD_FIRST:
                    // The posted reply is built locally from the saved nickname and portrait
                    // instead of being reloaded from the server, then added through
                    // adapter.addReply.
                    String content = msg.obj.toString();
                    Reply reply = new Reply();
                    SharePreferenceData spd = SharePreferenceData.getInstance();
                    reply.setNickname(spd.getShareMessage("nickname"));
                    reply.setReplyContent(content);
                    reply.setPortraitUri(spd.getShareMessage("portrait"));
                    adapter.addReply(reply);
                    adapter.notifyDataSetChanged();
                    etInput.setText("");
                    // The header's reply count is parsed from its own text and incremented, so "3"
                    // becomes "4". RemarkActivity is told the list position so its own count stays
                    // in step.
                    TextView tvNumber = (TextView) headerView.findViewById(R.id.tv_reply_number);
                    int number = Integer.valueOf(tvNumber.getText().toString()) + 1;
                    tvNumber.setText("" + number);
                    if (RemarkActivity.getInstance() != null) {
                        RemarkActivity.getInstance().addReplyNumber(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Values of state. NO_ONE (no replies at all) and NO_MORE (end reached) both hide the footer.
     */
    private final byte BEFORE_LOADING = 0;
    private final byte LOADING = 1;
    private final byte NO_MORE = 2;
    private final byte NO_ONE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_detail);
        initView();
        initData();
    }

    private void initView() {
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        if (ivReturn != null) {
            ivReturn.setOnClickListener(this);
        }
        ListView lvReply = (ListView) findViewById(R.id.lv_reply);
        if (lvReply != null) {
            lvReply.setOnItemClickListener(this);

            // The header and footer are added before setAdapter, which older platform versions
            // require for addHeaderView.
            headerView = LayoutInflater.from(this).inflate(R.layout.header_reply, null);
            lvReply.addHeaderView(headerView);

            footerView = LayoutInflater.from(this).inflate(R.layout.home_list_more, null);
            lvReply.addFooterView(footerView);
            lvReply.setOnScrollListener(this);

            adapter = new ReplyListAdapter(this, new ArrayList<Reply>());
            lvReply.setAdapter(adapter);
        }

        etInput = (EditText) findViewById(R.id.et_reply);
        Button bSend = (Button) findViewById(R.id.b_send);
        if (bSend != null) {
            bSend.setOnClickListener(this);
        }
    }

    private void initData() {
        String json = getIntent().getStringExtra("spotRemark");
        Gson gson = new Gson();
        SpotRemark spotRemark = gson.fromJson(json, SpotRemark.class);

        // commentId must be read before the first fetch, because getRemarkFromServer sends it. The
        // header is filled after the request starts.
        position = getIntent().getIntExtra("position", -1);

        commentId = spotRemark.getCommentId();
        showLoading();
        // LOADING blocks onScrollStateChanged from starting a second fetch while the first page is
        // pending.
        state = LOADING;
        getRemarkFromServer();

        setRemark(spotRemark);
    }

    private void setRemark(SpotRemark remark) {
        CircularImage ci = (CircularImage) headerView.findViewById(R.id.ci_user_icon);
        ImageUtil.loadImage(this, remark.getPortraitUri(), ci);

        TextView tvName = (TextView) headerView.findViewById(R.id.tv_user_name);
        tvName.setText(remark.getNickname());
        tvName = (TextView) headerView.findViewById(R.id.tv_remark_time);
        tvName.setText(UtilPublic.long2String(remark.getTime()));

        tvName = (TextView) headerView.findViewById(R.id.tv_remark_content);
        tvName.setText(remark.getContent());

        ImageView imageView = (ImageView) headerView.findViewById(R.id.iv_picture);
        // Only the first of the comma-separated picture URLs is shown. When there are none, the
        // image view is removed from the layout.
        if (!TextUtils.isEmpty(remark.getPics())) {
            ImageUtil.loadImage(this, remark.getPics().split(",")[0], imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Any non-empty isSupport extra shows the like as set (drawable level 1) and displays the
        // server count plus one, so 5 shows as 6.
        String support = getIntent().getStringExtra("isSupport");
        tvSupport = (TextView) headerView.findViewById(R.id.tv_support_number);
        ivSupport = (ImageView) headerView.findViewById(R.id.iv_support);
        if (!TextUtils.isEmpty(support)) {
            ivSupport.getDrawable().setLevel(1);
            support = String.valueOf(remark.getSupportsNumber() + 1);
            tvSupport.setText(support);
        } else {
            support = remark.getSupportsNumber().toString();
            tvSupport.setText(support);
        }

        tvName = (TextView) headerView.findViewById(R.id.tv_reply_number);
        tvName.setText(remark.getReplyNumber().toString());

        RelativeLayout rlSupport = (RelativeLayout) headerView.findViewById(R.id.rl_support);
        rlSupport.setOnClickListener(this);

    }

    /**
     * The map carries ordering by time and the current window, and the comment id is passed
     * separately as the last argument.
     */
    private void getRemarkFromServer() {
        Map<String, Object> map = new HashMap<>();
        map.put("by", "time");
        map.put("from", page.getFrom());
        map.put("to", page.getTo());

        WebService.doRequest(0, WebInterface.REMARK_REPLIES, map,
                new CallBack() {
                    @Override
                    public void success(int code, String message, String data) {
                        if (code == 200) {
                            // When checkNoMore reports the last page, loading stops. Otherwise the
                            // window advances and state returns to BEFORE_LOADING, so the next
                            // scroll to the end loads again. The list is refreshed in both cases.
                            List<Reply> list = new Gson().fromJson(data, ReplyList.class).getReplies();
                            if (page.checkNoMore(list.size())) {
                                RemarkDetailActivity.this.state = NO_MORE;
                                replyHandler.sendEmptyMessage(SET_FOOTER);
                            } else {
                                page.addOne();
                                RemarkDetailActivity.this.state = BEFORE_LOADING;
                                replyHandler.sendEmptyMessage(SET_FOOTER);
                            }
                            Message msg = Message.obtain();
                            msg.what = REFRESH_LIST;
                            msg.obj = list;
                            replyHandler.sendMessage(msg);

                        } else if (code == 204) {
                            if (page.getFrom() == 0) {
                                RemarkDetailActivity.this.state = NO_ONE;
                                replyHandler.sendEmptyMessage(SET_FOOTER);
                            } else {
                                RemarkDetailActivity.this.state = NO_MORE;
                                replyHandler.sendEmptyMessage(SET_FOOTER);
                            }
                        }
                    }

                    @Override
                    public void error(String error) {
                        hideLoading();
                        // The same window may be asked for again by scrolling to the footer.
                        RemarkDetailActivity.this.state = BEFORE_LOADING;
                        replyHandler.sendEmptyMessage(SET_FOOTER);
                        Message msg = Message.obtain();
                        msg.obj = getString(R.string.net_error);
                        msg.what = TOAST_MSG;
                        replyHandler.sendMessage(msg);
                    }

                    @Override
                    public void success(String data) {
                        hideLoading();
                    }
                }, commentId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.rl_support:
                // Without a list position the like cannot be reported back, so the click does
                // nothing.
                if (position == -1) {
                    break;
                }
                // Drawable level 0 means not liked and 1 means liked. Each click flips the level,
                // moves the shown count by one without going below 0, and tells RemarkActivity to
                // add or remove commentId parsed as an int.
                switch (ivSupport.getDrawable().getLevel()) {
                    case 0:
                        ivSupport.getDrawable().setLevel(1);
                        Integer integer = Integer.valueOf(tvSupport.getText().toString()) + 1;
                        tvSupport.setText(integer.toString());
                        RemarkActivity.getInstance().addSupportId(Integer.valueOf(commentId));
                        break;
                    case 1:
                        ivSupport.getDrawable().setLevel(0);
                        integer = Integer.valueOf(tvSupport.getText().toString()) - 1;
                        integer = integer > 0 ? integer : 0;
                        tvSupport.setText(integer.toString());
                        RemarkActivity.getInstance().minusSupportId(Integer.valueOf(commentId));
                        break;
                }
                break;
            case R.id.b_send:
                hideSoftInput(v);
                // Whitespace-only input is rejected and the field is cleared. Otherwise the
                // untrimmed text is sent.
                String content = etInput.getText().toString();
                if (!content.trim().equals("")) {
                    addReply(content);
                } else {
                    T.showShort(getString(R.string.no_content));
                    etInput.setText("");
                }
                break;
            default:
                break;
        }
    }

    private void addReply(final String content) {
        Map<String, Object> map = new HashMap<>();
        SharePreferenceData spd = SharePreferenceData.getInstance();
        String userId = spd.getShareMessage("userId");
        // Without a saved userId, the user is sent to the login screen and nothing is posted.
        if (userId == null) {
            T.showShort(getString(R.string.please_login));
            startActivity(RemarkDetailActivity.this, RemarkDetailActivity.this, UserLoginActivity.class);
            return;
        }

        showLoading();
        map.put("userId", userId);
        map.put("content", content);
        // Same endpoint as the fetch, with 1 instead of 0 as the first argument. On code 200
        // success(int, ...) queues ADD_FIRST, while success(String) hides the loading indicator
        // and queues the success toast.
        WebService.doRequest(1, WebInterface.REMARK_REPLIES, map, new CallBack() {
            @Override
            public void success(int code, String message, String data) {
                if (code == 200) {
                    Message msg = Message.obtain();
                    msg.obj = content;
                    msg.what = ADD_FIRST;
                    replyHandler.sendMessage(msg);
                }
            }

            @Override
            public void error(final String error) {
                hideLoading();
            }

            @Override
            public void success(String result) {
                hideLoading();
                Message msg = Message.obtain();
                msg.obj = getString(R.string.reply_success);
                msg.what = TOAST_MSG;
                replyHandler.sendMessage(msg);
            }
        }, commentId);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Maps state onto the footer. The progress bar is visible only while LOADING, and NO_ONE and
     * NO_MORE hide the text as well.
     */
    private void setFooterViewState() {
        ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        TextView textView = (TextView) footerView.findViewById(R.id.tv_desc);
        switch (state) {
            case BEFORE_LOADING:
                progressBar.setVisibility(View.GONE);
                textView.setText(getString(R.string.load_more));
                break;
            case LOADING:
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.load_more));
                break;
            case NO_ONE:
            case NO_MORE:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when scrolling stops with the
        // footer row visible. state becomes LOADING before the request, so repeated idle events
        // send no duplicates.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                view.getLastVisiblePosition() == view.getCount() - 1) {
            if (state == BEFORE_LOADING) {
                state = LOADING;
                setFooterViewState();
                getRemarkFromServer();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
