/*
 * Shows a full-width popup with two actions for a collection entry: view the file remotely in a
 * web page, or open or download it on the device. The constructor inflates the menu layout and
 * sets up the window. It then wires one click handler per button, and each handler acts and then
 * closes the popup. Tapping the menu's own background, or pressing the menu key while it is
 * showing, also closes it.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.web.MXWebActivity;

public class CollectionMenuPopup extends PopupWindow {

	private View               menuView        = null;
	private TextView           remoteViewBtn   = null;
	private TextView           downloadBtn     = null;
	private Context            mContext        = null;

	public CollectionMenuPopup(final Context context, final CollectionObject collection, final int position) {
		super(context);

		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		menuView = inflater.inflate(R.layout.mx_file_click_pop_menu_layout, null);

		remoteViewBtn = (TextView) menuView.findViewById(R.id.remote_view_btn);
		downloadBtn = (TextView) menuView.findViewById(R.id.download_btn);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.mx_popup_animation);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// Outside-touch dismissal in PopupWindow relies on a background being set, so an empty
		// BitmapDrawable is supplied alongside setOutsideTouchable(true).
		setBackgroundDrawable(new BitmapDrawable());

		menuView.setClickable(true);
		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// The view must be focusable in touch mode to receive key events. The listener consumes
		// only the menu key while showing and returns false for every other key so it passes on.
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

		remoteViewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The URL is plain string concatenation of the server host and the entry's owa
				// url, so any separating slash must already be in one of the two parts.
				String url = MXKit.getInstance().getKitConfiguration().getServerHost() + collection.getOwa_url();
				MXWebActivity.loadOwaUrl(mContext, url);
				dismiss();
			}
		});

		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Copies the collection's fields into a FilePO so that the shared AppUtils
				// file-opening path can handle it like any other file.
				FilePO file = new FilePO();
				file.setName(collection.getFile_name());
				// created_at must hold a decimal epoch number as text. A null or non-numeric value
				// makes Long.parseLong throw NumberFormatException before the file is opened or
				// the popup is dismissed.
				file.setCreated_at(DateUtils.toIsoDateTime(Long.parseLong(collection.getCreated_at())));
				file.setDownload_url(collection.getDownload_url());
				file.setThumbnail_url(collection.getThumbnail_url());
				file.setSize(collection.getFile_size());
				file.setContent_type(collection.getContent_type());
				file.setCreator_id(collection.getSender_id());

				AppUtils.openOrDownloadFile(mContext, file, true);

				dismiss();
			}

		});

	}

}
