/*
 * Base for message view holders. Subclasses inflate their view in createCurrentView and use these
 * helpers to fill the time, avatar and name, and to turn user actions into Messages on
 * viewEventHandler. Each event sends the message position, or an "@" mention, as a String in obj
 * with a fixed what code. Every event helper does nothing when no handler has been set through
 * setViewEventHandler.
 */
package com.welbefen.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.joda.time.DateTime;

public abstract class BaseMessageViewHolder {
	/**
	 * Off by default, so displayUserName hides names until setNeedSenderName(true) is called.
	 */
	private boolean isNeedSenderName = false;
	protected Handler viewEventHandler = null;

	public abstract View createCurrentView(Context context);

	protected void displayMessageTime(TextView messageTime, final int position, List<ConversationMessage> messageList) {
		ConversationMessage message = messageList.get(position);
		// Only messages whose send state is 0 can show a time; any other state hides the label.
		if (message.getMessageSendState() == 0) {
			long timestamp = Long.parseLong(message.getCreated_at());
			// The first message always shows its time, since it has no predecessor to compare
			// with.
			if (position == 0) {
				DateTime dateTime = new DateTime(timestamp);
				String dateString = dateTime.toString(messageTime.getContext().getString(R.string.mx_date_foemat_m_d_h_m));
				messageTime.setText(dateString);
				messageTime.setVisibility(View.VISIBLE);
			} else {
				long preTimestamp = Long.parseLong(messageList.get(position - 1).getCreated_at());
				// show the time only if more than three minutes passed since the previous message
				if (timestamp - preTimestamp > 3 * 60 * 1000 || message.isNeedTime()) {
					DateTime dateTime = new DateTime(timestamp);
					String dateString = dateTime.toString(messageTime.getContext().getString(R.string.mx_date_foemat_m_d_h_m));
					messageTime.setText(dateString);
					messageTime.setVisibility(View.VISIBLE);
				} else {
					messageTime.setVisibility(View.GONE);
				}
			}
		} else {
			messageTime.setVisibility(View.GONE);
		}
	}

	protected void displayUserAvatar(ImageView senderAvatar, String avatarUri, final int position) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// With a null URI nothing is loaded and no click listener is set, so the view keeps
		// whatever image and listener it already had.
		if (avatarUri != null) {
			imageLoader.displayImage(avatarUri, senderAvatar, MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
			senderAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewEventHandler != null) {
						// A click sends what code 6 with the position as a String.
						Message message = viewEventHandler.obtainMessage(6, String.valueOf(position));
						viewEventHandler.sendMessage(message);
					}
				}
			});
		}
	}

	protected void displayUserName(TextView senderName, String senderNameText) {
		// A null senderName view is tolerated in both branches.
		if (isNeedSenderName && senderName != null) {
			if (senderNameText != null && !"".equals(senderNameText)) {
				senderName.setText(senderNameText);
				senderName.setVisibility(View.VISIBLE);
			} else {
				senderName.setVisibility(View.GONE);
			}
		} else {
			if (senderName != null) {
				senderName.setVisibility(View.GONE);
			}
		}
	}

	protected boolean handleAtEvent(String userName) {
		boolean result = false;
		if (userName != null && !"".equals(userName) && viewEventHandler != null) {
			// The mention text ends with a space; for example, userName x gives "@x ".
			Message atMsg = viewEventHandler.obtainMessage(7, "@" + userName + " ");
			viewEventHandler.sendMessage(atMsg);
			// true tells the calling long-click listener the event was consumed. The result stays
			// false when the name is empty or no handler is set.
			result = true;
		}
		return result;
	}

	protected boolean handleDeleteEvent(final int position) {
		boolean result = false;
		if (viewEventHandler != null) {
			// Sends what code 5 with the position as a String, and returns false when there is no
			// handler.
			Message message = viewEventHandler.obtainMessage(5, String.valueOf(position));
			viewEventHandler.sendMessage(message);
			result = true;
		}
		return result;
	}

	protected boolean handleFileClickEvent(final int position) {
		boolean result = false;
		if(viewEventHandler != null){
			// Works like handleDeleteEvent but uses what code 15.
			Message message = viewEventHandler.obtainMessage(15, String.valueOf(position));
			viewEventHandler.sendMessage(message);
			result = true;
		}
		return result;
	}

	public void setNeedSenderName(boolean isNeedSenderName) {
		this.isNeedSenderName = isNeedSenderName;
	}

	public void setViewEventHandler(Handler viewEventHandler) {
		this.viewEventHandler = viewEventHandler;
	}
}
