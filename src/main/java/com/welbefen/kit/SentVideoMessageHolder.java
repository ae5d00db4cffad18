/*
 * Binds an outgoing video message to a chat row: createCurrentView inflates the layout and caches
 * its child views in fields, and init, which uses those fields and so must run after it, fills
 * them from the message at the given position. The cover thumbnail is loaded through Universal
 * Image Loader and, once loaded, resized so its longer side matches a dimension resource, with the
 * mask overlay given the same size. The message's send state picks between a finished look, a
 * running upload with its percentage, and a resend button that marks the message as sending, saves
 * it and asks the base holder to resend.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class SentVideoMessageHolder extends SendVideoViewHolder {
    private View currentView = null;
    private TextView timeView = null;
    private ImageView avatarView = null;
    private FrameLayout videoClickArea = null;
    private ImageView coverView = null;
    private ProgressBar uploadingProgressBar = null;
    private ImageView maskView = null;
    private ImageView stateView = null;
    private TextView uploadProgressText = null;

    // Scales the bitmap size so that its longer side equals length.
    private int[] computeScaledSize(Bitmap bitmap, int length) {
        int[] size = new int[2];
        int width = 0;
        int height = 0;
        float scale;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (width >= height) {
            scale = (float) (length) / width;
        } else {
            scale = (float) (length) / height;
        }
        // Both sides use the same scale, so the aspect ratio holds up to int truncation; for
        // example 400x200 with length 200 gives scale 0.5 and {200, 100}, while 100x400 takes the
        // height branch and gives {50, 200}. A square bitmap goes through the width branch.
        width = (int) (width * scale);
        height = (int) (scale * height);
        size[0] = width;
        size[1] = height;
        return size;
    }

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_video_to, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        videoClickArea = (FrameLayout) currentView.findViewById(R.id.video_click_area);
        coverView = (ImageView) currentView.findViewById(R.id.video_cover);
        uploadingProgressBar = (ProgressBar) currentView.findViewById(R.id.uploading_pb);
        maskView = (ImageView) currentView.findViewById(R.id.video_mask);
        stateView = (ImageView) currentView.findViewById(R.id.message_state);
        uploadProgressText = (TextView) currentView.findViewById(R.id.upload_progress);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        final ConversationMessage message = messages.get(position);
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        // The default image is put in place first, then displayUserAvatar gets the avatar URL of
        // the current user's current identity rather than any avatar from the message.
        displayUserAvatar(avatarView, DataCache.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url(), position);
        // Null and empty thumbnail URLs are treated alike and hide the cover instead of loading
        // anything.
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            coverView.setVisibility(View.VISIBLE);
            String imageUrl;
            if (message.getThumbnail_url().startsWith("file://")) {
                imageUrl = message.getThumbnail_url();
            } else {
                imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getThumbnail_url();
            }
            imageLoader.displayImage(imageUrl, coverView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs when the image loader finishes, sizing the cover so its longer side
                    // equals the mx_conversation_message_pic_size dimension; the same LayoutParams
                    // object is then given to the mask so both stay the same size.
                    int[] size = computeScaledSize(loadedImage, context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size[0], size[1]);
                    view.setLayoutParams(layoutParams);
                    FrameLayout parentView = (FrameLayout) view.getParent();
                    // Relies on the cover's parent being a FrameLayout whose child at index 1 is
                    // the mask ImageView; reordering those children in the layout breaks these
                    // casts. This local shadows the maskView field.
                    ImageView maskView = (ImageView) parentView.getChildAt(1);
                    maskView.setLayoutParams(layoutParams);
                    handleThumbnailLoadedEvent();
                }
            });
        } else {
            coverView.setVisibility(View.GONE);
        }
        // Playback is wired up only when a preview URL exists; otherwise the listener is cleared
        // so one set by an earlier init on this holder does not remain.
        if (message.getPreview_url() != null && !"".equals(message.getPreview_url())) {
            videoClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleVideoStartEvent(position);
                }
            });
        } else {
            videoClickArea.setOnClickListener(null);
        }
        // States other than 0, 1 and 2 match no case and leave these views as they were.
        switch (message.getMessageSendState()) {
            // State 0 shows the mask with no progress bar, percentage or state icon.
            case 0:
                uploadingProgressBar.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                uploadProgressText.setVisibility(View.GONE);
                break;
            // State 2 turns the state icon into a resend button; tapping it sets state 1, writes
            // the message back through DBStoreHelper, then calls handleResendEvent, so the stored
            // state already reads as sending before the resend starts.
            case 2:
                uploadingProgressBar.setVisibility(View.GONE);
                uploadProgressText.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.VISIBLE);
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        message.setMessageSendState(1);
                        DBStoreHelper.getInstance(context).updateMessageById(message);
                        handleResendEvent(position);
                    }
                });
                break;
            case 1:
                uploadingProgressBar.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                // An upload task for this message id in MessageSendManager means the upload is
                // running; its progress is shown as text, so 42 becomes "42%".
                UploadFileInfo uploadFileInfo = MessageSendManager.getInstance().getUploadTasks()
                        .get(message.getMessage_id());
                if (uploadFileInfo != null) {
                    uploadProgressText.setVisibility(View.VISIBLE);
                    uploadProgressText.setText(uploadFileInfo.getProgress() + "%");
                    stateView.setVisibility(View.GONE);
                } else {
                    uploadingProgressBar.setVisibility(View.GONE);
                    uploadProgressText.setVisibility(View.GONE);
                    maskView.setVisibility(View.VISIBLE);
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            message.setMessageSendState(1);
                            DBStoreHelper.getInstance(context).updateMessageById(message);
                            handleResendEvent(position);
                        }
                    });
                }
                break;
        }
        // The boolean from handleDeleteEvent tells Android whether the long click was consumed.
        videoClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleDeleteEvent(position);
            }
        });
        displayMessageTime(timeView, position, messages);
    }
}
