/*
 * Shows one sales opportunity, passed in through the intent, as a list of expandable sections
 * (base info, contacts, follow-up records, user, other info) with a bottom bar of actions chosen
 * by the opportunity's library. onCreate reads the extras and then builds the list. The base-info
 * section is filled and expanded shortly after that; the other sections are filled on their first
 * tap from the already loaded BaseInfo, and a per-section flag plus the adapter's static
 * expanded-state map keep them in step. Action buttons either open another screen for a result or
 * ask for confirmation, and a confirmed action sends a Task request whose success listener sets
 * RESULT_OK and finishes. Scrolling hides the bottom bar and stopping brings it back, with the
 * final visibility decided when the animation ends.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.Contact;
import com.dortefen.crm.qudao.logic.base.bean.FollowRecord;
import com.dortefen.crm.qudao.logic.base.bean.WubaUser;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.AppointOppActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.EditCompanyNameActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.EditTelActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.NewFollowOppActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppBindDialogActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.adapter.OppDetailAdapter;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.ActionCallback;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.OppDetailCellListener;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.RefreshCallback;
import com.dortefen.crm.qudao.logic.crm.oppdetail.listener.ValuePairCallback;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppBaseInfoLayout;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppContactsLayout;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppDetailCellView;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppDetailContainer;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppFollowUpLayout;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppOtherInfoLayout;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.OppUsernameLayout;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 商机详情页
 */
