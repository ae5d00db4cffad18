/*
 * Shows a popup with one SMS row for each of a contact's phone numbers. Tapping a row opens the
 * system SMS composer addressed to the trimmed number through an smsto intent, then closes the
 * popup. A null or empty array gives a menu with no rows.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ContactSmsMenuPopup extends PopupWindow {

	private LinearLayout menuLayout     = null;
	private Context      mContext       = null;

	public ContactSmsMenuPopup(final Context context, final String[] numbers) {
		super(context);

		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		menuLayout = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);
		String smsStr = mContext.getResources().getString(R.string.mx_contact_list_sms);

		if (numbers != null && numbers.length > 0) {
			// Rows are added in array order, so the menu matches the caller's ordering.
			for (int i = 0; i < numbers.length; i++) {
				View menuItem = inflater.inflate(R.layout.mx_contact_list_menu_item, null);
				final String number = numbers[i];
				String shownNumber = AppUtils.formatPhoneNumber(number);
				// Reuses the call-row layout and its callnumber text view. The callplus view in
				// that layout is left at its default state.
				TextView smsBtn = (TextView) menuItem.findViewById(R.id.callnumber);
				smsBtn.setText(smsStr + " " + shownNumber);
				smsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A null or blank number starts nothing, and the tap only closes the
						// popup.
						if(number != null && !"".equals(number.trim())){
							Intent i= new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim()));
							mContext.startActivity(i);
						}
						dismiss();
					}
				});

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
		// A tap on the container outside any row closes the popup.
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		menuLayout.setFocusableInTouchMode(true);
		menuLayout.setOnKeyListener(new View.OnKeyListener() {

			// Only the menu key is consumed while showing; other keys return false and pass on.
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
