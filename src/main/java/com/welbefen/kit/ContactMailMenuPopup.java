/*
 * Shows a popup with one row for each email address of a contact. Tapping a row builds a SENDTO
 * intent with a mailto URI and checks that some activity resolves it. If none does, it shows a
 * toast and leaves the popup open. Otherwise it starts the intent, redirected to the in-app
 * MessageCompose screen when mail is enabled in preferences and MXMail reports the mail app
 * enabled, and then closes the popup. A null or empty list yields a menu with no rows.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.List;

public class ContactMailMenuPopup extends PopupWindow {

	private LinearLayout menuLayout     = null;
	private Context      mContext       = null;

	public ContactMailMenuPopup(final Context context, final List<String> mails) {
		super(context);

		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		menuLayout = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);
		String mailStr = mContext.getResources().getString(R.string.mx_contact_list_mail);

		if (mails != null && !mails.isEmpty()) {
			for (int i = 0; i < mails.size(); i++) {
				View menuItem = inflater.inflate(R.layout.mx_contact_list_menu_item_mail, null);
				// Each row's handler captures its own final address.
				final String mailAddress = mails.get(i);
				TextView mailBtn = (TextView) menuItem.findViewById(R.id.email_address);
				mailBtn.setText(mailStr + " " + mailAddress);
				mailBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The address is appended to the mailto scheme as given, with no encoding.
						Uri uri = Uri.parse("mailto:" + mailAddress);

						PackageManager packageManager = mContext.getPackageManager();
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("com.android.browser.application_id", mContext.getPackageName());

						// Resolution is checked on the implicit mailto intent before any redirect
						// to MessageCompose. When nothing resolves, only the toast is shown and
						// dismiss is not called.
						if (packageManager.resolveActivity(it, 0) == null) {
							AppUtils.showToast(mContext, mContext.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
						} else {

							// Both conditions must hold. setClass makes the intent explicit to
							// MessageCompose while keeping the mailto data, so the compose screen
							// receives the address.
							if (PreferenceHelper.getInstance(mContext).isMailEnabled() && MXMail.isMailAppEnable(mContext)) {
								it.setClass(mContext, MessageCompose.class);
							}

							mContext.startActivity(it);

							dismiss();
						}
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
