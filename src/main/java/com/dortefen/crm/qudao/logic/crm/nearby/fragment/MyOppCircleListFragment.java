/*
 * refresh shows the loading dialog and asks CountTradeArea, which answers through this fragment's
 * onSuccess or onFail. Success hands the areas to showTradeAreas, which caps them, appends the
 * help bean and gives the list to the adapter. ERROR_NO_DATA shows only the help circle. Other
 * failures swap the list for the reload button while no trade area is shown yet, then report the
 * error. showTradeAreas and onItemClick share tradeAreas: a tapped position is mapped back to a
 * bean by position % SLOTS.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCircleListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.WhatIsOppCircleListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.TradeAreaAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.TradeAreaBean;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.CountTradeArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商圈: the user's trade areas (CountTradeArea) as the endless circle list of TradeAreaAdapter.
 * The list holds at most ten slots that repeat: the trade areas, then one help circle (a bean
 * without id), then empty circles. A trade area opens OppCircleListActivity, the help circle opens
 * WhatIsOppCircleListActivity. MyOppListActivity reloads it through refresh() on every resume.
 */
public class MyOppCircleListFragment extends Fragment implements NearByCallback, AdapterView.OnItemClickListener,
        View.OnClickListener {

    /** Slots before the circle list repeats; TradeAreaAdapter draws position % 10. */
    private static final int SLOTS = 10;

    private ListView listView;
    private Button reloadButton;
    private TradeAreaAdapter adapter;
    /**
     * Starts empty, so a tap before the first load lands on an empty slot and does nothing.
     */
    private List<TradeAreaBean> tradeAreas = new ArrayList<TradeAreaBean>();
    /**
     * The request keeps this fragment as its callback; its answers come in through onSuccess and
     * onFail.
     */
    private CountTradeArea tradeAreaRequest = new CountTradeArea(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby_my_opp_circle_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.nearby_my_circle_listview);
        reloadButton = (Button) view.findViewById(R.id.nearby_my_circle_reload_btn);
        // The adapter starts without data; showTradeAreas fills it.
        adapter = new TradeAreaAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    /** Loads the trade areas again. */
    public void refresh() {
        ((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
        tradeAreaRequest.countTradeArea();
    }

    /** Shows the given trade areas (at most the first SLOTS - 1) followed by the help circle. */
    private void showTradeAreas(List<TradeAreaBean> areas) {
        tradeAreas = new ArrayList<TradeAreaBean>();
        if (areas != null) {
            // Capped at SLOTS - 1 so the help circle still fits: with 12 areas the first 9 are
            // kept and the help circle takes slot 9. addAll copies the subList view into a list of
            // its own.
            tradeAreas.addAll(areas.subList(0, Math.min(areas.size(), SLOTS - 1)));
        }
        // onItemClick takes a bean with an empty id for the help circle.
        tradeAreas.add(new TradeAreaBean());
        // Before the view exists the list is only kept, not shown.
        if (listView == null) {
            return;
        }
        reloadButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.setTradeAreas(tradeAreas);
        // Starts in the middle of the endless list, on a first slot, so it scrolls both ways.
        int middle = Integer.MAX_VALUE / 2;
        // Integer.MAX_VALUE / 2 is 1073741823; taking away 1073741823 % 10 = 3 gives 1073741820,
        // whose slot is 0.
        listView.setSelection(middle - middle % SLOTS);
    }

    @Override
    public void onSuccess(NearByInterfaceType type, Object data) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        if (type == NearByInterfaceType.ACTION_COUNT_TRADE_AREA) {
            showTradeAreas(tradeAreaRequest.getTradeAreas());
        }
    }

    @Override
    public void onFail(NearByInterfaceType type, NearByErrorCode errorCode, VolleyError error, String extrasS,
                       Object extrasE) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        // No data is not an error here: the help circle is shown alone.
        if (errorCode == NearByErrorCode.ERROR_NO_DATA) {
            showTradeAreas(null);
            return;
        }
        // The reload button replaces the list only while the adapter has no trade area; earlier
        // results stay visible.
        if (listView != null && adapter.getTradeAreaCount() == 0) {
            listView.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
        }
        if (errorCode == NearByErrorCode.ERROR_TIME_OUT) {
            Toast.makeText(getActivity(), "网络超时！", Toast.LENGTH_SHORT).show();
        } else {
            ((BaseActivity) getActivity()).callback.onException(error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With 2 trade areas, tradeAreas holds 3 beans: position 1073741822 gives slot 2, the help
        // circle, and 1073741823 gives slot 3, an empty circle.
        int slot = position % SLOTS;
        if (slot >= tradeAreas.size()) {
            return; // an empty circle
        }
        TradeAreaBean tradeArea = tradeAreas.get(slot);
        Intent intent = new Intent();
        if (TextUtils.isEmpty(tradeArea.id)) {
            intent.setClass(getActivity(), WhatIsOppCircleListActivity.class);
            startActivity(intent);
            // Slides in from the bottom; WhatIsOppCircleListActivity slides out the same way when
            // it finishes.
            getActivity().overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
        } else {
            intent.setClass(getActivity(), OppCircleListActivity.class);
            intent.putExtra("data", tradeArea);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nearby_my_circle_reload_btn) {
            refresh();
        }
    }
}
