package com.welbefen.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class ImageMessageViewHolder extends SendImageViewHolder {

	private View currentView = null;
	private TextView timeView = null;
	private ImageView avatarView = null;
	private FrameLayout imageClickArea = null;
	private ImageView imageContentView = null;
	private ProgressBar uploadProgressBar = null;
	private ImageView stateView = null;
	private TextView uploadProgressView = null;

	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(
				R.layout.mx_conversation_message_picture_to, null);
		timeView = (TextView) currentView.findViewById(R.id.message_time);
		avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
		imageClickArea = (FrameLayout) currentView
				.findViewById(R.id.image_click_area);
		imageContentView = (ImageView) currentView
				.findViewById(R.id.image_content);
		uploadProgressBar = (ProgressBar) currentView
				.findViewById(R.id.uploading_pb);
		stateView = (ImageView) currentView.findViewById(R.id.message_state);
		uploadProgressView = (TextView) currentView
				.findViewById(R.id.upload_progress);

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

		String thumbnailUrl = message.getThumbnail_url();

		if (thumbnailUrl != null && !"".equals(thumbnailUrl)) {
			imageContentView.setVisibility(View.VISIBLE);

			String imageUrl = message.getThumbnail_url().startsWith("file://") ? message
					.getThumbnail_url() : MXKit.getInstance().getKitConfiguration().getServerHost()
					+ message.getThumbnail_url();

			imageContentView.setBackgroundResource(R.drawable.mx_transparent);
			imageLoader.displayImage(imageUrl, imageContentView,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The target size is read in pixels when each load completes. The
							// bitmap's longer side is then scaled to that size.
							int intputSize = context.getResources()
									.getDimensionPixelSize(
											R.dimen.mx_conversation_message_pic_size);
							int[] outputSize = computeScaledSize(loadedImage,
									intputSize);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									outputSize[0], outputSize[1]);
							// The loaded image view and the child at index 1 of its parent get the
							// same params, so both have the same size. This requires the parent to
							// be a FrameLayout and its second child to be an ImageView, or the
							// casts throw.
							view.setLayoutParams(params);
							((ImageView) ((FrameLayout) view.getParent())
									.getChildAt(1)).setLayoutParams(params);
							// The base class is notified only after the new size is applied.
							handleImageLoadedEvent();
						}

					});
		} else {
			// With no thumbnail the image view is hidden entirely, and no load is started.
			imageContentView.setVisibility(View.GONE);
		}
		UploadFileInfo uploadInfo = null;

		Log.i("upload-file", "message.getMessageSendState():"+message.getMessageSendState());
		// 0: sent, 1: sending, 2: send failed
		switch (message.getMessageSendState()) {
		case 0:
			uploadProgressBar.setVisibility(View.GONE);
			imageClickArea.setClickable(true);
			stateView.setVisibility(View.GONE);
			uploadProgressView.setVisibility(View.GONE);
			// Once sent, the message's upload-task entry is removed from the shared map, keyed by
			// its id boxed as an Integer.
			MessageSendManager.getInstance().getUploadTasks()
					.remove(Integer.valueOf(message.getMessage_id()));
			break;

		case 1:

			uploadProgressBar.setVisibility(View.VISIBLE);
			// Taps on the image are disabled while the message is sending.
			imageClickArea.setClickable(false);
			stateView.setVisibility(View.GONE);
			uploadInfo = MessageSendManager.getInstance().getUploadTasks()
					.get(message.getMessage_id());
			Log.i("upload-file", "uploadFileWrapper:"+uploadInfo);
			if(uploadInfo != null){
				// The percent text appears only when an upload task exists and the message also
				// has a non-empty list of upload files. Otherwise only the spinner is shown.
				List uploadFiles = message.getUploadFiles();
				Log.i("upload-file","uploadFiles:"+uploadFiles);
				if(uploadFiles != null && !uploadFiles.isEmpty()){
					uploadProgressView.setVisibility(View.VISIBLE);
					uploadProgressView.setText(uploadInfo.getProgress()+"%");
					stateView.setVisibility(View.GONE);
				}
			}else{
				// With no upload task the message is treated as stalled: the spinner is hidden,
				// taps are allowed again and the retry icon is shown.
				uploadProgressView.setVisibility(View.GONE);
				stateView.setVisibility(View.VISIBLE);
				uploadProgressBar.setVisibility(View.GONE);
				imageClickArea.setClickable(true);
				stateView.setVisibility(View.VISIBLE);
				stateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The message is marked as sending and persisted before the resend is
						// triggered.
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
			imageClickArea.setClickable(true);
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

			uploadProgressView.setVisibility(View.GONE);
			break;

		}

		String previewUrl = message.getOpen_preview_url();

		// The tap-to-preview listener is attached only when a preview URL is present.
		if (previewUrl != null && !"".equals(previewUrl)) {
			imageClickArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					handleImageDetailEvent(message);
				}
			});
		}

		imageClickArea.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return handleDeleteEvent(position);
			}
		});

		displayMessageTime(timeView, position, messages);
	}

	/**
	 * The bitmap is scaled uniformly so its longer side equals size, and results are truncated to
	 * int. With size 200, an 800x600 image gives ratio 0.25 and becomes 200x150. A 300x600 image
	 * becomes 100x200. A square image uses the width branch.
	 */
	private int[] computeScaledSize(Bitmap bmp, int size) {

		int width = bmp.getWidth();
		int height = bmp.getHeight();
		float scaleRatio = 0.0F;

		if (width >= height) {
			scaleRatio = (float) size / width;
		} else {
			scaleRatio = (float) size / height;
		}

		int dWidth = (int) (width * scaleRatio);
		int dHeight = (int) (height * scaleRatio);

		return new int[] { dWidth, dHeight };
	}
}
