/*
 * Binds a message's first article as a notification row: title, formatted description, optional
 * picture, creation time, and a mark that appears when the message id matches a highlight id. The
 * four-argument init does the work. The three-argument form passes -1, so the mark appears only
 * for a message whose id is -1. createCurrentView must run first because it fills every view
 * field.
 */
package com.welbefen.kit;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.joda.time.DateTime;

public final class NotificationViewHolder extends NotificationMessageViewHolder {

	private View currentView = null;
	private LinearLayout contentLayout = null;
	private RoundImageView avatar = null;
	private TextView titleView = null;
	private TextView messageView = null;
	private TextView timeView = null;
	private LinearLayout newsMark = null;

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_notification, null);
		contentLayout = (LinearLayout) currentView.findViewById(R.id.notification_content);
		avatar = (RoundImageView) currentView.findViewById(R.id.notification_avatar);
		titleView = (TextView) currentView.findViewById(R.id.notification_title);
		messageView = (TextView) currentView.findViewById(R.id.notification_message);
		timeView = (TextView) currentView.findViewById(R.id.notification_time);
		newsMark = (LinearLayout) currentView.findViewById(R.id.notification_news_mark);
		return currentView;
	}

	@Override
	public void init(Context context, int highlightId, final int position, List<ConversationMessage> messageList) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		ConversationMessage message = messageList.get(position);
		final ConversationMessageArticle article = message.getArticleList().get(0);
		if (article.getDescription() != null && !"".equals(article.getDescription())) {
			// When there is a description, the title gets a full-width colon appended; for
			// example, title "T" shows "T：". Without a description the title stands alone and the
			// message text is cleared.
			titleView.setText(article.getTitle() + "：");
			// The description goes through TextFormatter.formatText first, and the result is then
			// parsed as HTML.
			messageView.setText(Html.fromHtml(TextFormatter.getInstance(context).formatText(article.getDescription())));
		} else {
			titleView.setText(article.getTitle());
			messageView.setText("");
		}
		// This uses the same picture rule as the article holders: a null or empty URL, or one
		// starting with neither "http" nor "/", hides the avatar.
		if (article.getPic_url() == null || "".equals(article.getPic_url()) || (!article.getPic_url().startsWith("http") && !article.getPic_url().startsWith("/"))) {
			avatar.setVisibility(View.GONE);
		} else {
			// A "/" path is prefixed with the configured server host.
			if (article.getPic_url().startsWith("/")) {
				String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
				String imageUrl = serverHost + article.getPic_url();
				imageLoader.displayImage(imageUrl, avatar, AppConstants.DISK_ON_OPTIONS_ALT, AppConstants.IMAGE_LOADING_LISTENER);
			} else {
				imageLoader.displayImage(article.getPic_url(), avatar, AppConstants.DISK_ON_OPTIONS_ALT, AppConstants.IMAGE_LOADING_LISTENER);
			}
		}
		// created_at must be epoch milliseconds as a decimal string, or parseLong throws.
		long timestamp = Long.parseLong(message.getCreated_at());
		DateTime dateTime = new DateTime(timestamp);
		String dateString = dateTime.toString(context.getString(R.string.mx_date_foemat_m_d_h_m));
		timeView.setText(dateString);
		currentView.setBackgroundDrawable(null);
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDetailEvent(article);
			}
		});
		contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleDeleteEvent(position);
			}
		});
		// The mark's visibility is set in both branches, so a mark from an earlier init call does
		// not stay visible.
		if (message.getMessage_id() == highlightId) {
			newsMark.setVisibility(View.VISIBLE);
		} else {
			newsMark.setVisibility(View.GONE);
		}
	}

	@Override
	public void init(Context context, int position, List<ConversationMessage> messageList) {
		init(context, -1, position, messageList);
	}
}
