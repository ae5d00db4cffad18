/*
 * Renders one sent shared-link message as a chat row. init reads the ShareLink attached to the
 * message and fills the thumbnail, title and description views from it. A tap on the card goes to
 * handleShareLinkEvent, and a long-press goes to handleDeleteEvent. The send state switches
 * between the spinner and a retry icon, and tapping the retry icon calls handleResendEvent.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class ShareLinkMessageViewHolder extends SendShareLinkViewHolder {

	private View currentView = null;
	private TextView timeView = null;
	private ImageView avatarView = null;
	private LinearLayout shareClickArea = null;
	private TextView titleView = null;
	private ImageView thumbView = null;
	private TextView descView = null;

	private ProgressBar uploadProgressBar = null;
	private ImageView stateView = null;

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(
				R.layout.mx_conversation_message_appmsg_to, null);
		timeView = (TextView) currentView.findViewById(R.id.message_time);
		avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
		shareClickArea = (LinearLayout) currentView
				.findViewById(R.id.graph_click_area);
		titleView = (TextView) currentView.findViewById(R.id.graph_top_title);
		thumbView = (ImageView) currentView.findViewById(R.id.graph_thumb);
		descView = (TextView) currentView.findViewById(R.id.graph_desc);

		uploadProgressBar = (ProgressBar) currentView
				.findViewById(R.id.uploading_pb);
		stateView = (ImageView) currentView.findViewById(R.id.message_state);
		return currentView;
	}

	@Override
	public void init(final Context context, final int position,
			final List<ConversationMessage> messages) {

		ImageLoader imageLoader = ImageLoader.getInstance();

		final ConversationMessage message = messages.get(position);

		avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
		displayUserAvatar(avatarView, DataCache.getInstance().getCurrentUser()
				.getCurrentIdentity().getAvatar_url(),position);

		// The share link is used without a null check, so the message must carry one.
		ShareLink sharedLink = message.getShareLink();

		String thumbnailUrl = sharedLink.getThumbnail();
		if (thumbnailUrl != null && !"".equals(thumbnailUrl)) {
			// Values starting with "http" (which also covers "https") are loaded as absolute URLs.
			// Other values are treated as server paths and prefixed with the server host.
			if (thumbnailUrl.startsWith("http")) {
				imageLoader.displayImage(thumbnailUrl, thumbView,
						AppConstants.DISK_ON_OPTIONS_ALT,
						AppConstants.IMAGE_LOADING_LISTENER);
			} else {
				imageLoader.displayImage(MXKit.getInstance()
						.getKitConfiguration().getServerHost()
						+ thumbnailUrl, thumbView,
						AppConstants.DISK_ON_OPTIONS_ALT,
						AppConstants.IMAGE_LOADING_LISTENER);
			}
			thumbView.setVisibility(View.VISIBLE);
		} else {
			// With no thumbnail the image view is removed from the layout, so the text takes its
			// space.
			thumbView.setVisibility(View.GONE);
		}

		titleView.setText(sharedLink.getTitle());

		String url = sharedLink.getUrl();
		String appUrl = sharedLink.getAppUrl();

		if (sharedLink.getDesc() != null && !"".equals(sharedLink.getDesc())) {
			descView.setText(sharedLink.getDesc());
		} else if (appUrl != null && !"".equals(appUrl)) {
			descView.setText("");
		} else {
			descView.setText(url);
		}

		// The card's tap listener is attached on every send state, including while sending.
		shareClickArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				handleShareLinkEvent(position);
			}
		});

		// 0: sent, 1: sending, 2: send failed
		switch (message.getMessageSendState()) {
		case 0:
			uploadProgressBar.setVisibility(View.GONE);
			stateView.setVisibility(View.GONE);
			break;

		case 1:

			// The sending state shows only the spinner. Unlike file and image rows, there is no
			// upload progress lookup.
			uploadProgressBar.setVisibility(View.VISIBLE);
			stateView.setVisibility(View.GONE);

			break;

		case 2:

			uploadProgressBar.setVisibility(View.GONE);
			stateView.setVisibility(View.VISIBLE);

			stateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					handleResendEvent(position);
				}
			});
			break;
		}

		// The long-press on the card returns the delete handler's result to mark the event as
		// consumed or not.
		shareClickArea.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return handleDeleteEvent(position);
			}
		});

		displayMessageTime(timeView, position, messages);
	}
}
