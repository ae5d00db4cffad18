/*
 * Inflates one follow-up item layout into itself and keeps references to its subject, stage,
 * detail, name and time text views for callers to fill; it sets none of their text. It also serves
 * as an MXApiCallback and a Volley error listener. Only the Volley path does anything: it forwards
 * the error to the hosting activity's callback, and the three API callbacks are empty.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.OppDetailAcrivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class OppFollowUp25Layout extends LinearLayout implements MXApiCallback ,Response.ErrorListener {

	TextView subjectText;
	TextView followTimeText;
	TextView followNameText;
	TextView detailText;
	TextView stageText;

	private Context context;

	public OppFollowUp25Layout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public OppFollowUp25Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public OppFollowUp25Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		// The layout fills the parent's width and wraps its height.
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// The item is inflated with no parent and then added as this layout's only child.
		View v = LayoutInflater.from(context).inflate(
				R.layout.wuba_25_follw_up_page_item, null);
		subjectText = (TextView) v.findViewById(R.id.subject_txt);
		stageText = (TextView) v.findViewById(R.id.stage_txt);
		detailText = (TextView) v.findViewById(R.id.detail_txt);
		followNameText = (TextView) v.findViewById(R.id.follow_name_txt);
		followTimeText = (TextView) v.findViewById(R.id.follow_time_txt);
		this.addView(v);
	}


	/**
	 * The constructor's context must be an OppDetailAcrivity, or this cast throws
	 * ClassCastException.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		 ((OppDetailAcrivity)context).callback.onException(error);
	}


	@Override
	public void onSuccess() {
	}

	@Override
	public void onFail(MXError error) {
	}

	@Override
	public void onLoading() {
		
	}

}
