package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.plugin.web.MXWebActivity;

/**
 * 点击会话中文件的弹出菜单
 */
public class ConversationFileMenuPopup extends PopupWindow {

	private View               menuView        = null;
	private TextView           remoteViewBtn   = null;
	private TextView           downloadBtn     = null;
	private Context            mContext        = null;

	public ConversationFileMenuPopup(final Context context, final ConversationMessage message, final int position) {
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

		remoteViewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Plain concatenation, so the host or the owa url must carry the separating slash.
				String url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
				MXWebActivity.loadOwaUrl(mContext, url);
				dismiss();
			}
		});

		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FileOpener opener = new FileOpener(mContext);
				if(message.getDownload_url().startsWith("file://")){
					opener.openMessageFile(message.getDownload_url().replaceFirst("file://", ""), message, mContext);
				}else{
					AppUtils.openOrDownloadMessageFile(mContext, message, true);
					dismiss();
				}
			}
		});

	}

}
