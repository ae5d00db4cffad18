/*
 * A prompt dialog that asks whether to view clients. The nested Builder inflates the layout, finds
 * the number label and two buttons, and handles both button clicks itself. Each click is forwarded
 * to the matching listener method only when a listener is set, so a tap with no listener does
 * nothing.
 */
package com.dortefen.crm.qudao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

/**
 * 先择客户dialog
 */
public class ToSelectClientDialog extends Dialog {

	public ToSelectClientDialog(Context context) {
		super(context);
	}

	/**
	 * onNoThanks is fired by the decline button and onSeeClient by the view button.
	 */
	public interface OnSelectClientListener {
		void onNoThanks();

		void onSeeClient();
	}

	public static class Builder implements View.OnClickListener {
		private Context context;
		private View rootView;
		private TextView numberTextView;
		private Button seeButton;
		private Button noThanksButton;
		private OnSelectClientListener listener;

		private boolean cancelable = false;

		public Builder(Context context) {
			this.context = context;
			rootView = LayoutInflater.from(this.context).inflate(R.layout.wuba_dialog_to_select_client, null);
			numberTextView = (TextView) rootView.findViewById(R.id.radar_client_number_tv);
			seeButton = (Button) rootView.findViewById(R.id.radar_client_to_see_btn);
			noThanksButton = (Button) rootView.findViewById(R.id.radar_client_no_thanks_btn);

			seeButton.setOnClickListener(this);
			noThanksButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.radar_client_no_thanks_btn:
					if (listener != null) {
						listener.onNoThanks();
					}
					break;
				case R.id.radar_client_to_see_btn:
					if (listener != null) {
						listener.onSeeClient();
					}
					break;
				default:
					break;
			}
		}
	}
}
