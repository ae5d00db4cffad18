/*
 * Shows a customer's contacts as a list inside a layout inflated into this view, and turns a tap
 * on a contact into a CONTACTS event carrying the tapped position. The event listener should be
 * set before a contact can be tapped, because the click handler calls it directly. Calling setData
 * again replaces the list's adapter with a new one.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.in.EventListener;
import com.dortefen.crm.qudao.logic.base.in.EventType;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.ContactsAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;

import java.util.List;

public class ContactsInfoView extends LinearLayout {

	/**
	 * Kept from the constructor and handed to the adapter that setData creates.
	 */
	public Context context;
	private EventListener eventListener;

	private ContactLinearLayoutForListView contactsListView;

	public ContactsInfoView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ContactsInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ContactsInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.wuba_csc_view_customer_detail_contacts, this);
		contactsListView = (ContactLinearLayoutForListView) findViewById(R.id.csc_contacts_listview);
	}

	/**
	 * Builds a new adapter on every call, so earlier contacts are replaced rather than merged with
	 * the new list.
	 */
	public void setData(List<CustomerDetailInfo.ContactsInfo> contacts) {
		ContactsAdapter adapter = new ContactsAdapter(context,contacts);
		contactsListView.setAdapter(adapter);
		adapter.setContactClickListener(new ContactsAdapter.OnContactClickListener() {
			
			@Override
			public void onContactClick(int position) {
				// The position is the index the adapter reports for the tapped contact; the two
				// trailing arguments are passed as null.
				eventListener.onEvent(EventType.CONTACTS, position, null, null);
				
			}
		});

	}

	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}
}
