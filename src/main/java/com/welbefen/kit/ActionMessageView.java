/*
 * Renders an activity message inside a list row. attachViews inflates the item layout, stores its
 * child views in fields and adds it to the given container; bind then fills those fields from the
 * message's activity attachment, so attachViews must run before bind. bind shows the title, time
 * range, location, description and reply deadline, and shows the expired banner when the activity
 * has ended. It labels the answer button by whether the current user has replied and whether the
 * deadline has passed, and shows yes, maybe and no counts. Tapping the button opens an
 * ActionDialog for the bound message.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.circle.ActionDialog;
import com.welbefen.kit.internal.circle.plugin.ScheduleStatus;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

public class ActionMessageView extends MessageItemRenderer {

	private Context mContext;

	private View itemView;

	private LinearLayout contentLayout;

	private SpannableTextView descView;

	private TextView timeView = null;

	private TextView locationView = null;

	private TextView confirmView = null;

	private TextView titleView;

	private TextView responseView = null;

	private Button answerButton = null;

	/**
	 * 事件过期
	 */
	private LinearLayout expiredLayout;

	/**
	 * Holds the attachment of the last bound message; it is replaced on every bind call.
	 */
	private ActivityAttachmentPO activity;

	private CircleCallback callback;

	public ActionMessageView(Context context, CircleCallback callback) {
		this.mContext = context;
		this.callback = callback;
	}

	@Override
	public void attachViews(View view, RelativeLayout contentView) {
		// Inflating with a null root means layout_ attributes on the layout's root are not
		// applied; the row is added to contentView with that container's default layout params.
		itemView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_action_item, null);
		contentLayout = (LinearLayout) itemView.findViewById(R.id.schedual_content_layout);
		descView = (SpannableTextView) itemView.findViewById(R.id.desc);
		timeView = (TextView) itemView.findViewById(R.id.schedual_time);
		locationView = (TextView) itemView.findViewById(R.id.schedual_location);
		confirmView = (TextView) itemView.findViewById(R.id.schedual_confirm);
		titleView = (TextView) itemView.findViewById(R.id.schedual_title);
		expiredLayout = (LinearLayout) itemView.findViewById(R.id.action_status_expired);
		responseView = (TextView) itemView.findViewById(R.id.action_response);
		answerButton = (Button) itemView.findViewById(R.id.answer_button);
		contentView.addView(itemView);
	}

	@Override
	public void bind(final MessagePO message, boolean isProviderInflate) {
		activity = message.getMessageItemPO().getActivityVO();
		String title = activity.getTitle();
		String startdate = activity.getStart(mContext);
		String enddate = activity.getEnd(mContext);
		String confirmenddate = activity.getConfirm_end_time(mContext);
		String location = activity.getLocation(mContext);
		String desc = activity.getDescription(mContext);
		String start = DateUtils.formatDateString(startdate, mContext.getString(R.string.mx_date_foemat_m_d_h_m));
		String end = DateUtils.formatDateString(enddate, mContext.getString(R.string.mx_date_foemat_m_d_h_m));
		String confirmend = DateUtils.formatDateString(confirmenddate,
				mContext.getString(R.string.mx_date_foemat_m_d_h_m));
		String finalEnd = DateUtils.formatDateString(enddate, mContext.getString(R.string.mx_date_foemat_y_m_d_h_m_s));
		// The end time is reformatted to a full year-to-second string before ScheduleStatus judges
		// it. Only ACTION_OVERDUE shows the expired banner; every other status hides it, so each
		// bind sets the banner's visibility explicitly.
		final ScheduleStatus status = ScheduleStatus.getActionStatus(mContext, finalEnd);
		if (status == ScheduleStatus.ACTION_OVERDUE) {
			expiredLayout.setVisibility(View.VISIBLE);
		} else {
			expiredLayout.setVisibility(View.GONE);
		}
		// The title is wrapped in hash marks, so "Weekly sync" is shown as "#Weekly sync#".
		titleView.setText("#" + title + "#");
		timeView.setText(start + "~" + end);
		locationView.setText(location);
		// A null, empty or whitespace-only description hides the whole description block. The text
		// is still set below, so a null description is passed to setText as is.
		if (desc == null || "".equals(desc.trim())) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
		}
		descView.setText(desc);
		confirmView.setText(mContext.getString(R.string.mx_lable_circle_action_deadline) + confirmend);
		ActivityResponsePO response = message.getMessageItemPO().getActivityVO().getResponses();
		MessageAttributePO yes = response.getYes();
		MessageAttributePO no = response.getNo();
		MessageAttributePO maybe = response.getMaybe();
		// The current identity id is turned into a string because the reply lists are searched for
		// string ids; for id 42 the code looks for "42". Any reply, whether yes, no or maybe,
		// gives the modify label, otherwise the confirm label; every branch uses the same
		// background.
		int userId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
		if (yes.getIds().contains(String.valueOf(userId))) {
			answerButton.setText(mContext.getResources().getString(R.string.mx_modify_selected));
			answerButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		} else if (no.getIds().contains(String.valueOf(userId))) {
			answerButton.setText(mContext.getResources().getString(R.string.mx_modify_selected));
			answerButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		} else if (maybe.getIds().contains(String.valueOf(userId))) {
			answerButton.setText(mContext.getResources().getString(R.string.mx_modify_selected));
			answerButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		} else {
			answerButton.setText(mContext.getResources().getString(R.string.mx_confirm_now));
			answerButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		}
		// This check comes after the reply branches, so once the confirmation deadline has passed
		// the result label replaces whatever label they chose. The deadline is reformatted to
		// "yyyy-M-d HH:mm:ss" and parsed into a timestamp, which is compared against
		// System.currentTimeMillis().
		long now = System.currentTimeMillis();
		String formatDate = DateUtils.formatDateString(confirmenddate, "yyyy-M-d HH:mm:ss");
		long timestamp = DateUtils.parseDateTime(formatDate);
		if (now > timestamp) {
			answerButton.setText(mContext.getResources().getString(R.string.mx_work_circle_action_status_result));
			answerButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
		}
		// A new listener is set on each bind and captures the message passed to this call, so the
		// dialog opens for the most recently bound message.
		answerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionDialog dialog = new ActionDialog(mContext, callback, message, R.style.mx_common_dialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		// Counts are passed in yes, maybe, no order, which must match the placeholder order in the
		// format string, even though no is read before maybe above.
		responseView.setText(String.format(mContext.getString(R.string.mx_work_circle_action_response), yes.getIds()
				.size(), maybe.getIds().size(), no.getIds().size()));
	}
}
