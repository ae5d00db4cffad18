/*
 * Shows one contact's name, phone and email on a card inflated from wuba_item_crm_contact.
 * bindContact fills these fields and only sets a field when its value is non-empty; a field with
 * no value keeps its earlier text and gets no click handler. A tap on the phone opens
 * PhoneControlActivity, and a tap on the email opens a chooser for a plain-text send intent
 * addressed to it.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.Contact;
import com.dortefen.crm.qudao.logic.crm.oppdetail.activity.PhoneControlActivity;

public class OppContactsLayout extends LinearLayout {
	TextView nameTxt;
	TextView telTxt;
	TextView mobileTxt;
	TextView emailTxt;

	private Context context;

	public OppContactsLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public OppContactsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public OppContactsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		View v = LayoutInflater.from(context).inflate(
				R.layout.wuba_item_crm_contact, null);
		nameTxt = (TextView) v.findViewById(R.id.contact_name_txt);
		telTxt = (TextView) v.findViewById(R.id.contact_tel_txt);
		mobileTxt = (TextView) v.findViewById(R.id.contact_mobile_txt);
		emailTxt = (TextView) v.findViewById(R.id.contact_email_txt);

		addView(v);
	}

	private void sendEmail(String target) {
		// The address goes in EXTRA_EMAIL as a one-element array, and the chooser is shown with no
		// title.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String[] tos = { target };
		emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
		context.startActivity(Intent.createChooser(emailIntent, null));
	}

	public void bindContact(final Contact contact) {
		if (!TextUtils.isEmpty(contact.getFullName())) {
			nameTxt.setText(contact.getFullName());
		}
		// The phone row shows the mobile number when there is one, otherwise the landline, both in
		// telTxt.
		if (!TextUtils.isEmpty(contact.getTelephone())
				|| !TextUtils.isEmpty(contact.getMobilePhone())) {
			if (!TextUtils.isEmpty(contact.getMobilePhone())) {
				telTxt.setText(contact.getMobilePhone());
			} else {
				if (!TextUtils.isEmpty(contact.getTelephone())) {
					telTxt.setText(contact.getTelephone());
				}
			}
			telTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The number is read from telTxt at tap time, together with the contact's full
					// name and the phone type string, as extras for PhoneControlActivity.
					Intent intent = new Intent(context,
							PhoneControlActivity.class);
					intent.putExtra("action_phone_name",
							contact.getContactFullName());
					intent.putExtra("action_phone_type",
							"phone_type_tel");
					intent.putExtra("action_phone_num",
							telTxt.getText().toString());
					// context must be an Activity, because it is cast right after this to play the
					// bottom slide-in and slide-out animations.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.wuba_anim_bottom_show,
							R.anim.wuba_anim_bottom_hide);

				}
			});
		}
		if (!TextUtils.isEmpty(contact.getEmailAddress())) {
			emailTxt.setText(contact.getEmailAddress());
			emailTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The address is read from the contact again when the email is tapped.
					sendEmail(contact.getEmailAddress());
				}
			});
		}
	}
}
