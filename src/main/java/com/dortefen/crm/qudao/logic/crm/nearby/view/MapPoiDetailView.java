/*
 * A map bubble for one point of interest. It inflates its layout, adds it with side margins, shows
 * the name and forwards taps on search, route and detail to the registered OnPoiClickListener as
 * three callbacks carrying the same OppDetails. Unlike CustomerMapDetailView, this view always
 * shows the detail button once a record is given and leaves opening details to the listener. Only
 * the constructor taking OppDetails binds a record.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;

/**
 * 地图标注信息详情页
 */
public class MapPoiDetailView extends LinearLayout implements View.OnClickListener {
	private TextView nameTv = null;
	private Button detailBtn = null;// 详情
	private LinearLayout routeBtn = null; // 路线
	private LinearLayout searchBtn = null; // 搜索

	private OnPoiClickListener poiClickListener = null;
	private Context context = null;
	private View rootView = null;
	/**
	 * Chooses which layout initView inflates; the search button is wired only when this is the
	 * default bubble layout.
	 */
	private int layoutRes = R.layout.wuba_nearby_poi_bubble_item;
	private OppDetails oppDetails;

	public MapPoiDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MapPoiDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public MapPoiDetailView(Context context, OppDetails detail) {
		super(context);
		this.context = context;
		this.oppDetails = detail;
		initView();
		setPoiDetail(detail);
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(layoutRes, null);
		nameTv = (TextView) rootView.findViewById(R.id.nearby_opp_poi_name_tv);
		detailBtn = (Button) rootView.findViewById(R.id.nearby_opp_poi_detail_btn);
		routeBtn = (LinearLayout) rootView.findViewById(R.id.nearby_opp_poi_route_btn);
		// Looking up the search view only for this layout means a layout without that view would
		// not be read for it here.
		if(layoutRes==R.layout.wuba_nearby_poi_bubble_item){
			searchBtn = (LinearLayout) rootView.findViewById(R.id.nearby_opp_poi_search_btn);
			searchBtn.setOnClickListener(this);
		}
		detailBtn.setOnClickListener(this);
		routeBtn.setOnClickListener(this);
		LinearLayout.LayoutParams param =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(10, 0, 10, 0);
		addView(rootView, param);
	}

	private void setPoiDetail(OppDetails detail) {
		if (detail != null) {
			detailBtn.setVisibility(VISIBLE);
			// Reads getName here, where the customer bubble reads getOppName; a null or empty name
			// falls back to the fixed string.
			if (!TextUtils.isEmpty(detail.getName())) {
				nameTv.setText(detail.getName());
			} else {
				nameTv.setText(R.string.no_opportunity_name);
			}
		}
	}

	public void hideRouteBtn() {
		routeBtn.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, none of the three buttons does anything.
		if (poiClickListener != null) {
			switch (v.getId()) {
			case R.id.nearby_opp_poi_search_btn:
				poiClickListener.onSearchClick(oppDetails);
				break;
			case R.id.nearby_opp_poi_route_btn:
				poiClickListener.onRouteClick(oppDetails);
				break;
			case R.id.nearby_opp_poi_detail_btn:
				// Passes the record given to the constructor, which is null when the view was
				// built from the layout constructors.
				poiClickListener.onDetailClick(oppDetails);
				break;
			}
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Paints the inflated content, not this wrapper, so the side margins stay clear.
		rootView.setBackgroundResource(resid);
	}

	/**
	 * Implementers receive the same bound record in all three callbacks.
	 */
	public interface OnPoiClickListener {
		void onSearchClick(OppDetails detail);

		void onRouteClick(OppDetails detail);

		void onDetailClick(OppDetails detail);
	}

	public void setOnPoiClickListener(OnPoiClickListener listener) {
		this.poiClickListener = listener;
	}

}
