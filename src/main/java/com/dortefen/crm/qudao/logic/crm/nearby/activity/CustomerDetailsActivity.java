/*
 * Shows one customer's details in an animated expandable list with four groups. The customer
 * detail is requested by custId at creation, and follow records are requested later by a status
 * code. Both requests report through onSuccess and onFail, keyed by BaseTaskType, and each of
 * those callbacks dismisses the loading dialog that the request opened. Adapter actions return
 * through onEvent and open the call sheet, the map or the follow-record screen. detailInfo stays
 * null until the detail request succeeds, and the add button and the group clicks reload the
 * detail while it is missing.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.DisplayUtils;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.in.EventListener;
import com.dortefen.crm.qudao.logic.base.in.EventType;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.CustomerDetailAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CscCustomerInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.CustomerDetailRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.FollowRecordListRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.view.AnimatedExpandableListView;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailsActivity extends BaseActivity implements View.OnClickListener, EventListener, BaseResultListener {

    // Status filters used when loading follow records, indexed by the selected position
    private final static String[] STATUS_CODES = {
            "150100",
            "150500",
            "150600"
    };

    /**
     * Taken from the "custId" extra; a null value only triggers a toast, and the detail request is
     * still sent with it.
     */
    private String custId;
    /**
     * Set only in onSuccess for CSC_CUSTOMER_DETAIL_INFO, and null before that.
     */
    private CustomerDetailInfo detailInfo = null;
    private Button addFollowButton;
    private AnimatedExpandableListView detailListView;
    private CustomerDetailAdapter detailAdapter;
    private FollowRecordListRequest followRecordLoader;
    /**
     * Replaced as a whole on every follow-record response, including responses for a different
     * status filter.
     */
    private List<CustomerDetailInfo.FollowRecord> followRecords;
    private CustomerDetailRequest customerDetailLoader;


    /**
     * position indexes detailInfo.contactsinfo. The sheet receives that contact's tel and name
     * together with the customer's company name.
     */
    private void callContact(int position) {
        CscCustomerInfo info = new CscCustomerInfo();
        info.contantPhone = detailInfo.contactsinfo.get(position).tel;
        info.compName = detailInfo.customerInfo.compName;
        info.custName = detailInfo.contactsinfo.get(position).name;
        Intent dialogIntent = new Intent();
        dialogIntent.setClass(this, CallPhoneDialogActivity.class);
        dialogIntent.putExtra("csc_customer_list_customer_info", info);
        startActivity(dialogIntent);
        // Slide-from-bottom animations match the sheet style of CallPhoneDialogActivity;
        // callCustomer uses the same pair.
        overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
    }

    private void loadFollowRecords(String statusCode) {
        followRecordLoader.requestFollowRecords(custId, statusCode);
        // The dialog is not cancelable and stays up until onSuccess or onFail dismisses it.
        showLoadingDialog(R.string.loading_message,false,null);
    }

    private void initData() {
        MisApplication.getInstance().addActivity(this);
        custId = getIntent().getStringExtra("custId");
        if (null == custId) {
            Toast.makeText(this, "用户id为空", Toast.LENGTH_SHORT).show();
        }
        // Both loaders take this activity as their result listener, and they must exist before
        // loadCustomerDetail below uses customerDetailLoader.
        followRecordLoader = new FollowRecordListRequest(this);
        customerDetailLoader = new CustomerDetailRequest(this);
        loadCustomerDetail();
    }

    private void initView() {
        setCRMContentView(R.layout.wuba_csc_act_customer_detail);
        initListView();
        addFollowButton = (Button) findViewById(R.id.csc_add_new_follow_btn);
        addFollowButton.setOnClickListener(this);
        initTitleBar();
    }

    private void initListView() {
        detailListView = (AnimatedExpandableListView) findViewById(R.id.csc_listview);
        detailListView.setAnimateDuratiion(600);
        // Blank list header and footer that add a 16dp gap above the groups and 40dp of space
        // below them.
        LinearLayout mLinearLayoutTop = new LinearLayout(this);
        LinearLayout mLinearLayoutFoot = new LinearLayout(this);
        mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.color_efeff4));
        mLinearLayoutTop.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 16.0F)));
        mLinearLayoutFoot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 40.0F)));
        detailListView.addHeaderView(mLinearLayoutTop);
        detailListView.addFooterView(mLinearLayoutFoot);
        detailAdapter = new CustomerDetailAdapter(this, this);
        detailListView.setAdapter(detailAdapter);
        detailListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups 0 and 2 need the customer detail; reload it if it is still missing
                if (groupPosition != 0 && groupPosition != 2 || CustomerDetailsActivity.this.detailInfo != null) {
                    // If the follow records are missing, group 3 loads the first status filter
                    // instead of toggling; onSuccess expands the group once the records arrive.
                    if (groupPosition == 3 && detailAdapter.isFollowRecordsMissing()) {
                        loadFollowRecords(STATUS_CODES[0]);
                    } else if (groupPosition == 1 && detailInfo == null) {
                        loadCustomerDetail();
                    } else if (detailListView.isGroupExpanded(groupPosition)) {
                        detailListView.collapseGroupWithAnimation(groupPosition);
                        detailAdapter.getGroupState(groupPosition).collapse();
                    } else {
                        detailListView.expandGroupWithAnimation(groupPosition);
                        detailAdapter.getGroupState(groupPosition).expand();
                    }
                    // Returning true consumes the click, so ExpandableListView does not also run
                    // its own expand or collapse.
                    return true;
                } else {
                    loadCustomerDetail();
                }
                return true;
            }
        });
    }

    private void loadCustomerDetail() {
        customerDetailLoader.requestCustomerDetail(custId);
        showLoadingDialog(R.string.loading_message,false,null);
    }

    private void initTitleBar() {
        mTitleBar = this.getTitleBar();
        mTitleBar.setTitleText(getString(R.string.csc_customer_detail));
        mTitleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void callCustomer() {
        CscCustomerInfo info = new CscCustomerInfo();
        info.contantPhone = detailInfo.customerInfo.contantPhone;
        info.compName = detailInfo.customerInfo.compName;
        info.custName = detailInfo.customerInfo.custName;
        Intent dialogIntent = new Intent();
        dialogIntent.setClass(this, CallPhoneDialogActivity.class);
        dialogIntent.putExtra("csc_customer_list_customer_info", info);
        startActivity(dialogIntent);
        overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
    }

    private void openMap() {
        float latitude = Float.parseFloat(detailInfo.customerInfo.latitude);
        float longitude = Float.parseFloat(detailInfo.customerInfo.longitude);
        // A latitude or longitude below 2 counts as having no location; for example, 0,0 shows the
        // toast instead of opening the map.
        if (latitude < 2 || longitude < 2) {
            Toast.makeText(this, "没有位置信息！", Toast.LENGTH_SHORT).show();
        } else {
            OppDetails opp = new OppDetails();
            opp.setDistance(detailInfo.customerInfo.distance);
            opp.setOppName(detailInfo.customerInfo.compName);
            opp.setOppAddr(detailInfo.customerInfo.compAddress);
            opp.setLongitude(detailInfo.customerInfo.longitude);
            opp.setLatitude(detailInfo.customerInfo.latitude);
            opp.setCustId(null);
            //携带线索
            List<OppDetails> oppdata = new ArrayList<OppDetails>();
            oppdata.add(opp);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The cast holds because oppdata was created as an ArrayList. The map screen receives
            // this single entry together with the "action_show_map_opp" type extra.
            bundle.putParcelableArrayList("action_to_search_result_data", (ArrayList<OppDetails>) oppdata);
            intent.putExtra("action_show_opp_type", "action_show_map_opp");
            intent.setClass(this, CustomerMapActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    @Override
    public void onEvent(EventType eventType, int position, Object object, Bundle args) {
        // Only the CLICK_ITEM case uses this intent.
        Intent intent = new Intent();
        switch (eventType) {
            case SIGN:
                openMap();
                break;
            case CALL:
                callCustomer();
                break;
            case SELECT:
                // position must be 0–2 to index STATUS_CODES; the same table drives the default
                // load for group 3.
                String status = STATUS_CODES[position];
                loadFollowRecords(status);
                break;
            case CLICK_ITEM:
                intent.setClass(this, FollowDetailActivity.class);
                intent.putExtra("record", (CustomerDetailInfo.FollowRecord) object);
                // Opens an existing record with type 1; the add button uses type 2 for a new
                // record.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case CONTACTS:
                callContact(position);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.csc_add_new_follow_btn:
                if (detailInfo != null) {
                    // The new record is prefilled with the customer's id and name, copied into
                    // userId and userName.
                    CustomerDetailInfo.FollowRecord record = new CustomerDetailInfo.FollowRecord();
                    record.userId = detailInfo.customerInfo.custId;
                    record.userName = detailInfo.customerInfo.custName;
                    Intent intent = new Intent();
                    intent.setClass(this, FollowDetailActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("record", record);
                    startActivity(intent);
                } else {
                    // Without the detail loaded, a tap reloads it instead of opening the editor.
                    loadCustomerDetail();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData sends the detail request before initView inflates the layout and creates
        // detailAdapter.
        initData();
        initView();
    }

    @Override
    public void onFail(BaseTaskType mode, BaseTaskError state, String msg, Object object) {
        // Dismisses the dialog for either request type; the message is shown only when it is
        // non-empty.
        dismissLoadingDialog();
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(BaseTaskType mode, Object result) {
        dismissLoadingDialog();
        if (mode == BaseTaskType.CSC_CUSTOMER_DETAIL_INFO) {
            detailInfo = (CustomerDetailInfo) result;
            detailAdapter.setCustomerInfo(detailInfo);
            // The same detail object feeds both the customer and the contacts sections. Groups 0–2
            // are then expanded in both the adapter state and the list.
            detailAdapter.setContactsInfo(detailInfo);
            detailAdapter.notifyDataSetChanged();
            detailAdapter.getGroupState(0).expand();
            detailAdapter.getGroupState(1).expand();
            detailAdapter.getGroupState(2).expand();
            detailListView.expandGroupWithAnimation(0);
            detailListView.expandGroupWithAnimation(1);
            detailListView.expandGroupWithAnimation(2);
        } else if (mode == BaseTaskType.CSC_FOLLOW_RECORD_LIST) {
            // Group 3 is expanded only if it is closed, so changing the status filter refreshes
            // the records without collapsing the group.
            followRecords = (List<CustomerDetailInfo.FollowRecord>) result;
            detailAdapter.setFollowRecords(followRecords);
            detailAdapter.notifyDataSetChanged();
            if (!detailListView.isGroupExpanded(3)) {
                detailListView.expandGroupWithAnimation(3);
                detailAdapter.getGroupState(3).expand();
            }
        }
    }
}