public class OppCRMDetailAcrivity extends BaseActivity implements View.OnClickListener,
        Animation.AnimationListener, AbsListView.OnScrollListener, OppDetailCellListener, ActionCallback, RefreshCallback, Response.ErrorListener, SimpleDialogListener {

    /**
     * Title bar from BaseActivity; onCreate hides its right part and makes its left button close
     * this screen.
     */
    private MisTitleBar titleBar;

    // 底部按钮（预约、跟进、释放等）
    private LinearLayout bottomBar;
    /**
     * updateBottomBar shows either this button or orderButton for the temporary and private
     * libraries, depending on whether an appointment time is set.
     */
    private Button cancelOrderButton;
    private Button orderButton;
    private Button followButton;
    private Button transferButton;
    private Button releaseButton;
    /**
     * Visible only for public-pool opportunities; it opens OppBindDialogActivity, and the library
     * type that screen returns is sent in the bind request.
     */
    private Button bindButton;

    // 底部栏显隐动画
    private Animation bottomShowAnim;
    private Animation bottomHideAnim;

    // cell展开和收缩动画
    private Animation expandAnim;
    /**
     * expandCell and collapseCell replace these two animations' listeners with their own, so after
     * first use the activity's onAnimationEnd no longer hears them.
     */
    private Animation collapseAnim;

    /**
     * A list whose position 0 is the header view, so the sections start at list position 1.
     */
    private OppDetailContainer detailContainer;
    private OppDetailAdapter detailAdapter;

    // 上个页面传来的库类型
    private int libType;

    // 各项所在位置
    private final int SECTION_BASE_INFO = 1;
    /**
     * The SECTION_ values are list positions that count the header at 0, so the adapter position
     * and expanded-state key of a section is its value minus one; for example contacts is list
     * position 2 and key 1.
     */
    private final int SECTION_CONTACTS = 2;
    private final int SECTION_FOLLOW_UP = 3;
    private final int SECTION_USERNAME = 4;
    private final int SECTION_OTHER_INFO = 5;

    // 是否显示过其它信息
    private boolean otherInfoShown;
    // 是否显示过联系人信息
    private boolean contactsShown;
    // 是否显示过跟进记录
    private boolean followUpShown;
    // 是否显示过用户信息
    private boolean usersShown;

    /**
     * Overwritten in readIntentExtras by the intent extra, which leaves it null when the extra is
     * absent; most methods check for null before using it.
     */
    private BaseInfo baseInfo = new BaseInfo();
    // 关键字
    private KeyWordObject keyWord = null;

    /**
     * Read from the intent with a default of true and handed to OppOtherInfoLayout.bindInfo when
     * the other-info section is first filled.
     */
    private boolean addressAble = true;

    /**
     * Sent as the "source" value of every bind request made from this screen.
     */
    private static final String BIND_SRC_DETAIL = "2";

    /**
     * readIntentExtras must run before initViews, because initViews reads baseInfo and libType to
     * build the adapter, the bottom bar and the bind toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCRMContentView(R.layout.wuba_act_crm_opp_detail_new);
        titleBar = getTitleBar();
        titleBar.setRightLayoutVisiable(false);
        titleBar.setTitleText(getResources().getString(
                R.string.opp_detail));
        // Closes the screen without setting a result, unlike the action paths that set RESULT_OK.
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        readIntentExtras();
        initViews();
    }

    /**
     * 初始化页面所需实体
     */
    private void readIntentExtras() {
        Intent originIntent = getIntent();

        // After this block keyWord is never null: a missing extra and a null parcel both give an
        // empty KeyWordObject, so the bind request can call keyWord.getKeyWord() directly.
        if (originIntent.hasExtra("action_data_key_word")) {
            keyWord = (KeyWordObject) originIntent.getParcelableExtra("action_data_key_word");
            if(keyWord == null){
                keyWord = new KeyWordObject();
            }
        } else {
            keyWord = new KeyWordObject();
        }

        addressAble = originIntent.getBooleanExtra("action_to_detail_address_able", true);
        // Null when the extra is missing; then updateBottomBar hides the bar and the delayed
        // showBaseInfo call is skipped.
        baseInfo = (BaseInfo) originIntent.getSerializableExtra("action_opp_base_info");
        // The default 6 is one of the two library types (5 and 6) for which onAnimationEnd may
        // show the bottom bar.
        libType = originIntent.getIntExtra("action_to_detail_lib_type", 6);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化容器
        detailContainer = (OppDetailContainer) findViewById(R.id.opp_container);

        // 底部操作按钮类
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        orderButton =  (Button) findViewById(R.id.order_btn);
        followButton =  (Button) findViewById(R.id.follow_btn);
        transferButton =  (Button) findViewById(R.id.transfer_btn);
        releaseButton =  (Button) findViewById(R.id.release_btn);
        bindButton = (Button) findViewById(R.id.bind_btn);
        cancelOrderButton =  (Button) findViewById(R.id.cancel_order_btn);
        // Runs only after all six buttons are found, since it sets their visibility.
        updateBottomBar();

        // 添加头部和尾部视图
        TextView footer = (TextView) LayoutInflater.from(this).inflate(R.layout.wuba_view_crm_expand_footer, null);
        // The header takes list position 0, which is why every SECTION_ constant starts at 1.
        LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wuba_view_crm_expand_header_detail, null);
        // setHeight takes pixels, so the footer is 100 px tall on every screen density.
        footer.setHeight(100);
        detailContainer.addHeaderView(header);
        detailContainer.addFooterView(footer);

        detailAdapter = new OppDetailAdapter(this, libType);
        detailAdapter.setActionListener(this);
        detailContainer.setAdapter(detailAdapter);
        // Scroll state changes drive the bottom bar hide and show animations in
        // onScrollStateChanged.
        detailContainer.setOnScrollListener(this);

        // 刚进详情页就展开基本信息项
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 50 ms after setup to give the list time to lay out its rows, because
                // showBaseInfo looks the base-info row up among the container's current children.
                if (baseInfo != null)
                    showBaseInfo(baseInfo);
            }
        }, 50);

        // 加载动画
        loadAnimations();
        // 绑定监听器
        bindClickListeners();

        // 商机不能绑定时提示原因
        if (baseInfo != null && baseInfo.getLibraryTypeId() == 2) {
            // Runs only when the library type id is 2 and both binds are refused: a single
            // non-null reason is shown alone, two equal reasons are shown once, two different
            // reasons are joined by a line break, and two null reasons show nothing.
            if (!baseInfo.isCanBindToPrivateLibrary() && !baseInfo.isCanBindToTemporaryLibrary()) {
                if (baseInfo.getCanNotBindToTemporaryLibraryMsg() == null && baseInfo.getCanNotBindToPrivateLibraryMsg() != null) {
                    ToastUtil.showToast(getApplicationContext(), baseInfo.getCanNotBindToPrivateLibraryMsg(), false);
                } else if (baseInfo.getCanNotBindToTemporaryLibraryMsg() != null && baseInfo.getCanNotBindToPrivateLibraryMsg() == null) {
                    ToastUtil.showToast(getApplicationContext(), baseInfo.getCanNotBindToTemporaryLibraryMsg(), false);
                } else if (baseInfo.getCanNotBindToTemporaryLibraryMsg() != null && baseInfo.getCanNotBindToPrivateLibraryMsg() != null) {
                    if (baseInfo.getCanNotBindToTemporaryLibraryMsg().equals(baseInfo.getCanNotBindToPrivateLibraryMsg())) {
                        ToastUtil.showToast(getApplicationContext(), baseInfo.getCanNotBindToTemporaryLibraryMsg(), false);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), baseInfo.getCanNotBindToTemporaryLibraryMsg() + "\n" + baseInfo.getCanNotBindToPrivateLibraryMsg(), false);
                    }
                }
            }
        }

    }

    /**
     * 更新底部按钮（根据不同商机的不同状态）
     */
    private void updateBottomBar() {
        // Without an opportunity there is nothing to act on, so the whole bar is hidden.
        if (baseInfo == null) {
            bottomBar.setVisibility(View.GONE);
        } else {
            // The library is matched by its display name: the temporary library gets follow,
            // release and transfer; the private library gets follow and release; the public pool
            // gets only bind.
            if ("临时库".equals(baseInfo.libraryTypeName)) {
                followButton.setVisibility(View.VISIBLE);
                releaseButton.setVisibility(View.VISIBLE);
                transferButton.setVisibility(View.VISIBLE);
                bindButton.setVisibility(View.GONE);

                // An empty or null appointment time offers booking; any set time offers cancelling
                // instead.
                if (TextUtils.isEmpty(baseInfo.appointmentTime)) {
                    // 没预约就显示预约按钮
                    orderButton.setVisibility(View.VISIBLE);
                    cancelOrderButton.setVisibility(View.GONE);
                } else {
                    orderButton.setVisibility(View.GONE);
                    cancelOrderButton.setVisibility(View.VISIBLE);
                }
            } else if ("私有库".equals(baseInfo.libraryTypeName)) {
                followButton.setVisibility(View.VISIBLE);
                releaseButton.setVisibility(View.VISIBLE);
                transferButton.setVisibility(View.GONE);
                bindButton.setVisibility(View.GONE);

                if (TextUtils.isEmpty(baseInfo.appointmentTime)) {
                    orderButton.setVisibility(View.VISIBLE);
                    cancelOrderButton.setVisibility(View.GONE);
                } else {
                    orderButton.setVisibility(View.GONE);
                    cancelOrderButton.setVisibility(View.VISIBLE);
                }
            } else if ("公海".equals(baseInfo.libraryTypeName)) {
                // Public-pool opportunities can only be bound, so every other action is hidden.
                bindButton.setVisibility(View.VISIBLE);
                orderButton.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                releaseButton.setVisibility(View.GONE);
                transferButton.setVisibility(View.GONE);
                cancelOrderButton.setVisibility(View.GONE);
            } else {
                // Any other library name, including null, hides the whole bar.
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All six buttons share onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        orderButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
    }

    /**
     * Loads the two bottom-bar animations and the two arrow animations used by expandCell and
     * collapseCell.
     */
    private void loadAnimations() {
        bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_bottom_show);
        bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_bottom_hide);

        expandAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_spinner_expand);
        collapseAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_spinner_collapse);

        // The activity listens to all four at first; onAnimationEnd uses bottomShowAnim identity
        // to decide whether the bar ends visible.
        bottomShowAnim.setAnimationListener(this);
        bottomHideAnim.setAnimationListener(this);
        expandAnim.setAnimationListener(this);
        collapseAnim.setAnimationListener(this);
    }

    //-------------------------------------------------------------------------
    //
    //                  按钮点击回调
    //
    //-------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Created up front but only used by the branches that start another screen.
        Intent intent = new Intent();

        // canHandleClick returns true for every view, so each click reaches the switch.
        if (!canHandleClick(v))
            return;

        switch (v.getId()) {
            case R.id.follow_btn:
                // Any stage text containing "100" blocks a new follow-up with a toast; otherwise
                // the follow-up screen opens for request 17.
                if (baseInfo.getOpportunityStage().contains("100")) {
                    ToastUtil.showToast(this.getApplicationContext(),
                            "该商机完成度为100%，不能跟进！",
                            false);
                } else {
                    startFollowUp(intent);
                }
                break;
            case R.id.order_btn:
                // Request 21; when that screen returns RESULT_OK, onActivityResult finishes this
                // screen without setting a result of its own.
                intent.setClass(OppCRMDetailAcrivity.this, AppointOppActivity.class);
                intent.putExtra("opportunityId", baseInfo.getOpportunityId());
                startActivityForResult(intent, 21);
                break;
            case R.id.release_btn:
                // Release, transfer and cancel-appointment only open a dialog whose request code
                // is the button id; the request is sent from onPositiveButtonClicked once the user
                // confirms.
                SimpleDialogFragment.create(this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("确定要释放该条商机吗？").setPositiveButton("确定").setNegativeButton("取消").setRequestCode(R.id.release_btn).show();

                break;

            case R.id.transfer_btn:
                SimpleDialogFragment.create(this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("确定要转私有库吗？").setPositiveButton("确定").setNegativeButton("取消").setRequestCode(R.id.transfer_btn).show();
                break;

            case R.id.bind_btn:
                // Request 20; the bind request is built in onActivityResult from the library type
                // the dialog returns.
                intent.setClass(OppCRMDetailAcrivity.this, OppBindDialogActivity.class);
                startActivityForResult(intent, 20);
                overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                break;

            case R.id.cancel_order_btn:
                SimpleDialogFragment.create(this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("确定要取消预约吗？").setPositiveButton("确定").setNegativeButton("取消").setRequestCode(R.id.cancel_order_btn).show();
                break;

            case R.id.loading_cancel:
                dismissLoadingDialog();
                break;
        }
    }

    /**
     * Passes the whole BaseInfo to the follow-up screen as a serializable extra and waits on
     * request 17.
     */
    private void startFollowUp(Intent intent) {
        intent.setClass(OppCRMDetailAcrivity.this, NewFollowOppActivity.class);
        intent.putExtra("action_to_follow_base_info", baseInfo);
        startActivityForResult(intent, 17);
        overridePendingTransition(R.anim.wuba_enter_trans_anim, R.anim.wuba_exit_scale_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful follow-up passes RESULT_OK on to this screen's caller and then closes
            // this screen.
            case 17: // 跟进商机
                if (resultCode == RESULT_OK) {
                    // 提交跟进成功地回到本页面的时候需要结束
                    OppCRMDetailAcrivity.this.setResult(RESULT_OK);
                    finish();
                }
                break;
            // Requests 18 and 19 only show the loading dialog on success; 19 also requires a
            // non-empty release code in the returned data.
            case 18:
                if (resultCode == RESULT_OK) {
                    showLoadingDialog(R.string.submiting_message, false, null);
                }
                break;
            case 19:
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra("action_back_detail_release_code");
                    if (!TextUtils.isEmpty(code)) {
                        showLoadingDialog(R.string.submiting_message, false, null);
                    }
                }
                break;
            case 20: // 绑定商机
                if (resultCode == RESULT_OK) {
                    // A missing extra gives 0, which the request below sends as the string "0".
                    int bindLibType = data.getIntExtra("action_to_detail_lib_type",0);
                    showLoadingDialog(R.string.submiting_message, false, null);
                    // The bind request combines the search key word, the opportunity owner, its
                    // id, the chosen library type and its name; BindListener handles success and
                    // onErrorResponse handles failure.
                    Task.nearbindOpp(buildBindParams(keyWord.getKeyWord(), baseInfo.getOwnerId(), baseInfo.getOpportunityId(), bindLibType + "", baseInfo.getOpportunityName()),
                            new BindListener(), this);
                }
                break;
            case 21: // 预约商机
                if (resultCode == RESULT_OK) {
                    // 提交预约后回到本页面的时候需要结束
                    finish();
                }
                break;
            case 22: // 编辑公司名称
                // Edits update the in-memory BaseInfo and only rewrite the two text views, leaving
                // the section layout in place; an empty returned value changes nothing.
                if (resultCode == RESULT_OK) {
                    String newCompanyName = data.getStringExtra("company_name");
                    if (!TextUtils.isEmpty(newCompanyName)) {
                        baseInfo.setCustomerName(newCompanyName);
                        refreshBaseInfoText();
                    }
                }
                break;
            case 23: // 编辑公司电话
                if (resultCode == RESULT_OK) {
                    String newCompanyTel = data.getStringExtra("company_tel");
                    if (!TextUtils.isEmpty(newCompanyTel)) {
                        baseInfo.setTelephone(newCompanyTel);
                        refreshBaseInfoText();
                    }
                }
                break;
        }

        // The superclass sees every result after the codes above are handled, including codes this
        // switch does not match.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Each confirmed action shows the loading dialog before sending its request; the matching
        // success listener or onErrorResponse dismisses it.
        switch (requestCode) {
            case R.id.cancel_order_btn: // 取消预约弹框
                showLoadingDialog(R.string.submiting_message, false, null);
                Task.cancelAppiontment(buildCancelOrderParams(), new CancelOrderListener(), this);
                break;
            case R.id.release_btn: // 释放商机弹框
                showLoadingDialog(R.string.submiting_message, false, null);
                Task.releaseOpportunity(buildReleaseParams(), new ReleaseListener(), this);
                break;
            case R.id.transfer_btn: // 转入私有库弹框
                showLoadingDialog(R.string.submiting_message, false, null);
                Task.bindTmpToPrivate(buildTransferParams(), new TransferListener(), this);
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable data) {
        switch (requestCode) {
            // Request 305 comes from showCallConfirm, which stores the phone number as the
            // dialog's data, so the cast to String holds here.
            case 305: //电话dialog
                // With no usable SIM the call is not attempted and only a short toast is shown.
                if (ToastUtil.isSimAvailable(this)) {
                    callPhone((String) data);
                } else {
                    Toast.makeText(this, "SIM卡不可用！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * ACTION_CALL places the call at once without a dialer step and needs the CALL_PHONE
     * permission, so the confirmation dialog is the user's only prompt.
     */
    private void callPhone(String number) {
        Intent intent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Declining any confirmation dialog sends no request and leaves every field unchanged.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * The shared error listener of all four Task requests: it removes the loading dialog before
     * passing the error on, so the screen stays open after a failed action.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissLoadingDialog();

        callback.onException(volleyError);
    }

    // 取消预约
    private HashMap<String, String> buildCancelOrderParams() {
        // User identity comes from stored preferences; bspId and salesId are both read from the
        // same preference key and so always carry the same value.
        HashMap<String, String> cancelOrderParams = new HashMap<>();
        cancelOrderParams.put("opportunityId", baseInfo.getOpportunityId());
        cancelOrderParams.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        cancelOrderParams.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
        cancelOrderParams.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        // String concatenation turns the order id into the form sent in the request.
        cancelOrderParams.put("orderId", baseInfo.getOrderId()+"");
        cancelOrderParams.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        cancelOrderParams.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));

        return cancelOrderParams;
    }

    /**
     * Handles a successful cancel request by closing the screen with RESULT_OK after a toast.
     */
    private class CancelOrderListener implements Response.Listener {

        public void showCancelSuccess(String result) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), getString(R.string.cancel_order_success), false);
            OppCRMDetailAcrivity.this.setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onResponse(Object response) {
            // The response is cast to String before being handed on.
            showCancelSuccess((String) response);
        }
    }

    /**
     * Uses the same identity fields as the cancel request, keyed by the opportunity id alone.
     */
    private HashMap<String, String> buildTransferParams() {
        HashMap<String, String> transferParams = new HashMap<>();
        transferParams.put("opportunityId", baseInfo.getOpportunityId());
        transferParams.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        transferParams.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        transferParams.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        transferParams.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        transferParams.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));

        return transferParams;
    }

    /**
     * On success the opportunity has moved to the private library, so the screen closes with
     * RESULT_OK.
     */
    private class TransferListener implements Response.Listener {

        public void showTransferSuccess(String result) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), "转入私有库成功", false);
            OppCRMDetailAcrivity.this.setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onResponse(Object response) {
            showTransferSuccess((String) response);
        }
    }

    /**
     * The request needs no more than the opportunity id and the stored identity fields.
     */
    private HashMap<String, String> buildReleaseParams() {
        HashMap<String, String> releaseParams = new HashMap<>();
        releaseParams.put("opportunityId", baseInfo.getOpportunityId());
        releaseParams.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        releaseParams.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        releaseParams.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        releaseParams.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        releaseParams.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        // Always an empty string, since this screen asks for no release reason.
        releaseParams.put("releaseReson", "");

        return releaseParams;
    }

    /**
     * Mirrors the other success listeners: dismiss the loading dialog, toast, set RESULT_OK and
     * finish.
     */
    private class ReleaseListener implements Response.Listener {

        public void showReleaseSuccess(String result) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), "释放商机成功", false);
            OppCRMDetailAcrivity.this.setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onResponse(Object response) {
            showReleaseSuccess((String) response);
        }
    }

    /**
     * Every optional value is sent as an empty string when it is null or empty, so the request
     * always carries every key.
     */
    private HashMap<String, String> buildBindParams(String hitWord, String oppOwnerId,
                                                    String opportunityId, String protectType, String oppName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        if(TextUtils.isEmpty(oppOwnerId)){
            params.put("oppOwnerId", "");
        }else{
            params.put("oppOwnerId", oppOwnerId);
        }
        if(TextUtils.isEmpty(opportunityId)){
            params.put("opportunityId", "");
        }else{
            params.put("opportunityId", opportunityId);
        }
        if(TextUtils.isEmpty(protectType)){
            params.put("opportunityType", "");
        }else{
            params.put("opportunityType", protectType);
        }
        if(TextUtils.isEmpty(oppName)){
            params.put("oppName","");
        }else{
            params.put("oppName",oppName);
        }
        if(TextUtils.isEmpty(hitWord)){
            params.put("hitword","");
        }else{
            params.put("hitword", hitWord);
        }
        // The library type is sent under both "opportunityType" and "protectType"; it is built
        // from an int, so it is never empty, for example "0" when no type was returned.
        params.put("protectType", protectType); // 临时、私有
        params.put("source", BIND_SRC_DETAIL);
        return params;
    }

    /**
     * A successful bind ends this screen with RESULT_OK after the toast.
     */
    private class BindListener implements Response.Listener {

        public void showBindSuccess(String result) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), "绑定成功", false);
            OppCRMDetailAcrivity.this.setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onResponse(Object response) {
            showBindSuccess((String) response);
        }
    }
    /**
     * 各项展开
     */
    @Override
    public void onCellClick(OppDetailCellView cell, int position) {
        // Only the contacts branch looks the cell up again by list position; the other branches
        // use the cell that was passed in or let their loader find it.
        OppDetailCellView currCell = null;


        switch (position) {
            // Base info is already filled by showBaseInfo, so a tap on position 0 only expands it
            // again.
            case 0:
                expandCell(cell);
                OppDetailAdapter.expandedStates.put(position, true);
                break;
            case 1: // 联系人item
                if (contactsShown) {
                    expandCell(cell);
                    OppDetailAdapter.expandedStates.put(position, true);
                } else {
                    if (baseInfo != null && baseInfo.customer != null) {
                        // Converts a list position into a child index of the visible rows: with
                        // the first visible position 0 the contacts row is child 2, and after
                        // scrolling one row down it is child 1; the row must be on screen for
                        // getChildAt to return it.
                        int currCellIndex = SECTION_CONTACTS
                                - detailContainer.getFirstVisiblePosition();
                        currCell = (OppDetailCellView) detailContainer.getChildAt(currCellIndex)
                                .findViewWithTag(OppDetailCellView.class.getName());
                        List<Contact> contacts = baseInfo.customer.contacts;
                        if (contacts != null) {
                            if (contacts.size() == 0) {
                                ToastUtil.showToast(getApplicationContext(),
                                        "没有联系人信息",
                                        false);
                            } else {
                                showContacts(contacts, currCell);
                            }
                        }
                        // Set even when the list is null or empty, so the "no contacts" toast
                        // appears once and later taps just expand the cell.
                        contactsShown = true;
                    }
                }
                break;
            case 2:
                // followUpShown is set only by showFollowRecords, so while there are no records
                // each tap repeats the toast and nothing expands.
                if (followUpShown) {
                    expandCell(cell);
                    OppDetailAdapter.expandedStates.put(position, true);
                } else {
                    loadFollowRecords();
                }
                break;
            case 3:
                // usersShown is set only by showUsername, so a missing user keeps showing the
                // toast on each tap.
                if (usersShown) {
                    expandCell(cell);
                    OppDetailAdapter.expandedStates.put(position, true);
                } else {
                    loadUsers();
                }
                break;
            case 4:
                // Other info is built the first time from baseInfo alone, with no empty case of
                // its own.
                if (otherInfoShown) {
                    expandCell(cell);
                    OppDetailAdapter.expandedStates.put(position, true);
                } else {
                    loadOtherInfo();
                }
                break;
        }
    }

    /**
     * 各项收缩
     */
    @Override
    public void onCellLongClick(OppDetailCellView cell, int position) {
        // A long tap collapses base info at any time but collapses the other sections only once
        // they have been filled.
        switch (position) {
            case 0:
                collapseCell(cell);
                OppDetailAdapter.expandedStates.put(position, false);
                break;
            case 1: // 联系人item
                if (contactsShown) {
                    collapseCell(cell);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
            case 2:
                if (followUpShown) {
                    collapseCell(cell);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
            case 3:
                if (usersShown) {
                    collapseCell(cell);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
            case 4:
                if (otherInfoShown) {
                    collapseCell(cell);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
        }
    }


    /**
     * A null user or a user with an empty name shows a toast and leaves usersShown false.
     */
    private void loadUsers() {
        // As with the other loaders, the section row has to be laid out on screen for this child
        // lookup to work.
        int currCellIndex = SECTION_USERNAME
                - detailContainer.getFirstVisiblePosition();
        OppDetailCellView currCell = (OppDetailCellView) detailContainer.getChildAt(currCellIndex)
                .findViewWithTag(OppDetailCellView.class.getName());

        if (baseInfo != null) {
            WubaUser user = baseInfo.users;
            if (user == null) {
                ToastUtil.showToast(getApplicationContext(),
                        "没有用户信息",
                        false);
            } else if (TextUtils.isEmpty(user.name)) {
                ToastUtil.showToast(getApplicationContext(),
                        "没有用户信息",
                        false);
            } else {
                showUsername(user, currCell, true);
            }
        }
    }

    /**
     * Fills the other-info section each time it is called; onCellClick calls it only while
     * otherInfoShown is false.
     */
    private void loadOtherInfo() {
        int currCellIndex = SECTION_OTHER_INFO
                - detailContainer.getFirstVisiblePosition();
        OppDetailCellView currCell = (OppDetailCellView) detailContainer.getChildAt(currCellIndex)
                .findViewWithTag(OppDetailCellView.class.getName());
        if (baseInfo != null) {
            showOtherInfo(baseInfo, currCell);
        }
    }

    /**
     * A null record list does nothing and an empty one shows a toast; otherwise the records are
     * added and the section expands.
     */
    private void loadFollowRecords() {
        int currCellIndex = SECTION_FOLLOW_UP
                - detailContainer.getFirstVisiblePosition();
        OppDetailCellView currCell = (OppDetailCellView) detailContainer.getChildAt(currCellIndex)
                .findViewWithTag(OppDetailCellView.class.getName());

        if (baseInfo != null) {
            List<FollowRecord> records = baseInfo.activities;
            if (records != null) {
                if (records.size() == 0) {
                    ToastUtil.showToast(getApplicationContext(),
                            "没有跟进记录信息",
                            false);
                } else {
                    showFollowRecords(records, currCell);
                }
            }
        }
    }

    /**
     * Appends one row per record without clearing the container, so the followUpShown guard is
     * what keeps a second call from duplicating rows.
     */
    private void showFollowRecords(List<FollowRecord> records, OppDetailCellView cell) {
        LinearLayout llContainer = (LinearLayout) cell.findViewById(R.id.item_container);
        for (FollowRecord record : records) {
            OppFollowUpLayout followUpLayout = new OppFollowUpLayout(this);
            followUpLayout.bindRecord(record);
            llContainer.addView(followUpLayout);
        }

        followUpShown = true;
        expandCell(cell);
        // SECTION_FOLLOW_UP minus one is 2, the same key onCellClick and onCellLongClick use for
        // this section.
        OppDetailAdapter.getExpandedStates().put(SECTION_FOLLOW_UP - 1, true);
    }

    /**
     * 展开cell并切换箭头图标
     */
    private void expandCell(OppDetailCellView cell) { // 展开
        // The listener is replaced right after startAnimation, before the animation begins on the
        // next frame, so the new listener gets its start callback.
        final ImageView toggle = (ImageView) cell.findViewById(R.id.toggle_img);
        toggle.startAnimation(expandAnim);
        expandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                toggle.setImageResource(R.drawable.wuba_mis_crm_zhankai);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The cell expands at once while the arrow animation runs.
        cell.expand();
    }

    /**
     * 收起cell并切换箭头图标
     */
    private void collapseCell(OppDetailCellView cell) { // 收起
        // Same pattern as expandCell, but the arrow image is set when the animation ends, not when
        // it starts.
        final ImageView toggle = (ImageView) cell.findViewById(R.id.toggle_img);
        toggle.startAnimation(collapseAnim);
        collapseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toggle.setImageResource(R.drawable.wuba_mis_crm_zhankai);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cell.collapse();
    }

    /**
     * Adds one row per contact without clearing, relying on contactsShown to stop a second fill;
     * the expanded-state key is 1.
     */
    private void showContacts(List<Contact> contacts, OppDetailCellView cell) {
        LinearLayout llContainer = (LinearLayout) cell.findViewById(R.id.item_container);

        for (Contact contact : contacts) {
            OppContactsLayout contactsLayout = new OppContactsLayout(this);
            contactsLayout.bindContact(contact);
            llContainer.addView(contactsLayout);
        }
        expandCell(cell);
        OppDetailAdapter.getExpandedStates().put(SECTION_CONTACTS - 1, true);
        contactsShown = true;
    }

    private void showUsername(WubaUser user, OppDetailCellView cell, boolean hasEdit) {
        "招聘".equals(baseInfo.productLineName);
        // Unlike the other fill methods, this one clears the container first, so calling it twice
        // leaves a single user row.
        LinearLayout llContainer = (LinearLayout) cell.findViewById(R.id.item_container);
        llContainer.removeAllViews();
        OppUsernameLayout usernameLayout = new OppUsernameLayout(this);
        usernameLayout.bindUser(user);
        llContainer.addView(usernameLayout);

        expandCell(cell);
        OppDetailAdapter.getExpandedStates().put(SECTION_USERNAME - 1, true);
        usersShown = true;
    }

    // 添加其它信息
    private void showOtherInfo(BaseInfo info, OppDetailCellView cell) {
        // Appends without clearing; otherInfoShown keeps onCellClick from calling it again.
        LinearLayout itemContainer = (LinearLayout) cell.findViewById(R.id.item_container);
        OppOtherInfoLayout otherInfoLayout = new OppOtherInfoLayout(this);
        otherInfoLayout.bindInfo(info, addressAble);
        itemContainer.addView(otherInfoLayout);
        expandCell(cell);
        OppDetailAdapter.getExpandedStates().put(SECTION_OTHER_INFO - 1, true);
        otherInfoShown = true;
    }

    /**
     * 展开基本信息项并填充全局数据
     */
    private void showBaseInfo(final BaseInfo info) {
        // Clears and rebuilds the base-info row, wiring the name, telephone and call callbacks; it
        // binds the field baseInfo, which is the object its only caller passes.
        int currCellIndex = SECTION_BASE_INFO
                - detailContainer.getFirstVisiblePosition();
        OppDetailCellView cell = (OppDetailCellView) detailContainer.getChildAt(currCellIndex)
                .findViewWithTag(OppDetailCellView.class.getName());
        LinearLayout llContainer = (LinearLayout) cell.findViewById(R.id.item_container);
        llContainer.removeAllViews();
        OppBaseInfoLayout baseInfoLayout = new OppBaseInfoLayout(this);
        baseInfoLayout.setOnEditComNameListener(this);
        baseInfoLayout.setOnEditTelListener(this);
        // The second value of the pair is ignored; only the phone number goes into the
        // confirmation dialog.
        baseInfoLayout.setOnCallPhoneListener(new ValuePairCallback() {
            @Override
            public void onValuesReady(String phone, String from) {
                showCallConfirm(phone);
            }
        });
        baseInfoLayout.bindData(baseInfo);
        llContainer.addView(baseInfoLayout);

        // Key 0 is marked expanded before the container expands list position 1, the same section
        // counted with the header.
        OppDetailAdapter.getExpandedStates().put(SECTION_BASE_INFO - 1, true);

        detailContainer.expandItem(SECTION_BASE_INFO);
    }

    /**
     * 更新基本信息文字
     */
    private void refreshBaseInfoText() {
        // Expects the OppBaseInfoLayout placed by showBaseInfo to be child 0 of the container, so
        // it has to run after that method has filled the row.
        int currCellIndex = SECTION_BASE_INFO
                - detailContainer.getFirstVisiblePosition();
        OppDetailCellView cell = (OppDetailCellView) detailContainer.getChildAt(currCellIndex)
                .findViewWithTag(OppDetailCellView.class.getName());
        LinearLayout llContainer = (LinearLayout) cell.findViewById(R.id.item_container);
        OppBaseInfoLayout baseInfoLayout = (OppBaseInfoLayout) llContainer.getChildAt(0);
        TextView tvCompanyName = (TextView) baseInfoLayout.findViewById(R.id.baseinfo_company_name_txt);
        TextView tvCompanyTel = (TextView) baseInfoLayout.findViewById(R.id.baseinfo_company_tel_txt);
        // Adds the icon again as the telephone's left drawable, 10 px from the text, along with
        // the new text.
        Drawable mianfei = getResources().getDrawable(R.drawable.wuba_shuaidan_mianfei);
        mianfei.setBounds(0, 0, mianfei.getIntrinsicWidth(), mianfei.getIntrinsicHeight());
        tvCompanyTel.setCompoundDrawablesWithIntrinsicBounds(mianfei, null, null,
                null);
        tvCompanyTel.setCompoundDrawablePadding(10);
        tvCompanyName.setText(baseInfo.getCustomerName());
        tvCompanyTel.setText(baseInfo.getTelephone());

    }

    /**
     * The message is the prompt plus the number and a question mark, for example the number "123"
     * gives "确认拨打123？"; with an empty number only the prompt is shown.
     */
    private void showCallConfirm(final String telephone) {
        StringBuffer phone = new StringBuffer();
        phone.append("确认拨打");
        if(!TextUtils.isEmpty(telephone)){
            phone.append(telephone);
            phone.append("？");
        }
        SimpleDialogFragment.create(this, getSupportFragmentManager()).setTitle("温馨提示")
                .setMessage(phone.toString()).setRequestCode(305).setPositiveButton("确定").setData(telephone).setNegativeButton("取消").setCancelable(false)
                .setCanceledOnTouchOutside(true).showNow();
    }

    /**
     * 跳转编辑公司名字
     */
    @Override
    public void onAction() {
        // Opens the company-name editor for request 22; onActivityResult reads the new name from
        // the "company_name" extra.
        Intent intent = new Intent(this, EditCompanyNameActivity.class);
        intent.putExtra("baseinfo", baseInfo);
        startActivityForResult(intent, 22);
    }

    /**
     * 修改联系电话
     */
    @Override
    public void onRefresh() {
        // Opens the telephone editor for request 23; onActivityResult reads the new number from
        // the "company_tel" extra.
        Intent intent = new Intent(this, EditTelActivity.class);
        intent.putExtra("baseinfo", baseInfo);
        startActivityForResult(intent, 23);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * 监听列表滚动动作，滚动时隐藏底部栏，停止后显示
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging both start the hide animation and going idle starts the
        // show animation; onAnimationEnd then sets the bar's final visibility.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                bottomBar.startAnimation(bottomShowAnim);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                bottomBar.startAnimation(bottomHideAnim);
                break;
            case SCROLL_STATE_FLING:
                bottomBar.startAnimation(bottomHideAnim);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The expanded-state map is static and outlives this activity, so it is emptied here and
        // the next detail screen starts with nothing marked expanded.
        OppDetailAdapter.expandedStates.clear();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the show animation can leave the bar visible, and only for library types
        // 5 and 6 when the opportunity is null or owned by the stored owner id; with type 6 and
        // owners "A" and "B" the bar ends hidden.
        if (animation == bottomShowAnim) {
            if (libType == 5 || libType == 6) {
                if (baseInfo != null
                        && !baseInfo.getOwnerId().equals(PrefsUtil.getString("com.dortefen.crm.ownerid"))) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else
                bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Returns true for every view, so onClick never filters a click.
     */
    private boolean canHandleClick (View target) {
        return true;
    }

}
