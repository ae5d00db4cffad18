/*
 * Shows an action menu for one phone number of a contact, offering call, SMS, call with prefix,
 * wait-call and add-to-mobile. Calls go through the contact manager's dial listener if one is
 * registered, otherwise through AppUtils.callNumber. SMS opens the system composer through an
 * smsto intent. Wait-call and add-to-mobile are handed to a MenuActionListener supplied through
 * setListener. The wait-call button exists only when the dial-wait-call preference is on.
 * Call-plus is visible only for numbers that pass StringUtils.isChinesePhoneNumber when the
 * configured prefix is non-empty.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactDetailMenuPopup extends PopupWindow {

	/**
	 * Callbacks for actions the popup does not perform itself. Each receives phoneNumber exactly
	 * as passed to the constructor, untrimmed and possibly null.
	 */
	public interface MenuActionListener {
		void onWaitCall(String numberStr);
		void onAddToMobile(String numberStr);
	}

	private View               menuView        = null;
	/**
	 * Null until setListener is called. The wait-call and add-to-mobile handlers read it at click
	 * time, so it may be set any time before a tap; while null those buttons only dismiss.
	 */
	private MenuActionListener listener        = null;
	private TextView           callBtn         = null;
	private TextView           smsBtn          = null;
	private TextView           callPlusBtn     = null;
	private TextView           waitCallBtn     = null;
	private TextView           addToMobileBtn  = null;
	private Context            mContext        = null;

	public ContactDetailMenuPopup(final Context context, final String contactId, final String contactName, final String phoneNumber) {
		super(context);

		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		menuView = inflater.inflate(R.layout.mx_contact_detail_menu_layout, null);

		callBtn = (TextView) menuView.findViewById(R.id.call_btn);
		smsBtn = (TextView) menuView.findViewById(R.id.sms_btn);
		callPlusBtn = (TextView) menuView.findViewById(R.id.call_plus_btn);
		waitCallBtn = (TextView) menuView.findViewById(R.id.wait_call_btn);
		addToMobileBtn = (TextView) menuView.findViewById(R.id.add_to_mobile_btn);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.mx_popup_animation);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

		menuView.setClickable(true);
		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		menuView.setFocusableInTouchMode(true);
		menuView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// For a null or blank number no call is placed, but the popup still closes.
				if(phoneNumber != null && !"".equals(phoneNumber.trim())){
					ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
					if(dialListener != null){
						dialListener.onDial(mContext, contactId, contactName, phoneNumber);
					}else{
						AppUtils.callNumber(mContext, phoneNumber);
					}
				}
				dismiss();
			}
		});

		if(phoneNumber != null && !"".equals(phoneNumber.trim()) && StringUtils.isChinesePhoneNumber(phoneNumber)){
			final String dialPlus = mContext.getString(R.string.mx_config_dial_plus);
			if(dialPlus != null && !"".equals(dialPlus)){
				callPlusBtn.setVisibility(View.VISIBLE);
				callPlusBtn.setText(mContext.getString(R.string.mx_contact_call_plus) + " " + dialPlus);
				callPlusBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This handler dismisses before dialing, whereas the other buttons dismiss
						// after their action.
						dismiss();
						ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
						if(dialListener != null){
							// The trimmed number is prefixed. For example, prefix "P" and " 123 "
							// dial "P123", while the plain call button passes the untrimmed
							// number.
							dialListener.onDial(mContext, contactId, contactName, dialPlus + phoneNumber.trim());
						}else{
							AppUtils.callNumber(mContext, dialPlus + phoneNumber.trim());
						}
					}
				});
			}
		}

		smsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(phoneNumber != null && !"".equals(phoneNumber.trim())){
					// The smsto URI carries the trimmed number, so surrounding spaces never reach
					// the SMS app.
					Intent i= new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber.trim()));
					mContext.startActivity(i);
				}
				dismiss();
			}
		});

		// The preference is read once at construction, so changing it later does not affect a
		// popup that is already built.
		if(PreferenceDatabase.getInstance(mContext).isDialWaitCall()){
			waitCallBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(listener != null){
						listener.onWaitCall(phoneNumber);
					}
					dismiss();
				}
			});
		} else{
			// GONE removes the button from the layout, so no blank gap is left where it would be.
			waitCallBtn.setVisibility(View.GONE);
		}

		addToMobileBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onAddToMobile(phoneNumber);
				}
				dismiss();
			}
		});

	}

	/**
	 * Replaces any earlier listener. Passing null turns the wait-call and add-to-mobile buttons
	 * back into plain dismiss actions.
	 */
	public void setListener(MenuActionListener l){
		this.listener = l;
	}

}
