/*
 * A bar of three SelectButtons for customer service, recruitment and yellow-page sales that act as
 * a single-choice group, with the first one selected at start. A tap selects the tapped button and
 * sends a SELECT event with the button's index. The listener is optional; with none set, the
 * selection still changes but no event is sent.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.in.EventListener;
import com.dortefen.crm.qudao.logic.base.in.EventType;

public class SelectButtonsBar extends LinearLayout implements View.OnClickListener {

	private Context context;
	private SelectButton customerServiceBtn;
	private SelectButton recruitBtn;
	private SelectButton yellowPageBtn;

	private EventListener eventListener;

	public SelectButtonsBar(Context context) {
		super(context);
		initView();
	}

	public SelectButtonsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.wuba_csc_view_select_buttons_bar, this);

		customerServiceBtn = (SelectButton) findViewById(R.id.csc_cust_servie_sbtn);
		recruitBtn = (SelectButton) findViewById(R.id.csc_recruit_sbtn);
		yellowPageBtn = (SelectButton) findViewById(R.id.csc_yellow_page_sbtn);

		// Saved from getContext after inflation and used to look up the three label strings.
		context = getContext();

		customerServiceBtn.setText(context.getString(R.string.csc_customer_service));
		recruitBtn.setText(context.getString(R.string.csc_recruit_sale));
		yellowPageBtn.setText(context.getString(R.string.csc_yellow_page_sale));

		customerServiceBtn.setOnClickListener(this);
		recruitBtn.setOnClickListener(this);
		yellowPageBtn.setOnClickListener(this);

		clearSelection();
		// No SELECT event is sent for this starting choice, so a listener only hears of index 0
		// once it is tapped.
		customerServiceBtn.setSelected(true);
	}

	/**
	 * Leaves no button selected; each caller selects one right after.
	 */
	private void clearSelection() {
		customerServiceBtn.setSelected(false);
		recruitBtn.setSelected(false);
		yellowPageBtn.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.csc_cust_servie_sbtn:
			// Clearing before selecting keeps exactly one button selected; without it, the
			// previous choice would stay highlighted.
			clearSelection();
			customerServiceBtn.setSelected(true);
			if (eventListener != null) {
				// The index follows the buttons' order in the bar: 0 for customer service, 1 for
				// recruitment, 2 for yellow-page sales.
				eventListener.onEvent(EventType.SELECT, 0, null, null);
			}
			break;
		case R.id.csc_recruit_sbtn:
			clearSelection();
			recruitBtn.setSelected(true);
			if (eventListener != null) {
				eventListener.onEvent(EventType.SELECT, 1, null, null);
			}
			break;
		case R.id.csc_yellow_page_sbtn:
			clearSelection();
			yellowPageBtn.setSelected(true);
			if (eventListener != null) {
				eventListener.onEvent(EventType.SELECT, 2, null, null);
			}
			break;

		default:
			break;
		}
	}

	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}

}
