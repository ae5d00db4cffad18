/*
 * Backs a four-group expandable customer detail screen: customer info, contacts, balance and
 * charge, and follow records, each under a header view built once in the constructor. Groups 0 to
 * 2 each hold one prebuilt view, filled by setCustomerInfo and setContactsInfo. Group 3 starts
 * with a tab bar followed by one row per follow record. Tab selections from the bar come back to
 * this adapter, which either serves cached records or forwards the event to the outer listener,
 * whose answer arrives through setFollowRecords; events from the info views and record rows go
 * straight to the outer listener.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.in.EventListener;
import com.dortefen.crm.qudao.logic.base.in.EventType;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.view.AnimatedExpandableListView;
import com.dortefen.crm.qudao.logic.crm.nearby.view.BalanceInfoView;
import com.dortefen.crm.qudao.logic.crm.nearby.view.ContactsInfoView;
import com.dortefen.crm.qudao.logic.crm.nearby.view.CustomerInfoView;
import com.dortefen.crm.qudao.logic.crm.nearby.view.ExpListHeader;
import com.dortefen.crm.qudao.logic.crm.nearby.view.FollowRecordItemView;
import com.dortefen.crm.qudao.logic.crm.nearby.view.SelectButtonsBar;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements EventListener{

    private Context context;
    private EventListener eventListener;
    /**
     * One header per group, indexed by group position; getGroupView and getGroupState hand out
     * these same instances.
     */
    private List<ExpListHeader> headers = new ArrayList<>();
    private CustomerInfoView customerInfoView;
    private ContactsInfoView contactsInfoView;
    private BalanceInfoView balanceInfoView;
    private SelectButtonsBar selectButtonsBar;
    private List<CustomerDetailInfo.FollowRecord> followRecords;
    // Follow records cached per selected tab of the select bar
    private List<List<CustomerDetailInfo.FollowRecord>> recordsByGroup = new ArrayList<>();
    /**
     * Tab whose records group 3 shows; it indexes recordsByGroup, so it must stay within 0 to 3.
     */
    private int selectedGroup = 0;
    // Tab whose records were last requested from the outer listener
    private int pendingGroup = 0;

    public CustomerDetailAdapter(Context context, EventListener eventListener){
        this.context = context;
        this.eventListener = eventListener;
        headers.add(new ExpListHeader(context));
        headers.add(new ExpListHeader(context));
        headers.add(new ExpListHeader(context));
        headers.add(new ExpListHeader(context));
        headers.get(0).setHeaderText(context.getResources().getString(R.string.csc_customer_info));
        headers.get(1).setHeaderText(context.getResources().getString(R.string.csc_contacts_info));
        headers.get(2).setHeaderText(context.getResources().getString(R.string.csc_balance_charge_info));
        headers.get(3).setHeaderText(context.getResources().getString(R.string.csc_follow_record));
        customerInfoView = new CustomerInfoView(context);
        customerInfoView.setEventListener(eventListener);
        contactsInfoView = new ContactsInfoView(context);
        contactsInfoView.setEventListener(eventListener);
        balanceInfoView = new BalanceInfoView(context);
        selectButtonsBar = new SelectButtonsBar(context);
        // The bar reports to this adapter rather than to the outer listener, so tab switches can
        // be served from the cache in onEvent before anything is loaded.
        selectButtonsBar.setEventListener(this);
        // Four null slots, one per tab; null means that tab's records are not loaded yet, so tab
        // ids from the bar must be 0 to 3.
        recordsByGroup.add(null);
        recordsByGroup.add(null);
        recordsByGroup.add(null);
        recordsByGroup.add(null);
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                    View convertView, ViewGroup parent) {
        LinearLayout rtnView = null;
        switch (groupPosition){
            case 0:
                rtnView = customerInfoView;
                break;
            case 1:
                rtnView = contactsInfoView;
                break;
            case 2:
                rtnView = balanceInfoView;
                break;
            case 3:
                // Child 0 of group 3 is the tab bar, so record rows are shifted by one: child 3
                // shows followRecords.get(2).
                if(childPosition==0){
                    rtnView = selectButtonsBar;
                }else{
                    FollowRecordItemView itemView;
                    // Only record rows are recycled; the fixed views are returned as the same
                    // instances every time. The listener is set only when a row is created, and a
                    // reused row keeps it.
                    if(convertView!=null && convertView instanceof FollowRecordItemView){
                        itemView = (FollowRecordItemView)convertView;
                    }else{
                        itemView = new FollowRecordItemView(context);
                        itemView.setListener(eventListener);
                    }
                    itemView.setData(followRecords.get(childPosition - 1));
                    // The last row hides its bottom line; the else branch restores it because a
                    // recycled row may have been the last one before.
                    if(isLastChild){
                        itemView.setBottomLineVisibility(View.INVISIBLE);
                    }else{
                        itemView.setBottomLineVisibility(View.VISIBLE);
                    }
                    rtnView = itemView;
                }
                break;
        }
        return rtnView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        int rtnValue = 0;
        switch (groupPosition){
            case 0:
            case 1:
            case 2:
                rtnValue = 1;
                break;
            case 3:
                // The tab bar plus one child per record, e.g. 5 records give 6 children;
                // followRecords must be non-null by the time group 3 is counted.
                rtnValue = followRecords.size() + 1;
                break;
        }
        return rtnValue;
    }

    public ExpListHeader getGroupState(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return 4;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return headers.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onEvent(EventType eventType, int id, Object target, Bundle info) {
        // Only SELECT events are handled; any other event type arriving here is dropped.
        if(eventType==EventType.SELECT){
            // selectedGroup is updated first so that records arriving later through
            // setFollowRecords are shown only if their tab is still selected.
            selectedGroup = id;
            // Use cached records if present, otherwise let the outer listener load them
            if(recordsByGroup.get(id)!=null){
                followRecords = recordsByGroup.get(id);
                notifyDataSetChanged();
            }else{
                pendingGroup = id;
                eventListener.onEvent(eventType, id, target, info);
            }
        }
    }

    public void setCustomerInfo(CustomerDetailInfo detailInfo){
        customerInfoView.setData(detailInfo.customerInfo);
        balanceInfoView.setData(detailInfo.balanceInfo);
    }

    /**
     * The records are cached under the tab last requested. This does not refresh the list, so
     * the caller must call notifyDataSetChanged.
     */
    public void setFollowRecords(List<CustomerDetailInfo.FollowRecord> records){
        // Example: tab 2 is requested, then the user picks cached tab 1; when tab 2's records
        // arrive they go into slot 2 while followRecords keeps tab 1's list. Before any selection
        // both indices are 0, so the first call fills and shows tab 0.
        if(pendingGroup == selectedGroup){
            followRecords = records;
        }
        recordsByGroup.set(pendingGroup, records);
    }

    public boolean isFollowRecordsMissing(){
        // True until a list is assigned for display, either by setFollowRecords for the selected
        // tab or by selecting a cached tab.
        return followRecords == null;
    }

    public void setContactsInfo(CustomerDetailInfo detailInfo){
        contactsInfoView.setData(detailInfo.contactsinfo);
    }
}
