/*
 * Renders an announcement message as a title and a body. attachViews inflates the item layout,
 * keeps its title and content views, and adds it to the parent at full width and wrapped height.
 * bind then copies the announcement attachment's title and content into those views, so
 * attachViews must come first.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.circle.AnnouceAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

public class AnnouceMessageView extends MessageItemRenderer {

	public View itemView;
	public TextView titleView;
	private SpannableTextView contentView;
	public Context mContext;
	boolean highlighted = false;
	public CircleCallback callback;

	public AnnouceMessageView(Context context, CircleCallback callback, boolean highlighted) {
		this.mContext = context;
		this.callback = callback;
		this.highlighted = highlighted;
	}

	@Override
	public void attachViews(View view, RelativeLayout parent) {
		itemView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_annouce_item, null);
		contentView = (SpannableTextView) itemView.findViewById(R.id.content);
		titleView = (TextView) itemView.findViewById(R.id.annouce_title);
		parent.addView(itemView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void bind(MessagePO message, boolean isProviderInflate) {
		final AnnouceAttachmentPO attachment = message.getMessageItemPO().getAnnouceVO();
		titleView.setText(attachment.getTitle());
		// Visibility is set explicitly on each bind rather than relying on the layout's initial
		// state.
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(attachment.getContent());
	}

}
