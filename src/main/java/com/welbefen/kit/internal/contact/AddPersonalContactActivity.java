/*
 * Builds a menu screen for adding contacts, with rows for searching by name, a star row and a
 * company-contacts row. Each row opens its own activity. The star and company rows are shown or
 * hidden from kit configuration flags. The row icons are bundled drawables loaded through
 * ImageLoader with the same avatar display options. onCreate must call initView before it attaches
 * row listeners, because initView is what assigns the layout fields.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddPersonalContactActivity extends BaseActivity {

	/**
	 * These layouts stay null until initView finds them in the inflated layout, so onCreate may
	 * only use them after initView has run.
	 */
	private RelativeLayout searchByNameLayout = null;
	private RelativeLayout starFriendLayout = null;
	private RelativeLayout searchContactsLayout = null;
	private ImageButton leftbutton = null;

	private ImageView searchNameIcon;
	private ImageView publicNumIcon;
	private ImageView companyContactsIcon;

	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		RelativeLayout addContactLayout = (RelativeLayout) mInflater
				.inflate(R.layout.mx_contact_search_main, null);
		setContentView(addContactLayout);

		TextView titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_top_right_add_contact);
		searchByNameLayout = (RelativeLayout) findViewById(R.id.search_by_name);
		starFriendLayout = (RelativeLayout) findViewById(R.id.find_more_star_friend);
		searchContactsLayout = (RelativeLayout) findViewById(R.id.search_contacts);

		// GONE rather than INVISIBLE, so a hidden row takes no space in the list. Its click
		// listener is still attached in onCreate, but a hidden row cannot be tapped.
		if(MXKit.getInstance().getKitConfiguration().isContactCompany()){
			searchContactsLayout.setVisibility(View.VISIBLE);
		}else{
			searchContactsLayout.setVisibility(View.GONE);
		}

		if(MXKit.getInstance().getKitConfiguration().isContactOcu()) {
			starFriendLayout.setVisibility(View.VISIBLE);
		}else{
			starFriendLayout.setVisibility(View.GONE);
		}

		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setVisibility(View.VISIBLE);
		leftbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchNameIcon = (ImageView) findViewById(R.id.search_name_icon);
		publicNumIcon = (ImageView) findViewById(R.id.mx_add_public_num);
		companyContactsIcon = (ImageView) findViewById(R.id.mx_add_contacts_company);

		String searchNameUrl = "drawable://"
				+ R.drawable.mx_contacts_icon_search_by_name;
		String publicNumUrl = "drawable://"
				+ R.drawable.mx_contacts_icon_add_account;
		String companyContactsUrl = "drawable://"
				+ R.drawable.mx_contacts_icon_compony_contacts;
		ImageLoader.getInstance().displayImage(searchNameUrl,
				searchNameIcon,
				MXKit.getInstance().getAvatarDisplayImageOptions(),
				AppConstants.IMAGE_LOADING_LISTENER);
		ImageLoader.getInstance().displayImage(publicNumUrl,
				publicNumIcon,
				MXKit.getInstance().getAvatarDisplayImageOptions(),
				AppConstants.IMAGE_LOADING_LISTENER);
		ImageLoader.getInstance().displayImage(companyContactsUrl,
				companyContactsIcon,
				MXKit.getInstance().getAvatarDisplayImageOptions(),
				AppConstants.IMAGE_LOADING_LISTENER);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first: it assigns searchByNameLayout and the other rows, and
		// setOnClickListener on a null field would throw.
		initView();

		searchByNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddPersonalContactActivity.this,
						ContactQueryByNameActivity.class);
				startActivity(intent);
			}
		});

		starFriendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddPersonalContactActivity.this, ContactQueryByStarActivity.class);
				startActivity(intent);
			}
		});
		searchContactsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(AddPersonalContactActivity.this,
						MXContactsActivity.class);
				// The "contactType" extra opens MXContactsActivity in its user-search mode, not
				// its default listing.
				intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_SEARCH_USER);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back finishes the activity and returns true to consume the key. Every other key goes to
		// the superclass, whose result is returned unchanged.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				AddPersonalContactActivity.this.finish();
				result = true;
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

}
