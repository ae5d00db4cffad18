/*
 * Shows a popup with one call row for each of a contact's phone numbers. Tapping a row dials
 * through the dial listener registered with the contact manager, or through AppUtils.callNumber
 * when none is registered. A row for a number that StringUtils.isChinesePhoneNumber accepts also
 * shows a "call plus" button when the configured prefix string is non-empty. That button dials the
 * prefix joined to the trimmed number. A null or empty array yields a menu with no rows, which the
 * background tap or menu key still closes.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactCallMenuPopup extends PopupWindow {

	private LinearLayout menuLayout     = null;
	private Context      mContext       = null;

	public ContactCallMenuPopup(final Context context, final String contactId, final String contactName, final String[] numbers) {
		super(context);

		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		menuLayout = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);
		// Read once and reused for every row, whose text is this label, a space, then the
		// formatted number.
		String callStr = mContext.getResources().getString(R.string.mx_contact_list_call);

		if (numbers != null && numbers.length > 0) {
			for (int i = 0; i < numbers.length; i++) {
				View menuItem = inflater.inflate(R.layout.mx_contact_list_menu_item, null);
				// Each row's listeners capture their own final copy of the number, so every row
				// dials the number it displays.
				final String number = numbers[i];
				String shownNumber = AppUtils.formatPhoneNumber(number);
				TextView callBtn = (TextView) menuItem.findViewById(R.id.callnumber);
				final TextView callPlus = (TextView) menuItem.findViewById(R.id.callplus);
				callBtn.setText(callStr + " " + shownNumber);
				callBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dial listener is looked up at click time, not at construction, so a
						// listener registered after the popup was built is still used.
						ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
						if(dialListener != null){
							dialListener.onDial(mContext, contactId, contactName, number);
						}else{
							AppUtils.callNumber(mContext, number);
						}
						dismiss();
					}
				});

				// A null or blank number, or one the check rejects, skips this block, leaving
				// callPlus at the layout's default visibility with no click handler.
				if(number != null && !"".equals(number.trim()) && StringUtils.isChinesePhoneNumber(number)){
					final String dialPlus = mContext.getString(R.string.mx_config_dial_plus);
					if(dialPlus != null && !"".equals(dialPlus)){
						callPlus.setVisibility(View.VISIBLE);
						callPlus.setText(mContext.getString(R.string.mx_contact_call_plus) + " " + dialPlus);
						callPlus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
								if(dialListener != null){
									// Unlike the plain row, which passes the number untouched,
									// this path trims it first. For example, prefix "P" and number
									// " 123 " dial "P123".
									dialListener.onDial(mContext, contactId, contactName, dialPlus + number.trim());
								}else{
									AppUtils.callNumber(mContext, dialPlus + number.trim());
								}
								dismiss();
							}
						});
					}
				}

				// Rows are appended in array order, so the menu lists numbers as the caller
				// supplied them.
				menuLayout.addView(menuItem);
			}
		}

		setContentView(menuLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.mx_popup_animation);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

		menuLayout.setClickable(true);
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		menuLayout.setFocusableInTouchMode(true);
		menuLayout.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
					dismiss();
					return true;
				}
				return false;
			}
		});

	}

}
