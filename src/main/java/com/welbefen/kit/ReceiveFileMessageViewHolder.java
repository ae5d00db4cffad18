/*
 * Binds a received file message: the sender's avatar and name from PersonCache, a thumbnail, the
 * file name and formatted size, and the time label. A click on the file area is set only when the
 * message has a download URL. It picks one of four actions from the download-forbidden setting and
 * from whether owa_url is empty. A long click on the area reports the position for deletion, and a
 * long click on the avatar sends an @ mention of the sender. createCurrentView must run before
 * init.
 */
package com.welbefen.kit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class ReceiveFileMessageViewHolder extends ReceiveFileViewHolder {

	private View currentView;
	private TextView messageTime;
	private ImageView userAvatar;
	private TextView senderName;
	private LinearLayout fileClickArea;
	private TextView fileName;
	private ImageView fileThumb;
	private TextView fileSize;

	/**
	 * The fields get their views only in createCurrentView, so calling init before it throws
	 * NullPointerException.
	 */
	public ReceiveFileMessageViewHolder(){
		this.currentView = null;
		this.messageTime = null;
		this.userAvatar = null;
		this.senderName = null;
		this.fileClickArea = null;
		this.fileName = null;
		this.fileThumb = null;
		this.fileSize = null;
	}

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_from, null);
		messageTime = (TextView) currentView.findViewById(R.id.message_time);
		userAvatar = (ImageView) currentView.findViewById(R.id.user_avatar);
		senderName = (TextView) currentView.findViewById(R.id.sender_name);
		fileClickArea = (LinearLayout) currentView.findViewById(R.id.file_click_area);
		fileThumb = (ImageView) currentView.findViewById(R.id.file_thumb);
		fileName = (TextView) currentView.findViewById(R.id.file_name);
		fileSize = (TextView) currentView.findViewById(R.id.file_size);
		return currentView;
	}

	@Override
	public void init(final Context context, final int position, List<ConversationMessage> messageList) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		final ConversationMessage message = messageList.get(position);
		// The avatar, its long click and the name are reset before the lookup, so a sender missing
		// from the cache does not inherit values from an earlier init.
		userAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
		userAvatar.setOnLongClickListener(null);
		senderName.setText("");
		final CachePerson person = PersonCache.getInstance().getPersonByKey(context, message.getSender_id());
		if (person != null) {
			displayUserAvatar(userAvatar, person.getAvatar_url(), position);
			final String personName = person.getName();
			// The mention long click and the name are set only when the person has a non-empty
			// name.
			if (personName != null && !"".equals(personName)) {
				userAvatar.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return handleAtEvent(personName);
					}
				});
				displayUserName(senderName, personName);
			}
		}
		if(message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())){
			String thumbUrl = "";
			// Absolute http or https URLs are used as given. Anything else, such as
			// "/thumb/1.png", is appended to the server host. With no thumbnail URL, the thumb
			// view is left unchanged.
			if(message.getThumbnail_url().startsWith("http://") || message.getThumbnail_url().startsWith("https://")){
				thumbUrl = message.getThumbnail_url();
			} else{
				String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
				thumbUrl = serverHost + message.getThumbnail_url();
			}
			imageLoader.displayImage(thumbUrl, fileThumb, AppConstants.MEMORY_OFF_DISK_ON_OPTIONS, AppConstants.IMAGE_LOADING_LISTENER);
		}
		fileName.setText(message.getName());
		fileSize.setText(AppUtils.formatFileSize(message.getSize()));
		if(message.getDownload_url() != null && !"".equals(message.getDownload_url())){
			fileClickArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The setting is read when the click happens, not at bind time, so a change
					// also applies to views already bound.
					boolean isDownloadForbidden = MXKit.getInstance().getKitConfiguration().isFileDownloadForbidden();
					// When downloads are allowed and owa_url is present, handleFileClickEvent
					// sends what code 15 to the handler.
					if(!isDownloadForbidden && !TextUtils.isEmpty(message.getOwa_url())){
						handleFileClickEvent(position);
					} else if (!TextUtils.isEmpty(message.getOwa_url())){
						String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
						String owaUrl = serverHost + message.getOwa_url();
						MXWebActivity.loadOwaUrl(context, owaUrl);
					} else
					{
						if(!isDownloadForbidden){
							FileOpener fileOpener = new FileOpener(context);
							if(message.getDownload_url().startsWith("file://")){
								fileOpener.openPathWithType(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), context);
							} else{
								AppUtils.downloadMessageFile(context, message, true);
							}
						} else{
							// With no owa_url and downloads forbidden, only a short toast is
							// shown.
							AppUtils.showToast(context,R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
						}
					}
				}
			});
		} else {
			// The listener is cleared so that one from an earlier init does not stay on a message
			// without a download URL.
			fileClickArea.setOnClickListener(null);
		}
		fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleDeleteEvent(position);
			}
		});
		// displayMessageTime uses this message and the one before it.
		displayMessageTime(messageTime, position, messageList);
	}
}
