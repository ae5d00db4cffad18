/*
 * Shows the user's opportunity browsing history as a list grouped by month and day, and opens an
 * opportunity's detail when an entry is tapped. When the view is created it binds views, sets
 * listeners and requests a history page. The browsing-history request and a detail request both
 * call back into onSuccess and onFail here. A history reply is flattened into the records list
 * shared with the adapter, and its total goes to the listener set through setListener. A tapped
 * record opens a detail activity straight away, or only after its detail has been fetched.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.DisplayUtils;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppBaiduDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.RecordListAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.BrowingHistoryBean;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.RecordDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.BrowsingHistoryRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest2;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 浏览记录展示
 * 
 */
public class MyBrowseOppFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,NearByCallback {

    /**
     * Spacer header that holds list position 0, which shifts every record one position past its
     * index in records.
     */
    private View headerView;
    private PinnedSectionListView listView;
    private RecordListAdapter adapter;
    /**
     * Passed to the adapter at construction and refilled in place afterwards, so the adapter and
     * the fragment always see the same list.
     */
    private List<RecordDetails> records = new ArrayList<RecordDetails>();
    /**
     * Constructed with this fragment as callback; both requests deliver their replies to onSuccess
     * or onFail.
     */
    private BrowsingHistoryRequest browseHistoryManager =new BrowsingHistoryRequest(this);
    private OppDetailRequest2 oppDetailManager =new OppDetailRequest2(this);

    /**
     * Called with the total after a non-empty page is shown; populateList uses it without a null
     * check, so it must be set before the first reply.
     */
    private ResultCallbacks.ResultCallback listener;
    /**
     * Made lazily on the first tap and reused; each tap replaces its keyword before it is sent to
     * the CRM detail screen.
     */
    private KeyWordObject keyWordObject;
    /**
     * Remembers which record's detail was requested, so onSuccess can stamp that id onto the
     * fetched detail.
     */
    private String oppId;

    private Button reloadButton;
    private LinearLayout timeoutLayout;
    private LinearLayout loadTimeoutLayout;
    private RelativeLayout noDataLayout;
    private LinearLayout lineLayout;

    private void setListeners() {
        reloadButton.setOnClickListener(this);
        // Returning true swallows all touches on the empty-state layout, so nothing beneath it
        // reacts while it is shown.
        noDataLayout.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void bindViews(View view) {
        reloadButton = (Button) view.findViewById(R.id.reload_btn);
        timeoutLayout =  (LinearLayout) view.findViewById(R.id.nearby_opp_my_browse_opp_load_timeout);
        loadTimeoutLayout = (LinearLayout) view.findViewById(R.id.load_timeout_ly);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.nearby_opp_my_browse_opp_no_data_layout);
        listView = (PinnedSectionListView) view.findViewById(R.id.nearby_opp_my_browse_opp_listview);
        lineLayout = (LinearLayout) view.findViewById(R.id.nearby_opp_my_browse_opp_line);
        
        // A 15dp full-width view in a light grey, made in code to act as the list's top spacer.
        headerView = new View(getActivity());
        headerView.setBackgroundColor(Color.rgb(240, 239,245));
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(getActivity(), 15.0F));
        headerView.setLayoutParams(param);

