/*
 * Renders one sent file message as a chat row. createCurrentView inflates the layout and caches
 * its child views in fields, so it must run before init. init then fills those views for
 * messages.get(position): the current user's avatar, a thumbnail or a default file icon, the name
 * and the formatted size. It also wires the tap and long-press handlers and sets the progress,
 * percent and retry views from the message's send state. Tap, resend and delete actions go through
 * the inherited handle*Event methods, using the same position.
 */
package com.welbefen.kit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class FileMessageViewHolder extends SendFileViewHolder {

	/**
	 * These view references are null until createCurrentView fills them, and init dereferences
	 * them without checks.
	 */
	private View currentView = null;
	private TextView timeView = null;
	private ImageView avatarView = null;
	private LinearLayout fileClickArea = null;
	private TextView fileNameView = null;
	private ImageView fileThumbView = null;
	private TextView fileSizeView = null;

	private ImageView stateView = null;
	private TextView uploadProgressView = null;
	private ProgressBar uploadProgressBar = null;

	@Override
	public View createCurrentView(Context context) {
		// Inflating with a null parent means the layout root's own layout_* attributes are not
		// resolved against any parent at this point.
		currentView = LayoutInflater.from(context).inflate(
				R.layout.mx_conversation_message_file_to, null);

		timeView = (TextView) currentView.findViewById(R.id.message_time);
		avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
		fileClickArea = (LinearLayout) currentView.findViewById(R.id.file_click_area);
		fileThumbView = (ImageView) currentView.findViewById(R.id.file_thumb);
		fileNameView = (TextView) currentView.findViewById(R.id.file_name);

		fileSizeView = (TextView) currentView.findViewById(R.id.file_size);
		uploadProgressBar = (ProgressBar) currentView.findViewById(R.id.uploading_pb);
		stateView = (ImageView) currentView.findViewById(R.id.message_state);
		uploadProgressView = (TextView) currentView.findViewById(R.id.upload_progress);
		return currentView;
	}

	@Override
	public void init(final Context context, final int position, final List<ConversationMessage> messages) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		final ConversationMessage message = messages.get(position);

		// The default avatar is set first so the view shows it until displayUserAvatar replaces
		// it. The avatar URL comes from the current user's identity, not from the message.
		avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
		displayUserAvatar(avatarView, DataCache.getInstance().getCurrentUser()
				.getCurrentIdentity().getAvatar_url(),position);

		String thumbUrl = message.getThumbnail_url();
		// The thumbnail URL is treated as a path on the server and is appended to the server host.
		// A null or empty value shows the built-in file icon instead.
		if (thumbUrl != null && !"".equals(thumbUrl)) {
			imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost()
                            + message.getThumbnail_url(), fileThumbView,
					AppConstants.MEMORY_OFF_DISK_ON_OPTIONS,
					AppConstants.IMAGE_LOADING_LISTENER);
		} else {
			fileThumbView.setImageResource(R.drawable.mx_ic_fp_file);
		}

		fileNameView.setText(message.getName());

		fileSizeView.setText(AppUtils.formatFileSize(message.getSize()));

		// The tap handler is attached only when the message has a download URL.
		if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
			fileClickArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Routing by two inputs. If there is an OWA URL and downloads are allowed,
					// handleFileClickEvent runs. If there is an OWA URL and downloads are
					// forbidden, the OWA page opens in MXWebActivity. If there is no OWA URL and
					// downloads are allowed, the file is opened locally or downloaded. If there is
					// no OWA URL and downloads are forbidden, only a toast is shown.
					boolean isForbiddenFileDownload = MXKit.getInstance().getKitConfiguration().isFileDownloadForbidden();
					if(isForbiddenFileDownload || TextUtils.isEmpty(message.getOwa_url())){
						if(!TextUtils.isEmpty(message.getOwa_url())){
							String url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
							MXWebActivity.loadOwaUrl(context, url);
						}else if(!isForbiddenFileDownload){
							FileOpener fOpener = new FileOpener(context);
							if(message.getDownload_url().startsWith("file://")){
								fOpener.openPathWithType(message.getDownload_url().replaceFirst("file://", ""),
										message.getContent_type(), context);
							}else{
								AppUtils.downloadFile(context, message, true);
							}
						}else{
							AppUtils.showToast(context,R.string.mx_error_file_download_forbidden,Toast.LENGTH_SHORT);
						}
					}else{
						handleFileClickEvent(position);
					}
				}
			});
		}
		UploadFileInfo uploadInfo = null;

		// 0: sent, 1: sending, 2: send failed
		switch (message.getMessageSendState()) {
		case 0:
			uploadProgressBar.setVisibility(View.GONE);
			stateView.setVisibility(View.GONE);
			uploadProgressView.setVisibility(View.GONE);
			break;

		case 1:

			uploadProgressBar.setVisibility(View.VISIBLE);
			stateView.setVisibility(View.GONE);
			// Upload progress is looked up in MessageSendManager's task map by message id. A
			// message marked as sending but with no task entry shows the retry icon instead of the
			// spinner.
			uploadInfo = MessageSendManager.getInstance().getUploadTasks()
					.get(message.getMessage_id());

			if(uploadInfo != null){
				uploadProgressView.setVisibility(View.VISIBLE);
				// The percent text is the task's progress value with a "%" suffix, so a progress
				// of 42 shows "42%".
				uploadProgressView.setText(uploadInfo.getProgress()+"%");
				stateView.setVisibility(View.GONE);
			}else{
				uploadProgressBar.setVisibility(View.GONE);
				uploadProgressView.setVisibility(View.GONE);
				stateView.setVisibility(View.VISIBLE);
				stateView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The state is set back to sending and written to the database before
						// handleResendEvent. This way the stored message already reads as sending
						// when the resend starts.
						message.setMessageSendState(1);
						DBStoreHelper.getInstance(context).updateMessageById(
								message);
						handleResendEvent(position);
					}
				});
			}

			break;

		case 2:

			uploadProgressBar.setVisibility(View.GONE);
			uploadProgressView.setVisibility(View.GONE);
			stateView.setVisibility(View.VISIBLE);

			stateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					message.setMessageSendState(1);
					DBStoreHelper.getInstance(context).updateMessageById(
							message);
					handleResendEvent(position);
				}
			});
			break;

		}

		// The long-press returns the base handler's result, which tells Android whether the event
		// was consumed.
		fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return handleDeleteEvent(position);
			}
		});

		// The time label goes through the base class together with the whole list, so the decision
		// can depend on neighbouring messages.
		displayMessageTime(timeView, position, messages);
	}
}
