/*
 * Fills a customer summary card from one customer record and forwards taps on the phone and
 * address fields as CALL and SIGN events to a single listener. The constructors run initView
 * first, so the views exist before setData is called. setData hides the service-years and phone
 * fields when they have no value, and underlines the phone and address by wrapping HTML-escaped
 * text in a u tag. A null address or end date is replaced with an empty string on the record
 * itself, so the caller's object is changed.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.in.EventListener;
import com.dortefen.crm.qudao.logic.base.in.EventType;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;

public class CustomerInfoView extends LinearLayout implements View.OnClickListener{

	private EventListener eventListener;
	
	private TextView userIdTv;
	private TextView userNameTv;
	private TextView userYearsTv;
	private TextView companyNameTv;
	private TextView contactPhoneTv;
	private TextView companyAddrTv;
	private TextView expireTimeTv;
	
	public CustomerInfoView(Context context) {
		super(context);
		initView();
	}

	public CustomerInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.wuba_csc_view_customer_detail_customer, this);
		userIdTv = (TextView) findViewById(R.id.csc_user_id_tv);
		userNameTv = (TextView) findViewById(R.id.csc_user_name_tv);
		userYearsTv = (TextView) findViewById(R.id.csc_user_years_tv);
		companyNameTv = (TextView) findViewById(R.id.csc_company_name_tv);
		contactPhoneTv = (TextView) findViewById(R.id.csc_contact_phone_tv);
		companyAddrTv = (TextView) findViewById(R.id.csc_company_addr_tv);
		expireTimeTv = (TextView) findViewById(R.id.csc_expire_time_tv);
		
		contactPhoneTv.setOnClickListener(this);
		companyAddrTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.csc_contact_phone_tv:
			// The listener tells the two fields apart only by event type; the index passed is 0 in
			// both cases.
			eventListener.onEvent(EventType.CALL, 0, null, null);
			break;
		case R.id.csc_company_addr_tv:
			eventListener.onEvent(EventType.SIGN,0, null, null);
			
		default:
			break;
		}
	}

	public void setData(CustomerDetailInfo.CustomerInfo customerInfo) {
		userIdTv.setText(customerInfo.custId);
		userNameTv.setText(customerInfo.custName);
		// A service life of "0" counts as no value. INVISIBLE keeps the field's space in the
		// layout, unlike GONE. For example, "3" is shown as "3" followed by the year string.
		if (customerInfo.serviceLife==null||customerInfo.serviceLife.equals("0")) {
			userYearsTv.setVisibility(View.INVISIBLE);
		}else {
			userYearsTv.setText(customerInfo.serviceLife+getResources().getString(R.string.csc_year));
		}
		
		companyNameTv.setText(customerInfo.compName);
		if (customerInfo.contantPhone==null||customerInfo.contantPhone.isEmpty()) {
			contactPhoneTv.setVisibility(View.INVISIBLE);
		}else {
			// htmlEncode escapes characters such as < and &, so the number is shown as text inside
			// the underline markup rather than parsed as tags.
			contactPhoneTv.setText(Html.fromHtml("<u>"+TextUtils.htmlEncode(customerInfo.contantPhone)+"</u>"));
		}
		// Writing the default back into the record means later readers of compAddress see ""
		// instead of null.
		if (customerInfo.compAddress==null) {
			customerInfo.compAddress = "";
		}
		companyAddrTv.setText(Html.fromHtml("<u>"+TextUtils.htmlEncode(customerInfo.compAddress)+"</u>"));
		
		if (customerInfo.serviceEnd==null) {
			customerInfo.serviceEnd = "";
		}
		expireTimeTv.setText(customerInfo.serviceEnd);

	}

	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}
}
