/*
 * Builds a map bubble for one opportunity. It inflates a layout, adds it as a child with side
 * margins, shows the opportunity name and decides whether the detail button appears. A tap on the
 * route button goes to the registered OnPoiClickListener, while a tap on the detail button opens
 * CustomerDetailsActivity with the customer id. Only the constructor that takes an OppDetails
 * fills in the name and the record that the clicks use.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.CustomerDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;

public class CustomerMapDetailView extends LinearLayout implements View.OnClickListener {
	private TextView nameTv = null;
	private Button detailBtn = null;// 详情
	private LinearLayout routeBtn = null; // 路线
	private LinearLayout searchBtn = null; // 搜索

	private OnPoiClickListener poiClickListener = null;
	private Context context = null;
	private View rootView = null;
	/**
	 * The layout that initView inflates; it must contain the name, detail and route views looked
	 * up there.
	 */
	private int layoutRes = R.layout.wuba_csc_poi_bubble_item;
	private OppDetails oppDetails;

	public CustomerMapDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CustomerMapDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public CustomerMapDetailView(Context context, OppDetails detail) {
		super(context);
		this.context = context;
		this.oppDetails = detail;
		initView();
		setPoiDetail(detail);
	}

	private void initView() {
		// Inflated without a parent and then added with explicit params, so the margins set below
		// take effect.
		rootView = LayoutInflater.from(context).inflate(layoutRes, null);
		nameTv = (TextView) rootView.findViewById(R.id.nearby_opp_poi_name_tv);
		detailBtn = (Button) rootView.findViewById(R.id.nearby_opp_poi_detail_btn);
		routeBtn = (LinearLayout) rootView.findViewById(R.id.nearby_opp_poi_route_btn);
		detailBtn.setOnClickListener(this);
		routeBtn.setOnClickListener(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, since LayoutParams takes them without any dp conversion.
		param.setMargins(10, 0, 10, 0);
		addView(rootView, param);
	}

	private void setPoiDetail(OppDetails detail) {
		if (detail != null) {
			// The detail button only appears when the record has a customer id, because that id is
			// what the detail screen is opened with.
			if(oppDetails.getCustId()!=null){
				detailBtn.setVisibility(VISIBLE);
			}else{
				detailBtn.setVisibility(GONE);
			}
			if (!TextUtils.isEmpty(detail.getOppName())) {
				nameTv.setText(detail.getOppName());
			} else {
				// Falls back to a fixed string when the name is null or empty.
				nameTv.setText(R.string.no_opportunity_name);
			}
		}
	}

	public void hideRouteBtn() {
		routeBtn.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// This check covers both buttons, so the detail button does nothing until a listener is
		// set, even though it never calls the listener.
		if (poiClickListener != null) {
			switch (v.getId()) {
			case R.id.nearby_opp_poi_route_btn:
				poiClickListener.onRouteClick(oppDetails);
				break;
			case R.id.nearby_opp_poi_detail_btn:
				Intent intent = new Intent(context, CustomerDetailsActivity.class);
				// The customer id is passed to the activity as the extra "custId".
				intent.putExtra("custId", oppDetails.getCustId());
				context.startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Paints the inflated content rather than this wrapper, so the margin strip around it
		// keeps no background.
		rootView.setBackgroundResource(resid);
	}

	public interface OnPoiClickListener {
		void onRouteClick(OppDetails detail);
	}

	public void setOnPoiClickListener(OnPoiClickListener listener) {
		this.poiClickListener = listener;
	}

}