        // Created now but attached to the list only when populateList has rows to show.
        adapter = new RecordListAdapter(getActivity(), records);
    }


    private void loadBrowseHistory() {
        // Asynchronous; the list is filled later in onSuccess, or an error state is set in onFail.
        browseHistoryManager.requestPage();
    }
    public void setListener(ResultCallbacks.ResultCallback listener){
        this.listener = listener;
    }

    /**
     * Always dismisses the loading dialog first. For the browsing-history request, a no-data error
     * shows the empty state. A timeout, or a BusinessError whose JSON message carries res_code
     * equal to the string constant, clears the rows and shows the timeout layout with its reload
     * button. Other errors go to the activity's exception callback.
     */
    @Override
    public void onFail(NearByInterfaceType typeEnum, NearByErrorCode errorCode,
                       VolleyError volleyError, String msg, Object data) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        // Both outer branches treat errors the same way for anything that is not the history
        // request: a toast on timeout, otherwise the activity's exception callback.
        if(NearByInterfaceType.ACTION_GET_OPP_BASIC != typeEnum){
            if(typeEnum==NearByInterfaceType.ACTION_GET_BROWING_HISTORY_PAGE){
                if (errorCode == NearByErrorCode.ERROR_NO_DATA) {
                    lineLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    records.clear();
                    adapter.setRecords(records);
                    adapter.notifyDataSetChanged();
                }else if (errorCode == NearByErrorCode.ERROR_TIME_OUT || (volleyError instanceof BusinessError && "-109002".equals(JSON.parseObject(volleyError.getMessage()).getString("res_code")))) {
                    lineLayout.setVisibility(View.GONE);
                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    // The rows are cleared so old history does not remain behind the timeout
                    // layout.
                    records.clear();
                    adapter.setRecords(records);
                    adapter.notifyDataSetChanged();
       
                    if (timeoutLayout.getVisibility() == View.GONE) {
                        timeoutLayout.setVisibility(View.VISIBLE);
                    }
                    // The reload button hides this inner layout, so it is made visible again for
                    // the next retry.
                    if (loadTimeoutLayout.getVisibility() == View.GONE) {
                        loadTimeoutLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (errorCode == NearByErrorCode.ERROR_TIME_OUT) {
                        Toast.makeText(getActivity(), "网络超时！",Toast.LENGTH_SHORT).show();
                    } else {
                        ((BaseActivity) getActivity()).callback.onException(volleyError);
                    }
                }
            }else{
                if (errorCode == NearByErrorCode.ERROR_TIME_OUT) {
                    Toast.makeText(getActivity(), "网络超时！",Toast.LENGTH_SHORT).show();
                } else {
                    ((BaseActivity) getActivity()).callback.onException(volleyError);
                }
            }
        }else{
            if (errorCode == NearByErrorCode.ERROR_TIME_OUT) {
                Toast.makeText(getActivity(), "网络超时！",Toast.LENGTH_SHORT).show();
            } else {
                ((BaseActivity) getActivity()).callback.onException(volleyError);
            }
        }
    }

    /**
     * Dismisses the loading dialog. If the timeout layout is showing, it hides that layout and
     * shows its inner layout again, ready for a later timeout. A detail reply opens the CRM detail
     * screen, and a history reply rebuilds the list.
     */
    @Override
    public void onSuccess(NearByInterfaceType typeEnum, Object data) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        if (timeoutLayout.getVisibility() == View.VISIBLE) {
            timeoutLayout.setVisibility(View.GONE);
            loadTimeoutLayout.setVisibility(View.VISIBLE);
        }
        if (NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO == typeEnum) {
            // Writes the id saved at tap time into the fetched detail before it goes into the
            // intent.
            oppDetailManager.getOppDetail().id=oppId;
            Intent intent = new Intent(getActivity(),OppCRMDetailAcrivity.class);
            intent.putExtra("action_data_key_word", keyWordObject);
            intent.putExtra("action_opp_base_info",oppDetailManager.getOppDetail());
            intent.putExtra("action_to_detail_lib_type",oppDetailManager.getOppDetail().getLibraryTypeId());
            intent.putExtra("action_to_detail_address_able", true);
            getActivity().startActivity(intent);

        }else if(typeEnum==NearByInterfaceType.ACTION_GET_BROWING_HISTORY_PAGE){
            populateList(browseHistoryManager.getBrowsingHistory());
        }
    }

    /**
     * Turns the month, day and bean map into flat rows in the map's insertion order. Each month
     * with at least one day adds a SECTION row, then its beans converted with toDetail. Example:
     * month M with day d1 holding one bean and day d2 holding three gives five rows: section M
     * with number 4, d1's bean as day header, d2's first bean as day header, d2's second bean
     * unmarked, and d2's third bean marked as last day because no day follows.
     */
    public void populateList(LinkedHashMap<String, LinkedHashMap<String, List<BrowingHistoryBean>>> recordsHashMap) {
        // Clearing first makes each reply replace the list; a null map leaves it empty and shows
        // the empty state below.
        records.clear();
        if (recordsHashMap != null) {
            Set<String> keySet = recordsHashMap.keySet();
            for (String month : keySet) {
                LinkedHashMap<String, List<BrowingHistoryBean>> dayLinkedHashMap = recordsHashMap
                        .get(month);
                Set<String> daySet = dayLinkedHashMap.keySet();
                Iterator<String> dayIterator = daySet.iterator();
                if (dayIterator != null) {
                    // Counts only the item rows of this month; the total is set on the section row
                    // after its days are read.
                    int count = 0;
                    if (dayIterator.hasNext()) {
                        RecordDetails recordMonth = new RecordDetails(
                                RecordDetails.SECTION, "");
                        recordMonth.setMonth(month);//标题加入到列表
                        records.add(recordMonth);
                        while (dayIterator.hasNext()) {
                            String day = dayIterator.next();
                            List<BrowingHistoryBean> browingHistoryList = dayLinkedHashMap.get(day);
                            if(browingHistoryList!=null){
                                for (int i = 0; i <browingHistoryList.size(); i++) {
                                    RecordDetails record = browingHistoryList.get(i).toDetail();
                                    record.setMonth(month);
                                    record.setDay(day);
                                    if(i==0){
                                        record.setDayHeader(true);
                                    }else if(i==browingHistoryList.size()-1){
                                        if(!dayIterator.hasNext())
                                            record.setLastDay(true);
                                    }
                                    records.add(record);//内容加入到列表
                                   count++;
                                }
                            }
                        }
                        recordMonth.setNumber(count);
                    }
                }
            }
        }
        // With rows, the empty state is hidden and the header, adapter and click listener are
        // attached before the listener gets the total; with none, the empty state is shown.
        if (adapter != null && records.size() > 0) {
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }
            lineLayout.setVisibility(View.VISIBLE);
            // Added before setAdapter, which ListView required on older platform versions.
            listView.addHeaderView(headerView);
            adapter.setRecords(records);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            adapter.notifyDataSetChanged();
            // Reports the total held by the browsing-history request together with two fixed
            // values.
            listener.onResult(1, 0, browseHistoryManager.total);
        } else {
            lineLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            records.clear();
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Hides the inner reload layout and shows the loading dialog while the page is asked
            // for again; either callback dismisses the dialog.
            case R.id.reload_btn:
                loadTimeoutLayout.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false,null);
                browseHistoryManager.requestPage();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment_my_browse_opp,
                container, false);
    }

    /**
     * Because the spacer header takes position 0, a record is read at position minus one, and
     * positions 0 or past the last record return early. Example: with four records, position 4
     * reads records.get(3), while position 5 returns because 4 + 1 <= 5. Only ITEM rows act:
     * source "1" opens the other detail activity from the record itself, and any other source
     * requests its detail first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position == 0 || records == null)
            return;
        if (records.size() + 1 <= position)
            return;

        RecordDetails recordDetails = records.get(position - 1);
        if(keyWordObject==null){
            keyWordObject = new KeyWordObject();
        }
        // Runs before the type check, so a tap on a section row also changes the keyword.
        keyWordObject.setKeyWord(recordDetails.hitword);
        if (recordDetails.type == RecordDetails.ITEM) {
            if ("1".equals(recordDetails.source))
            {
                Intent intent = new Intent(getActivity(),
                        OppBaiduDetailsActivity.class);
                intent.putExtra("data", recordDetails.toOppDetailBean());//向详情页传递数据
                intent.putExtra("hitword", recordDetails.hitword);
                intent.putExtra("id",recordDetails.oppId);
                startActivity(intent);

            }else
            {
                // Stored before the request so the reply handled in onSuccess can be matched to
                // this record's id.
                oppId = recordDetails.oppId;
                oppDetailManager.requestOppDetail(recordDetails.oppId);
                ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false,null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches onPageStart in onResume, so analytics only counts time while this fragment is
        // resumed.
        MobclickAgent.onPageEnd("MyBrowseOppFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyBrowseOppFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because setListeners and the load callbacks both use them.
        bindViews(view);
        setListeners();
        loadBrowseHistory();
        
    }
}
