/*
 * Binds one received picture message to a row built from the incoming-picture layout.
 * createCurrentView inflates the layout and caches its child views in fields, so it has to run
 * before init, which reads those fields without checks. init takes the sender from PersonCache and
 * loads the thumbnail through the shared ImageLoader, resizing it once the bitmap arrives. It also
 * wires click, long press and the time label to the inherited handle and display helpers. Each
 * init call resets or reassigns every view it touches, so the same row can be bound again for
 * another message.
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
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class ReceivePictureMessageViewHolder extends ReceiveImageViewHolder {
    private View currentView = null;
    private TextView timeView = null;
    private ImageView avatarView = null;
    private TextView senderNameView = null;
    private FrameLayout imageClickArea = null;
    private ImageView imageView = null;

    /**
     * 根据原图像的宽高尺寸计算出显示时用的尺寸
     *
     * @param targetPx 最长一边要缩放到的尺寸
     */
    private int[] computeScaledSize(Bitmap bitmap, int targetPx) {
        // Scales by the longer side, so the ratio is kept and small images are enlarged too.
        // 800x600 with targetPx 200 gives scale 0.25 and 200x150, 300x600 gives 100x200, and
        // 100x50 gives 200x100. The int casts truncate, so 333x100 at 200 gives 200x60.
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
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_picture_from, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        senderNameView = (TextView) currentView.findViewById(R.id.sender_name);
        imageClickArea = (FrameLayout) currentView.findViewById(R.id.image_click_area);
        imageView = (ImageView) currentView.findViewById(R.id.image_content);

        return currentView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> message_list) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        final ConversationMessage message = message_list.get(position);
        // Defaults are restored before the lookup. A row bound earlier then keeps no avatar, name
        // or long-press handler from another sender when the person is missing or has an empty
        // name.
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

        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            String thumbnail_url = message.getThumbnail_url();
            // Local file URIs are used unchanged; any other thumbnail path is appended to the
            // configured server host, so "/pic/1.jpg" becomes host + "/pic/1.jpg".
            if (!thumbnail_url.startsWith("file://")) {
                thumbnail_url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getThumbnail_url();
            }

            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.mx_transparent);
            imageLoader.displayImage(thumbnail_url, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs once the bitmap is decoded. The picture is fitted into the
                    // mx_conversation_message_pic_size square, and the same width and height are
                    // given to the loaded view and to the second child of its parent frame, so
                    // both cover one area.
                    int[] scaledSize = computeScaledSize(loadedImage, context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size));
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(scaledSize[0], scaledSize[1]);
                    view.setLayoutParams(frameParams);
                    FrameLayout frame = (FrameLayout) view.getParent();
                    ImageView imageView = (ImageView) frame.getChildAt(1);
                    imageView.setLayoutParams(frameParams);
                    handleImageLoadedEvent();
                }
            });
        } else {
            // With no thumbnail URL the image view is hidden and no load is started.
            imageView.setVisibility(View.GONE);
        }
        if (message.getOpen_preview_url() != null && !"".equals(message.getOpen_preview_url())) {
            imageClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleImageDetailEvent(message);
                }
            });
        } else {
            // Cleared rather than left alone, so a reused row does not open the preview of the
            // message it showed before.
            imageClickArea.setOnClickListener(null);
        }
        imageClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleDeleteEvent(position);
            }
        });

        displayMessageTime(timeView, position, message_list);
    }
}
