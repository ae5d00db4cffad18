/*
 * Shows the user's bound-opportunity history as a list grouped by month and day, and opens an
 * opportunity's detail screen when an entry is tapped. Once the view exists, the views are bound,
 * listeners are set and a bind-history page request starts. Both request objects report back
 * through onSuccess or onFail on this fragment. onSuccess flattens the nested month-to-day map
 * into the shared records list that the adapter draws, then hands the total to the listener given
 * through setListener. A tapped record either opens a detail activity at once or first fetches its
 * detail through a second request, whose reply also arrives in onSuccess.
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
import com.dortefen.crm.qudao.logic.crm.nearby.bean.BindHistoryBean;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.RecordDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.GetBindHistoryPage;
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
 * 我的绑定记录
 * 
 */
public class MyBindingOppFragment extends Fragment implements
        View.OnClickListener,AdapterView.OnItemClickListener,NearByCallback {

    /**
     * Blank spacer used as the list header, so it takes list position 0 and each record sits one
     * position after its index in records.
     */
    private View headerView;
    private PinnedSectionListView listView;
    private RecordListAdapter adapter;
    /**
     * The adapter holds this same instance from construction; populateList and onFail clear and
     * refill it rather than replacing it.
     */
    private List<RecordDetails> records = new ArrayList<RecordDetails>();
    /**
     * Both requests are built with this fragment as their callback, so their results come back
     * through onSuccess and onFail.
     */
    private GetBindHistoryPage bindHistoryManager = new GetBindHistoryPage(this);
    private OppDetailRequest2 oppDetailManager =new OppDetailRequest2(this);

    /**
     * Gets the history total once a non-empty list is shown; populateList calls it with no null
     * check, so it must be set before the first page arrives.
     */
    private ResultCallbacks.ResultCallback listener;
    /**
     * Created on the first tap and reused after that; its keyword is overwritten on each tap and
     * passed to the CRM detail screen.
     */
    private KeyWordObject keyWordObject;
    /**
     * Holds the id of the tapped record while its detail request is pending; onSuccess copies it
     * into the fetched detail.
     */
    private String oppId;

    private Button reloadButton;
    private LinearLayout timeoutLayout;
    private LinearLayout loadTimeoutLayout;
    private RelativeLayout noDataLayout;
    private LinearLayout lineLayout;

    private void setListeners() {
        reloadButton.setOnClickListener(this);
        // Returning true consumes every touch on the empty-state layout, so taps never reach views
        // beneath it.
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
        timeoutLayout = (LinearLayout) view.findViewById(R.id.nearby_opp_my_binding_opp_load_timeout);
        loadTimeoutLayout = (LinearLayout) view.findViewById(R.id.load_timeout_ly);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.nearby_opp_my_binding_opp_no_data_layout);
        listView = (PinnedSectionListView) view.findViewById(R.id.nearby_opp_my_binding_opp_listview);
        lineLayout = (LinearLayout) view.findViewById(R.id.nearby_opp_my_binding_opp_line);

        // A plain view 15dp tall and full width, tinted light grey, built in code rather than
        // inflated.
        headerView = new View(getActivity());
        headerView.setBackgroundColor(Color.rgb(240, 239, 245));
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(
                getActivity(), 15.0F));
        headerView.setLayoutParams(param);

        // Built here, but only attached to the list in populateList once at least one record
        // exists.
        adapter = new RecordListAdapter(getActivity(), records);
    }


    private void loadBindHistory() {
        // The page arrives asynchronously; nothing is drawn until onSuccess or onFail runs.
        bindHistoryManager.getBindHistoryPage();
    }

    public void setListener(ResultCallbacks.ResultCallback listener){
        this.listener = listener;
    }

    /**
     * Dismisses the loading dialog in every case. For the bind-history request, a no-data error
     * shows the empty state. A timeout, or a BusinessError whose JSON message has res_code equal
     * to the string constant, clears the list and shows the timeout layout with its reload button.
     * Any other error goes to the activity's exception callback. For other requests, a timeout
     * shows a toast and anything else goes to that same callback.
     */
    @Override
    public void onFail(NearByInterfaceType typeEnum, NearByErrorCode errorCode,
                       VolleyError volleyError, String msg, Object data) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        if(typeEnum == NearByInterfaceType.ACTION_GET_BIND_HISTORY_PAGE){
            if (errorCode == NearByErrorCode.ERROR_NO_DATA) {
                lineLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                records.clear();
                adapter.setRecords(records);
                adapter.notifyDataSetChanged();
            } else if (errorCode == NearByErrorCode.ERROR_TIME_OUT || (volleyError instanceof BusinessError && "-109002".equals(JSON.parseObject(volleyError.getMessage()).getString("res_code")))) {
                lineLayout.setVisibility(View.GONE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                // Clearing the rows keeps stale history from showing behind the timeout layout.
                records.clear();
                adapter.setRecords(records);
                adapter.notifyDataSetChanged();
                if (timeoutLayout.getVisibility() == View.GONE) {
                    timeoutLayout.setVisibility(View.VISIBLE);
                }
                // The reload button hides loadTimeoutLayout, so it is shown again here so the user
                // can retry.
                if (loadTimeoutLayout.getVisibility() == View.GONE) {
                    loadTimeoutLayout.setVisibility(View.VISIBLE);
                }
            } else {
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
     * Hides the loading dialog. If the timeout layout is showing, it hides that layout and shows
     * its inner layout again, so a later timeout still shows the reload button. A detail reply
     * opens the CRM detail screen, and a bind-history reply rebuilds the list.
     */
    @Override
    public void onSuccess(NearByInterfaceType typeEnum, Object data) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        if (timeoutLayout.getVisibility() == View.VISIBLE) {
            timeoutLayout.setVisibility(View.GONE);
            loadTimeoutLayout.setVisibility(View.VISIBLE);
        }
        if (typeEnum == NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO) {
            // The id saved at tap time is written into the fetched detail before that detail is
            // put into the intent.
            oppDetailManager.getOppDetail().id=oppId;
            Intent intent = new Intent(getActivity(),OppCRMDetailAcrivity.class);
            intent.putExtra("action_data_key_word", keyWordObject);
            intent.putExtra("action_opp_base_info",oppDetailManager.getOppDetail());
            intent.putExtra("action_to_detail_lib_type",oppDetailManager.getOppDetail().getLibraryTypeId());
            intent.putExtra("action_to_detail_address_able", true);
            getActivity().startActivity(intent);

        }else if(typeEnum==NearByInterfaceType.ACTION_GET_BIND_HISTORY_PAGE){
            populateList(bindHistoryManager.getBindHistory());
        }
    }

    /**
     * Flattens the month, day and bean map, in the map's insertion order, into records. Each month
     * with at least one day gets one SECTION row, followed by its beans converted with toDetail.
     * Example: month M with day d1 holding two beans and day d2 holding one gives four rows:
     * section M with number 3, d1's first bean marked as day header, d1's second bean unmarked
     * because d2 follows, and d2's bean marked as day header.
     */
    public void populateList(LinkedHashMap<String, LinkedHashMap<String, List<BindHistoryBean>>> recordsHashMap) {
        // Clearing first makes each call replace the list rather than append to it; with a null
        // map the list stays empty and the empty state is shown.
        records.clear();
        if (recordsHashMap != null) {
            Set<String> keySet = recordsHashMap.keySet();
            for (String month : keySet) {
                LinkedHashMap<String, List<BindHistoryBean>> dayLinkedHashMap = recordsHashMap.get(month);
                Set<String> daySet = dayLinkedHashMap.keySet();
                Iterator<String> dayIterator = daySet.iterator();
                if (dayIterator != null) {
                    // Counts the item rows of this month, not the section row; the count is stored
                    // on the section after all days are read.
                    int count = 0;
                    if (dayIterator.hasNext()) {
                        RecordDetails recordMonth = new RecordDetails(
                                RecordDetails.SECTION, "");
                        recordMonth.setMonth(month);
                        records.add(recordMonth);
                        while (dayIterator.hasNext()) {
                            String day = dayIterator.next();
                            List<BindHistoryBean> bindHistoryBeans = dayLinkedHashMap.get(day);
                            if(bindHistoryBeans!=null){
                                for (int i = 0; i < bindHistoryBeans.size(); i++) {
                                    RecordDetails record = bindHistoryBeans.get(i).toDetail();
                                    record.setMonth(month);
                                    record.setDay(day);
                                    if(i==0){
                                        record.setDayHeader(true);
                                    }else if(i==bindHistoryBeans.size()-1){
                                        if(!dayIterator.hasNext())
                                            record.setLastDay(true);
                                    }
                                    records.add(record);
                                    count++;
                                }
                            }
                        }
                        recordMonth.setNumber(count);
                    }
                }
            }
        }
        // With rows present, the empty state is hidden, the header and adapter are attached and
        // the listener gets the total; with none, the empty state is shown instead.
        if (adapter != null && records.size() > 0) {
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }
            lineLayout.setVisibility(View.VISIBLE);
            // The header is added before setAdapter, which ListView required on older platform
            // versions.
            listView.addHeaderView(headerView);
            adapter.setRecords(records);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            adapter.notifyDataSetChanged();
            // Passes the total held by the bind-history request along with two fixed values.
            listener.onResult(2, 0, bindHistoryManager.total);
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
            // Hides the inner reload layout and shows the loading dialog, then asks for the page
            // again; onSuccess or onFail dismisses the dialog.
            case R.id.reload_btn:
                loadTimeoutLayout.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false,null);
                bindHistoryManager.getBindHistoryPage();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment_my_binding_opp,
                container, false);
    }

    /**
     * Position 0 is the spacer header, so a record's index is position minus one, and taps on the
     * header or past the last record are ignored. Example: with five records, position 3 reads
     * records.get(2), while position 6 returns early because 5 + 1 <= 6. Only ITEM rows lead
     * anywhere: source "1" opens the other detail activity straight from the record, and any other
     * source requests the detail first.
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
        // The keyword is set before the type check, so tapping a section row also overwrites it.
        keyWordObject.setKeyWord(recordDetails.hitword);
        if (recordDetails.type == RecordDetails.ITEM) {
            if ("1".equals(recordDetails.source))
            {
                Intent intent = new Intent(getActivity(),
                        OppBaiduDetailsActivity.class);
                intent.putExtra("data", recordDetails.toOppDetailBean());
                intent.putExtra("hitword", recordDetails.hitword);
                intent.putExtra("id",recordDetails.oppId);
                startActivity(intent);

            }else
            {
                // Saved before the request so onSuccess can attach it to the detail that comes
                // back.
                oppId = recordDetails.oppId;
                oppDetailManager.requestOppDetail(recordDetails.oppId);
                ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false,null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so the analytics page time covers only the span when
        // this fragment is resumed.
        MobclickAgent.onPageEnd("MyBindingOppFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyBindingOppFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before listeners are set on them, and both must happen before the
        // load, whose callbacks change these views.
        bindViews(view);
        setListeners();
        loadBindHistory();
    }

}
