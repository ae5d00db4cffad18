/*
 * Binds one received video message as a cover image with a mask over it, plus the sender's avatar,
 * name and the time. createCurrentView inflates the incoming-video layout and caches its children.
 * init depends on those children: it loads the cover thumbnail, resizes it when the bitmap is
 * ready, and connects tap and long press to the inherited start and delete handlers. Cover and
 * mask visibility is recomputed on every bind, so a reused row reflects only the current message.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class ReceiveVideoMessageViewHolder extends ReceiveVideoViewHolder {
    private View currentView = null;
    private TextView timeView = null;
    private ImageView avatarView = null;
    private TextView senderNameView = null;
    private FrameLayout videoClickArea = null;
    private ImageView videoCover = null;
    private ImageView videoMask = null;

    /**
     * 根据原图像的宽高尺寸计算出显示时用的尺寸
     *
     * @param targetPx 最长一边要缩放到的尺寸
     */
    private int[] computeScaledSize(Bitmap bitmap, int targetPx) {
        // Keeps the aspect ratio and makes the longer side equal targetPx, enlarging small covers
        // too: 640x360 at targetPx 240 gives scale 0.375 and 240x135, while 360x640 gives 135x240.
        int w, h;
        w = bitmap.getWidth();
        h = bitmap.getHeight();
        float scale;
        if (w >= h) {
            scale = targetPx / (float) w;
        } else {
            scale = targetPx / (float) h;
        }
        w = (int) (w * scale);
        h = (int) (h * scale);
        return new int[]{w, h};
    }

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_video_from, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        senderNameView = (TextView) currentView.findViewById(R.id.sender_name);
        videoClickArea = (FrameLayout) currentView.findViewById(R.id.video_click_area);
        videoCover = (ImageView) currentView.findViewById(R.id.video_cover);
        videoMask = (ImageView) currentView.findViewById(R.id.video_mask);

        return currentView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> message_list) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        final ConversationMessage message = message_list.get(position);
        // Defaults are restored before the lookup, so a reused row keeps no earlier sender when
        // the person is missing or nameless.
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        avatarView.setOnLongClickListener(null);
        senderNameView.setText("");
        final CachePerson person = PersonCache.getInstance().getPersonByKey(context, message.getSender_id());
        if (person != null) {
            displayUserAvatar(avatarView, person.getAvatar_url(), position);
            final String userName = person.getName();
            if (userName != null && !"".equals(userName)) {
                avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleAtEvent(userName);
                    }
                });
                displayUserName(senderNameView, userName);
            }
        }

        // Hidden first, so that when there is no thumbnail the mask does not stay visible from an
        // earlier bind; it is shown again only together with the cover.
        videoMask.setVisibility(View.GONE);
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            String thumbnail_url = message.getThumbnail_url();
            if (!thumbnail_url.startsWith("file://")) {
                thumbnail_url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getThumbnail_url();
            }

            imageLoader.displayImage(thumbnail_url, videoCover, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // After decoding, the cover gets the scaled size and the second child of its
                    // parent frame is given the same layout params, which keeps the two the same
                    // size.
                    int[] scaledSize = computeScaledSize(loadedImage, context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size));
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(scaledSize[0], scaledSize[1]);
                    view.setLayoutParams(frameParams);
                    FrameLayout frame = (FrameLayout) view.getParent();
                    ImageView imageView = (ImageView) frame.getChildAt(1);
                    imageView.setLayoutParams(frameParams);
                    handleThumbnailLoadedEvent();
                }
            });
            videoCover.setVisibility(View.VISIBLE);
            videoMask.setVisibility(View.VISIBLE);
        } else {
            videoCover.setVisibility(View.GONE);
        }
        // Tap starts the video only when a download URL exists; otherwise the listener is cleared,
        // so a reused row cannot start a different message's video.
        if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
            videoClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleVideoStartEvent(position);
                }
            });
        } else {
            videoClickArea.setOnClickListener(null);
        }
        videoClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleDeleteEvent(position);
            }
        });

        displayMessageTime(timeView, position, message_list);
    }
}
