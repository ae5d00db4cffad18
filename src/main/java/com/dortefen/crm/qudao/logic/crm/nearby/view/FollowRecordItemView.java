/*
 * A row view for one follow-up record in an adapter-driven list. initView inflates the layout and
 * wires the arrow, and setData copies the record's creation time, status, author and problem text
 * into labels and remembers the record. A tap on the arrow sends a CLICK_ITEM event with that
 * record to the listener given through setListener.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.in.EventListener;
import com.dortefen.crm.qudao.logic.base.in.EventType;
import com.dortefen.crm.qudao.logic.base.view.BaseAdapterView;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;

public class FollowRecordItemView extends BaseAdapterView<CustomerDetailInfo.FollowRecord>
		implements View.OnClickListener {

	private TextView createTimeTv;
	private TextView handleStatusTv;
	private TextView recordPersonTv;
	private TextView problemTv;

	private View bottomLine;

	private EventListener listener;
	
	private CustomerDetailInfo.FollowRecord record;

	public FollowRecordItemView(Context context) {
		super(context);
	}

	public FollowRecordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		// Inflated with this view as root, so the row's widgets become children of this item.
		LayoutInflater.from(mCtx).inflate(
				R.layout.wuba_csc_view_customer_detail_follow_record_item, this);
		createTimeTv = (TextView) findViewById(R.id.csc_create_time_tv);
		handleStatusTv = (TextView) findViewById(R.id.csc_handle_status_tv);
		recordPersonTv = (TextView) findViewById(R.id.csc_record_person_tv);
		problemTv = (TextView) findViewById(R.id.csc_xiaoji_tv);

		bottomLine = findViewById(R.id.csc_bottom_line);

		// Only the arrow takes clicks; taps elsewhere on the row are not handled here.
		View arrow = findViewById(R.id.csc_arrow);
		arrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Sends the record last bound by setData, which is null if setData has not run yet.
			listener.onEvent(EventType.CLICK_ITEM, 0, record, null);
		}
	}

	/**
	 * Lets the owner show or hide the divider under this row; takes View.VISIBLE, INVISIBLE or
	 * GONE.
	 */
	public void setBottomLineVisibility(int visibility) {
		bottomLine.setVisibility(visibility);
	}

	/**
	 * The record's fields are read directly, so data must not be null.
	 */
	@Override
	public void setData(int position, CustomerDetailInfo.FollowRecord data, int idx, int count,
			EventListener listener) {
		
		this.record = data;
		
		createTimeTv.setText(data.createTime);
		handleStatusTv.setText(data.processStatusStr);
		recordPersonTv.setText(data.creatorName);
		problemTv.setText(data.problemContent);
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}
}
