/*
 * Shows one sales opportunity as a list of expandable cells and a bottom bar of actions for it.
 * The BaseInfo passed in the launching intent feeds every cell. The base-info cell is filled
 * shortly after start. Contacts, follow records, user and other info are filled on the first tap
 * of their cell, and a long tap collapses a filled cell. Each action goes through a confirm dialog
 * or a child activity, then a Task request. Its success listener ends the screen with RESULT_OK,
 * and errors go to onErrorResponse. Expanded states live in the adapter's static map, which is
 * cleared in onDestroy.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.Contact;
import com.dortefen.crm.qudao.logic.base.bean.FollowRecord;
import com.dortefen.crm.qudao.logic.base.bean.WubaUser;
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

public class OppDetailAcrivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener, AbsListView.OnScrollListener,
        OppDetailCellListener, ActionCallback ,RefreshCallback,Response.ErrorListener, SimpleDialogListener{


    /**
     * Title bar from BaseActivity; onCreate sets its text and makes its left button finish the
     * screen.
     */
    private MisTitleBar titleBar;

    /**
     * List holding the header view, the adapter's cells and the footer; cells are found through
     * getFirstVisiblePosition and getChildAt.
     */
    private OppDetailContainer container;
    private LinearLayout bottomBar;
    private Button orderButton;
    private Button followButton;
    private Button transferButton;
    private Button releaseButton;
    private Button bindButton;
    private Button cancelOrderButton;

    /**
     * Adapter built with libType and this activity as its action listener.
     */
    private OppDetailAdapter adapter;

    /**
     * Four animations loaded in loadAnimations. The two bottom ones slide the action bar during
     * scrolling; expand and collapse turn each cell's toggle image.
     */
    private Animation bottomShowAnim;
    private Animation bottomHideAnim;
    private Animation expandAnim;
    private Animation collapseAnim;

    /**
     * Positions of the cells in the list, counting the header view. The adapter's position and the
     * expandedStates key are one lower; for example, contacts at index 2 is click position 1 and
     * key 1.
     */
    private final int baseInfoCellIndex = 1;
    private final int contactsCellIndex = 2;
    private final int followCellIndex = 3;
    private final int userCellIndex = 4;
    private final int otherCellIndex = 5;


    /**
     * Replaced in readIntentExtras by the serialized extra, which may be null if the extra is
     * absent.
     */
    private BaseInfo baseInfo = new BaseInfo();
    /**
     * Read from the intent with a default of 6; it is passed to the adapter and tested against 5
     * and 6 in onAnimationEnd.
     */
    private int libType;

    /**
     * Passed to OppOtherInfoLayout.bindInfo; the intent extra can turn it off, and it defaults to
     * true.
     */
    private boolean addressEnabled = true;
    /**
     * Each loaded flag records that a cell was filled, so later taps only expand it and long taps
     * may collapse it; a cell whose data was empty stays unloaded, except contacts.
     */
    private boolean otherInfoLoaded = false;

    private boolean contactsLoaded = false;
    private boolean followLoaded = false;
    private boolean userLoaded = false;

    /**
     * Success listener for cancelling an appointment; Task.cancelAppiontment is given this
     * together with the activity as error listener.
     */
    private class CancelListener implements Response.Listener<String>{

        @Override
        public void onResponse(String response) {
            onCancelSuccess(response);
        }

        /**
         * Closes the loading dialog shown in onPositiveButtonClicked, then returns RESULT_OK so
         * the caller can tell the opportunity changed.
         */
        public void onCancelSuccess(String response) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), getString(com.dortefen.crm.qudao.R.string.cancel_order_success), false);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Request parameters for cancelling an appointment: the opportunity id and order id, plus the
     * owner id, user name and token stored in PrefsUtil.
     */
    private HashMap<String, String> buildCancelOrderParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("opportunityId", baseInfo.id);
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("orderId",String.valueOf(baseInfo.getOrderId()));
        return params;
    }

    /**
     * Parameters for moving the opportunity into the private library; salesId and bspId both read
     * the same preference key.
     */
    private HashMap<String, String> buildTransferParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("opportunityId", baseInfo.id);
        return params;
    }

    /**
     * Same session fields as the transfer request, plus an empty release reason.
     */
    private HashMap<String, String> buildReleaseParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("opportunityId", baseInfo.id);
        // The reason chosen in ReleaseOppDialogActivity replaces this empty one.
        params.put("releaseReson", "");
        return params;
    }

    /**
     * Bind parameters; type is the int that OppBindDialogActivity returns under the lib-type extra
     * for request code 20, written as decimal text.
     */
    private HashMap<String, String> buildBindParams(int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("opportunityId", baseInfo.id);
        params.put("type", String.valueOf(type));
        return params;
    }

    /**
     * Success listener for Task.bindOpportunity; it shows the server's message before closing the
     * screen.
     */
    private class BindListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            onBindSuccess(response);
        }

        /**
         * An empty response skips parsing and closes the screen without a toast. Otherwise the
         * "data" string of the JSON body is shown when it is not empty.
         */
        public void onBindSuccess(String response){
            dismissLoadingDialog();
            if (!TextUtils.isEmpty(response)){
                JSONObject verify = JSON.parseObject(response);
                if (!TextUtils.isEmpty(verify.getString("data"))) {
                    ToastUtil.showToast(getApplicationContext(),
                            verify.getString("data"), false);
                }
            }
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Success listener for Task.releaseOpportunity. It toasts a fixed message, returns RESULT_OK
     * and finishes.
     */
    private class ReleaseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            onReleaseSuccess(response);
        }

        public void onReleaseSuccess(String response) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), "释放商机成功", false);
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Success listener for Task.bindTmpToPrivate, which closes the screen the same way as the
     * release listener.
     */
    private class TransferListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            onTransferSuccess(response);
        }

        public void onTransferSuccess(String response) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), "转入私有库成功", false);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Starts the follow activity with the current BaseInfo under request code 17; a RESULT_OK from
     * it finishes this screen too.
     */
    private void openFollowActivity(Intent intent){
        intent.setClass(this, NewFollowOppActivity.class);
        intent.putExtra("action_to_follow_base_info", baseInfo);
        startActivityForResult(intent, 17);
        overridePendingTransition(R.anim.wuba_enter_trans_anim, R.anim.wuba_exit_scale_anim);
    }

    /**
     * Rebuilds the base-info cell from this.baseInfo and expands it. It is run from the delayed
     * task in initViews.
     */
    private void refreshBaseInfoCell(BaseInfo baseInfo){
        // Converts the list index into a child index of the visible rows. For example, index 1
        // with first visible position 0 is child 1. The cell must be on screen, or getChildAt has
        // nothing to return.
        int viewIndex = baseInfoCellIndex - container.getFirstVisiblePosition();
        OppDetailCellView cellView = (OppDetailCellView) container
                .getChildAt(viewIndex).findViewWithTag(OppDetailCellView.class.getName());
        LinearLayout contentLayout = (LinearLayout) cellView.findViewById(R.id.item_container);
        contentLayout.removeAllViews();
        OppBaseInfoLayout baseInfoLayout = new OppBaseInfoLayout(this);
        baseInfoLayout.setOnEditComNameListener(this);
        baseInfoLayout.setOnEditTelListener(this);
        baseInfoLayout.setOnCallPhoneListener(new ValuePairCallback() {
            @Override
            public void onValuesReady(String tel, String name) {
                showCallConfirm(tel);
            }
        });
        // The layout's edit callbacks come back to this activity as onAction (company name) and
        // onRefresh (telephone). Its call callback opens the dial confirmation.
        baseInfoLayout.bindData(this.baseInfo);
        contentLayout.addView(baseInfoLayout);

        // Marks key 0 expanded in the adapter's shared map so the adapter can keep this cell open
        // when it redraws it.
        OppDetailAdapter.getExpandedStates().put(baseInfoCellIndex - 1, true);
        container.expandItem(baseInfoCellIndex);
    }


    /**
     * Adds one OppOtherInfoLayout to the cell, expands it and sets otherInfoLoaded so later taps
     * only expand.
     */
    private void fillOtherInfoCell(BaseInfo baseInfo, OppDetailCellView cellView) {
        LinearLayout contentLayout = (LinearLayout) cellView.findViewById(R.id.item_container);
        OppOtherInfoLayout otherInfoLayout = new OppOtherInfoLayout(this);
        otherInfoLayout.bindInfo(baseInfo, addressEnabled);
        contentLayout.addView(otherInfoLayout);
        expandCell(cellView);
        OppDetailAdapter.getExpandedStates().put(otherCellIndex - 1, true);
        otherInfoLoaded = true;
    }

    /**
     * Replaces the cell's content with one OppUsernameLayout for the user. It expands the cell and
     * records it as loaded under key 3.
     */
    private void fillUserCell(WubaUser user, OppDetailCellView cellView, boolean isPublic) {
        "招聘".equals(this.baseInfo.productLineName);
        LinearLayout contentLayout = (LinearLayout) cellView.findViewById(R.id.item_container);
        // Clearing first keeps the cell to a single user view even when it is filled again.
        contentLayout.removeAllViews();
        OppUsernameLayout usernameLayout = new OppUsernameLayout(this);
        usernameLayout.bindUser(user);
        contentLayout.addView(usernameLayout);
        expandCell(cellView);
        OppDetailAdapter.getExpandedStates().put(userCellIndex - 1, true);
        userLoaded = true;
    }

    /**
     * Starts the expand animation on the cell's toggle image and opens the cell.
     */
    private void expandCell(OppDetailCellView cellView) {
        final ImageView toggleImage = (ImageView) cellView.findViewById(R.id.toggle_img);
        toggleImage.startAnimation(expandAnim);
        // Replaces the listener that loadAnimations set on expandAnim. On start, the image is set
        // to the expanded-state drawable.
        expandAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                toggleImage.setImageResource(R.drawable.wuba_mis_crm_zhankai);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        cellView.expand();
    }

    /**
     * 打电话对话框
     *
     * @param tel
     */
    private void showCallConfirm(String tel) {
        // Builds the prompt: the number and a question mark are appended only when tel is
        // non-empty. For example, "12345" gives the prompt text followed by "12345？".
        StringBuffer sb = new StringBuffer();
        sb.append("确认拨打");
        if (!TextUtils.isEmpty(tel)) {
            sb.append(tel);
            sb.append("？");
        }
        // Request code 289 and the number passed as dialog data route the confirm button to
        // onPositiveButtonClicked(int, Serializable).
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage(sb.toString()).setRequestCode(289).setPositiveButtonText("确定").setData(tel).setNegativeButtonText("取消").setCancelable(false).setCancelableOnTouchOutside(true).showAllowingStateLoss();
    }


    /**
     * Adds one OppContactsLayout per contact without clearing the cell first. The contactsLoaded
     * check in onCellClick keeps this from running twice.
     */
    private void fillContactsCell(List<Contact> contacts, OppDetailCellView cellView) {
        LinearLayout container = (LinearLayout) cellView.findViewById(R.id.item_container);

        for (Contact contact : contacts) {
            OppContactsLayout contactsLayout = new OppContactsLayout(this);
            contactsLayout.bindContact(contact);
            container.addView(contactsLayout);
        }
        expandCell(cellView);
        OppDetailAdapter.getExpandedStates().put(contactsCellIndex - 1, true);
        contactsLoaded = true;
    }

    /**
     * 打电话
     *
     * @param phoneNum
     */
    private void dialPhone(final String phoneNum) {
        // ACTION_CALL places the call directly instead of opening the dialer, which on Android
        // needs the CALL_PHONE permission.
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        startActivity(dialIntent);
    }

    /**
     * Returns true for every view, so onClick always reaches its switch.
     */
    private boolean isClickAllowed(View view) {
        return true;
    }


    /**
     * Adds one OppFollowUpLayout per record, then records the cell as loaded and expanded under
     * key 2.
     */
    private void fillFollowCell(List<FollowRecord> records, OppDetailCellView cellView) {
        LinearLayout contentLayout = (LinearLayout) cellView.findViewById(R.id.item_container);
        for (FollowRecord record : records) {
            OppFollowUpLayout followUpLayout = new OppFollowUpLayout(this);
            followUpLayout.bindRecord(record);
            contentLayout.addView(followUpLayout);
        }
        followLoaded = true;
        expandCell(cellView);
        OppDetailAdapter.getExpandedStates().put(followCellIndex - 1, true);
    }


    /**
     * Mirror of expandCell: it runs the collapse animation, resets the toggle image when that
     * animation ends, and closes the cell.
     */
    private void collapseCell(OppDetailCellView cellView) {
        final ImageView toggleImage = (ImageView) cellView.findViewById(R.id.toggle_img);
        toggleImage.startAnimation(collapseAnim);
        // Replaces the activity listener that loadAnimations set on collapseAnim.
        collapseAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toggleImage.setImageResource(R.drawable.wuba_mis_crm_zhankai);
            }
        });
        cellView.collapse();
    }

    /**
     * Position is the adapter position, 0 to 4. The first tap on an unloaded cell fills it, which
     * also expands it; later taps only expand it and record that in expandedStates.
     */
    @Override
    public void onCellClick(OppDetailCellView cellView, int position) {
        // Position 0 is the base-info cell, already filled by refreshBaseInfoCell, so it is only
        // expanded.
        switch (position) {
            case 0:
                expandCell(cellView);
                OppDetailAdapter.expandedStates.put(position, true);
                break;
            case 1:
                // The contacts cell is looked up by its list index rather than taken from the
                // cellView argument; both should refer to the same row.
                if (!contactsLoaded) {
                    if (baseInfo != null && baseInfo.customer != null) {
                        int dataViewIndex = contactsCellIndex - container.getFirstVisiblePosition();
                        OppDetailCellView oppCellView = (OppDetailCellView) container
                                .getChildAt(dataViewIndex).findViewWithTag(OppDetailCellView.class.getName());
                        List<Contact> contacts = baseInfo.customer.contacts;
                        if (contacts != null) {
                            if (contacts.size() == 0) {
                                ToastUtil.showToast(getApplicationContext(), "没有联系人信息", false);
                            } else {
                                fillContactsCell(contacts, oppCellView);
                            }
                        }
                        // Set even when contacts is null or empty. The next tap then only expands
                        // the cell and the no-contacts toast is not shown again.
                        contactsLoaded = true;
                    }
                } else {
                    expandCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, true);
                }

                break;
            case 2:
                // Positions 2 to 4 fill their cells from baseInfo through the request methods.
                // These read data already in baseInfo and do not contact the server.
                if(!followLoaded){
                    requestFollowRecords();
                }else{
                    expandCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, true);
                }

                break;
            case 3:
                if (!userLoaded) {
                    requestUserInfo();
                } else {
                    expandCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, true);
                }

                break;
            case 4:
                if (!otherInfoLoaded) {
                    requestOtherInfo();
                } else {
                    expandCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, true);
                }
                break;
        }

    }

    /**
     * Fills the follow cell from baseInfo.activities. A null list does nothing and an empty list
     * shows a toast; in both cases followLoaded stays false, so the next tap tries again.
     */
    private void requestFollowRecords() {
        // Same index conversion as refreshBaseInfoCell; here index 3 with first visible position 1
        // gives child 2.
        int dataViewIndex = followCellIndex - container.getFirstVisiblePosition();
        OppDetailCellView cellView = (OppDetailCellView) container
                .getChildAt(dataViewIndex).findViewWithTag(OppDetailCellView.class.getName());
        if (baseInfo != null) {
            List<FollowRecord> records = baseInfo.activities;
            if (records != null) {
                if (records.size() == 0) {
                    ToastUtil.showToast(getApplicationContext(), "没有跟进记录信息", false);
                } else {
                    fillFollowCell(records, cellView);
                }
            }
        }
    }

    /**
     * Fills the user cell only when baseInfo.users exists and has a non-empty name. A missing user
     * or blank name shows the same toast and leaves userLoaded false.
     */
    private void requestUserInfo() {
        int dataViewIndex = userCellIndex - container.getFirstVisiblePosition();
        OppDetailCellView cellView = (OppDetailCellView) container
                .getChildAt(dataViewIndex).findViewWithTag(OppDetailCellView.class.getName());
        if (baseInfo != null) {
            WubaUser user = baseInfo.users;
            if(user == null) {
                ToastUtil.showToast(getApplicationContext(), "没有用户信息", false);
                return;
            }
            String userName = user.name;
            if (TextUtils.isEmpty(userName)) {
                ToastUtil.showToast(getApplicationContext(), "没有用户信息", false);
            } else {
                fillUserCell(user, cellView, true);
            }
        }
    }

    /**
     * Unlike the other cells, this one has no empty case: any non-null baseInfo fills the
     * other-info cell.
     */
    private void requestOtherInfo() {
        int dataViewIndex = otherCellIndex - container.getFirstVisiblePosition();
        OppDetailCellView cellView = (OppDetailCellView) container
                .getChildAt(dataViewIndex).findViewWithTag(OppDetailCellView.class.getName());
        if (baseInfo != null) {
            fillOtherInfoCell(baseInfo, cellView);
        }
    }

    /**
     * A long tap collapses a cell only once it has been filled, and stores false under the same
     * position key. The base-info cell at position 0 collapses at any time.
     */
    @Override
    public void onCellLongClick(OppDetailCellView cellView, int position) {
        switch (position) {
            case 0:
                collapseCell(cellView);
                OppDetailAdapter.expandedStates.put(position, false);
                break;
            case 1:
                if (contactsLoaded) {
                    collapseCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
            case 2:
                if(followLoaded){
                    collapseCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
            case 3:
                if(userLoaded){
                    collapseCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
            case 4:
                if(otherInfoLoaded){
                    collapseCell(cellView);
                    OppDetailAdapter.expandedStates.put(position, false);
                }
                break;
        }
    }

    /**
     * Must run before initViews, which reads baseInfo and libType for the adapter and the button
     * set.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        baseInfo = (BaseInfo) intent.getSerializableExtra("action_opp_base_info");
        // 6 is used when the extra is absent.
        libType = intent.getIntExtra("action_to_detail_lib_type", 6);
        addressEnabled = intent.getBooleanExtra("action_to_detail_address_able", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 17 follow, 20 bind dialog, 21 appointment, 22 company-name edit, 23
        // telephone edit. Code 18 only raises the loading dialog; 19 releases with the chosen reason.
        switch (requestCode) {
            case 17:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Only shows the loading dialog; no request in this activity uses code 18.
            case 18:
                if (resultCode == RESULT_OK) {
                    showLoadingDialog(R.string.submiting_message, false, null);
                }
                break;
            case 19:
                if (resultCode == RESULT_OK) {
                    // The reason is sent only when the dialog returned a non-empty code; a blank
                    // one leaves the screen as it was.
                    String releaseCode = data.getStringExtra("action_back_detail_release_code");
                    if (!TextUtils.isEmpty(releaseCode)) {
                        showLoadingDialog(R.string.submiting_message, false, null);
                        HashMap<String, String> params = buildReleaseParams();
                        params.put("releaseReson", releaseCode);
                        Task.releaseOpportunity(params, new ReleaseListener(), this);
                    }
                }
                break;
            case 20:
                if(resultCode == RESULT_OK) {
                    // Reads the bind type from the returned intent. This local libType hides the
                    // field, so the field keeps its value from the launching intent.
                    int libType = data.getIntExtra("action_to_detail_lib_type", 0);
                    showLoadingDialog(R.string.submiting_message, false, null);
                    Task.bindOpportunity(buildBindParams(libType), new BindListener(), this);
                }
                break;
            case 21:
                if(resultCode == RESULT_OK){
                    finish();
                }
                break;
            case 22:
                if (resultCode == RESULT_OK) {
                    String companyName = data.getStringExtra("company_name");
                    if (!TextUtils.isEmpty(companyName)) {
                        // Only the edited field changes in baseInfo; refreshCompanyInfo then
                        // updates the two text views without rebuilding the cell.
                        baseInfo.setCustomerName(companyName);
                        refreshCompanyInfo();
                    }
                }
                break;
            case 23:
                if (resultCode == RESULT_OK) {
                    String companyTel = data.getStringExtra("company_tel");
                    if (!TextUtils.isEmpty(companyTel)) {
                        baseInfo.setTelephone(companyTel);
                        refreshCompanyInfo();
                    }
                }
                break;
        }
        // Runs after every case, including 17 and 21, which have already called finish.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates the name and telephone text in the base-info cell that is already shown. The cell
     * must be on screen and filled by refreshBaseInfoCell.
     */
    private void refreshCompanyInfo(){
        int dataViewIndex = baseInfoCellIndex - container.getFirstVisiblePosition();
        OppDetailCellView cellView = (OppDetailCellView) container
                .getChildAt(dataViewIndex).findViewWithTag(OppDetailCellView.class.getName());
        LinearLayout container = (LinearLayout) cellView.findViewById(R.id.item_container);
        // Child 0 of the cell's content is the OppBaseInfoLayout that refreshBaseInfoCell added;
        // the cast depends on it being the only child there.
        OppBaseInfoLayout itemLayout = (OppBaseInfoLayout) container.getChildAt(0);
        // The setText calls below follow the view ids: customer name into the name view,
        // telephone into the phone view with the icon.
        TextView companyNameText = (TextView) itemLayout.findViewById(R.id.baseinfo_company_name_txt);
        TextView companyTelText = (TextView) itemLayout.findViewById(R.id.baseinfo_company_tel_txt);
        // The phone icon is put back at the left of the telephone text at its intrinsic size, with
        // 10 px of padding.
        Drawable phoneDrawable = this.getResources().getDrawable(R.drawable.wuba_shuaidan_mianfei);
        phoneDrawable.setBounds(0, 0, phoneDrawable.getIntrinsicWidth(), phoneDrawable.getIntrinsicHeight());
        companyTelText.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable, null, null, null);
        companyTelText.setCompoundDrawablePadding(10);
        companyNameText.setText(baseInfo.getCustomerName());
        companyTelText.setText(baseInfo.getTelephone());
    }

    /**
     * editComLayout编辑公司名称回调
     */
    @Override
    public void onAction() {
        // Opens company-name editing with the current BaseInfo; the result returns under request
        // code 22.
        Intent intent = new Intent(this, EditCompanyNameActivity.class);
        intent.putExtra("baseinfo",baseInfo);
        startActivityForResult(intent, 22);
    }

    /**
     * editTelLayout编辑电话回调
     */
    @Override
    public void onRefresh() {
        // Opens telephone editing with the current BaseInfo; the new number returns under request
        // code 23.
        Intent intent = new Intent(this, EditTelActivity.class);
        intent.putExtra("baseinfo", baseInfo);
        startActivityForResult(intent, 23);
    }

    /**
     * Only the end of the show animation matters; the other animations also use this listener but
     * are ignored here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == bottomShowAnim) {
            // For libType 6 or 5, the bar stays only when baseInfo's owner id equals the stored
            // owner id, and is hidden otherwise. This can make the bar visible even after
            // updateButtonVisibility hid it. For other libType values the bar is left as it is.
            if (libType == 6 || libType == 5) {
                if (baseInfo!=null && !baseInfo.getOwnerId().equals(PrefsUtil.getString("com.dortefen.crm.ownerid"))){
                    bottomBar.setVisibility(View.GONE);
                }else{
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Dispatches the bottom-bar buttons. Release, transfer and cancel order first ask for
     * confirmation with the button id as request code. Bind and order open child activities, and
     * follow checks the opportunity stage first.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (isClickAllowed(v)) {
            switch (v.getId()) {
                case R.id.release_btn:
                    MobclickAgent.onEvent(this, "event_58mis_crm_opp_detail_release");

                    // The answer arrives in onPositiveButtonClicked under R.id.release_btn, which
                    // then asks for a reason before releasing.
                    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("确定要释放该条商机吗？").setRequestCode(com.dortefen.crm.qudao.R.id.release_btn).setPositiveButtonText("确定").setNegativeButtonText("取消").show();
                    break;
                case R.id.bind_btn:
                    MobclickAgent.onEvent(this, "event_58mis_crm_opp_detail_bind");

                    intent.setClass(this, OppBindDialogActivity.class);
                    startActivityForResult(intent, 20);
                    overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                    break;
                case R.id.transfer_btn:
                    MobclickAgent.onEvent(this, "event_58mis_crm_opp_detail_convert");
                    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("确定要转私有库吗？").setRequestCode(com.dortefen.crm.qudao.R.id.transfer_btn).setPositiveButtonText("确定").setNegativeButtonText("取消").show();
                    break;
                case R.id.follow_btn:
                    MobclickAgent.onEvent(this, "event_58mis_crm_opp_detail_follow");
                    // Any stage text containing "100", such as "100%", blocks following and shows
                    // a toast instead.
                    if(baseInfo.getOpportunityStage().contains("100")){
                        ToastUtil.showToast(getApplicationContext(), "该商机完成度为100%，不能跟进！", false);
                    }else {
                        openFollowActivity(intent);
                    }
                    break;
                case R.id.order_btn:
                    MobclickAgent.onEvent(this, "event_58mis_crm_opp_detail_order");
                    intent.setClass(this, AppointOppActivity.class);
                    intent.putExtra("opportunityId", baseInfo.id);
                    // A RESULT_OK from the appointment screen (code 21) only finishes this screen;
                    // it does not set a result.
                    startActivityForResult(intent, 21);
                    break;
                case R.id.cancel_order_btn:
                    MobclickAgent.onEvent(this, "event_58mis_crm_opp_detail_cancelorder");
                    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示").setMessage("确定要取消预约吗？").setPositiveButtonText("确定").setNegativeButtonText("取消").setRequestCode(R.id.cancel_order_btn).show();
                    break;

                case R.id.loading_cancel:
                    dismissLoadingDialog();
                    break;
            }

        }
    }

    /**
     * Order matters: the content view must exist before getTitleBar and initViews look up views,
     * and the intent extras must be read before initViews uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCRMContentView(R.layout.wuba_act_crm_opp_detail_new);

        titleBar = getTitleBar();
        titleBar.setRightLayoutVisiable(false);
        titleBar.setTitleText(getResources().getString(R.string.opp_detail));
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        readIntentExtras();
        initViews();

        MobclickAgent.onEvent(this, "event_58mis_crm_opp_detail");

    }

    /**
     * Finds the views and sets button visibility from baseInfo. It sets up the list with a header,
     * footer and adapter, then schedules the base-info fill. It loads the animations and attaches
     * the button listeners. Finally it may show a toast explaining why binding is not possible.
     */
    private void initViews() {
        container = (OppDetailContainer) findViewById(R.id.opp_container);

        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        orderButton = (Button) findViewById(R.id.order_btn);
        followButton = (Button) findViewById(R.id.follow_btn);
        transferButton = (Button) findViewById(R.id.transfer_btn);
        releaseButton = (Button) findViewById(R.id.release_btn);
        bindButton = (Button) findViewById(R.id.bind_btn);
        cancelOrderButton = (Button) findViewById(R.id.cancel_order_btn);
        updateButtonVisibility();

        // The footer is given a height of 100 px. The header added before the adapter is why the
        // cell indices above start at 1.
        TextView footerView = (TextView) LayoutInflater.from(this).inflate(R.layout.wuba_view_crm_expand_footer, null);
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wuba_view_crm_expand_header_detail, null);
        footerView.setHeight(100);
        container.addHeaderView(headerView);
        container.addFooterView(footerView);
        adapter = new OppDetailAdapter(this, libType);
        adapter.setActionListener(this);
        container.setAdapter(adapter);
        container.setOnScrollListener(this);

        // Run 50 ms later so the list has laid out its rows before refreshBaseInfoCell looks the
        // cell up with getChildAt.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (OppDetailAcrivity.this.baseInfo != null) {
                    refreshBaseInfoCell(OppDetailAcrivity.this.baseInfo);
                }
            }
        }, 50);

        loadAnimations();
        bindButtonListeners();

        // For library type id 2 with both bind options refused, one toast explains why. With only
        // one message, that message is shown. With two different messages, both are joined by a
        // newline. With two equal messages, it is shown once. With none, nothing is shown.
        if (baseInfo.libraryTypeId == 2) {
            // This branch is empty: when either bind option is allowed, no toast is shown.
            if (baseInfo.isCanBindToPrivateLibrary() || baseInfo.isCanBindToTemporaryLibrary()) {
            } else if (baseInfo.getCanNotBindToTemporaryLibraryMsg() == null && baseInfo.getCanNotBindToPrivateLibraryMsg() != null) {
                ToastUtil.showToast(getApplicationContext(),baseInfo.getCanNotBindToPrivateLibraryMsg(), false);
            } else if (baseInfo.getCanNotBindToTemporaryLibraryMsg() != null && baseInfo.getCanNotBindToPrivateLibraryMsg() == null) {
                ToastUtil.showToast(getApplicationContext(),baseInfo.getCanNotBindToTemporaryLibraryMsg(), false);
            } else if (baseInfo.getCanNotBindToTemporaryLibraryMsg() != null && baseInfo.getCanNotBindToPrivateLibraryMsg() != null) {
                if (!baseInfo.getCanNotBindToTemporaryLibraryMsg().equals(baseInfo.getCanNotBindToPrivateLibraryMsg())) {
                    ToastUtil.showToast(getApplicationContext(),baseInfo.getCanNotBindToTemporaryLibraryMsg() + "\n" + baseInfo.getCanNotBindToPrivateLibraryMsg(), false);

                } else {
                    ToastUtil.showToast(getApplicationContext(),baseInfo.getCanNotBindToTemporaryLibraryMsg(), false);
                }

            }
        }
    }

    /**
     * Chooses the visible buttons from the library type name: two named types get follow, release
     * and an order or cancel-order button, and only the first also gets transfer. A third type
     * shows only bind. Any other name hides the whole bar, and a null baseInfo leaves the layout
     * defaults.
     */
    private void updateButtonVisibility() {
        if (baseInfo == null) {
            return;
        }
        if ("临时库".equals(baseInfo.libraryTypeName)) {

            followButton.setVisibility(View.VISIBLE);
            releaseButton.setVisibility(View.VISIBLE);
            transferButton.setVisibility(View.VISIBLE);
            bindButton.setVisibility(View.GONE);
            // No appointment time means order is offered; otherwise cancel order replaces it.
            if (TextUtils.isEmpty(baseInfo.appointmentTime)) {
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
            bindButton.setVisibility(View.VISIBLE);
            orderButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            releaseButton.setVisibility(View.GONE);
            transferButton.setVisibility(View.GONE);
            cancelOrderButton.setVisibility(View.GONE);
        } else {
            // The bar can reappear later through onAnimationEnd when libType is 5 or 6.
            bottomBar.setVisibility(View.GONE);
        }

    }

    /**
     * All six buttons share onClick, which switches on the view id.
     */
    private void bindButtonListeners() {
        orderButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
    }

    /**
     * Loads the four animations. The two bottom ones keep this activity as listener so
     * onAnimationEnd sees bottomShowAnim. expandCell and collapseCell replace the listener on
     * expandAnim and collapseAnim the first time they run.
     */
    private void loadAnimations() {
        bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_bottom_show);
        bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_bottom_hide);
        expandAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_spinner_expand);
        collapseAnim = AnimationUtils.loadAnimation(this, R.anim.wuba_anim_spinner_collapse);
        bottomShowAnim.setAnimationListener(this);
        bottomHideAnim.setAnimationListener(this);
        expandAnim.setAnimationListener(this);
        collapseAnim.setAnimationListener(this);
    }

    /**
     * The adapter's expanded states are static and shared, so clearing them keeps one screen's
     * open cells from carrying into the next detail screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OppDetailAdapter.expandedStates.clear();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Slides the bottom bar out while the list is flung or dragged. When scrolling stops it slides
     * the bar back, and the end of that animation decides whether the bar stays visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                bottomBar.startAnimation(bottomHideAnim);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                bottomBar.startAnimation(bottomHideAnim);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                bottomBar.startAnimation(bottomShowAnim);
                break;
            default:
                break;
        }
    }

    /**
     * 加载出错回调
     *
     * @param ex
     */
    @Override
    public void onErrorResponse(VolleyError ex) {
        // Every Task request here passes this activity as its error listener, so any failure lands
        // here: the loading dialog is closed and the error goes to callback.onException.
        dismissLoadingDialog();
        callback.onException(ex);
    }

    /**
     * 确认取消预约、释放商机或转私有库
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Cancel order and transfer send their request right away. Release first opens
        // ReleaseOppDialogActivity for a reason, and the request is sent from onActivityResult
        // under code 19.
        switch (requestCode) {
            case R.id.cancel_order_btn:
                showLoadingDialog(R.string.submiting_message, false, null);
                Task.cancelAppiontment(buildCancelOrderParams(), new CancelListener(), this);
                break;
            case R.id.release_btn:
                startActivityForResult(new Intent(this, ReleaseOppDialogActivity.class), 19);
                break;
            case R.id.transfer_btn:
                showLoadingDialog(R.string.submiting_message, false, null);
                Task.bindTmpToPrivate(buildTransferParams(), new TransferListener(), this);
                break;
        }
    }

    /**
     * 拨号确认
     *
     * @param requestCode
     * @param serializable
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable serializable) {
        // Handles the dial prompt from showCallConfirm: the number comes back as the dialog data.
        // A call is placed only when ToastUtil.isSimReady reports a usable SIM; otherwise a short
        // toast is shown.
        switch (requestCode) {
            case 289:
                if (ToastUtil.isSimReady(this)) {
                    dialPhone((String) serializable);
                } else {
                    Toast.makeText(this, "SIM卡不可用！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Declining a prompt does nothing; the dialog just closes.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

}
