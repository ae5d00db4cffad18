/*
 * Binds one received share-link message as a card with a title, an optional thumbnail and a
 * description, plus the sender's avatar and name. createCurrentView inflates the card layout and
 * caches its child views. init needs those fields, fills them from the message's ShareLink, and
 * routes tap and long press to the inherited share-link and delete handlers.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class ReceiveShareLinkMessageViewHolder extends ReceiveShareLinkViewHolder {
    private View currentView = null;
    private TextView timeView = null;
    private ImageView avatarView = null;
    private TextView senderNameView = null;
    private LinearLayout graphClickArea = null;
    private TextView titleView = null;
    private ImageView thumbView = null;
    private TextView descView = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_appmsg_from, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        senderNameView = (TextView) currentView.findViewById(R.id.sender_name);
        graphClickArea = (LinearLayout) currentView.findViewById(R.id.graph_click_area);
        titleView = (TextView) currentView.findViewById(R.id.graph_top_title);
        thumbView = (ImageView) currentView.findViewById(R.id.graph_thumb);
        descView = (TextView) currentView.findViewById(R.id.graph_desc);

        return currentView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> message_list) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        final ConversationMessage message = message_list.get(position);
        // Reset before the lookup, so a reused card keeps nothing of a previous sender when the
        // person is unknown or nameless.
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

        ShareLink shareLink = message.getShareLink();

        String thumbnail = shareLink.getThumbnail();
        // A null or empty thumbnail hides the image view; otherwise the image is loaded with the
        // shared ImageDisplayConfig options and listener.
        if (thumbnail != null && !"".equals(thumbnail)) {
            //图片地址不以http开头时才加上服务器地址
            if (thumbnail.startsWith("http")) {
                imageLoader.displayImage(thumbnail, thumbView, ImageDisplayConfig.displayOptions, ImageDisplayConfig.loadingListener);
            } else {
                imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnail, thumbView, ImageDisplayConfig.displayOptions, ImageDisplayConfig.loadingListener);
            }
            thumbView.setVisibility(View.VISIBLE);
        } else {
            thumbView.setVisibility(View.GONE);
        }

        titleView.setText(shareLink.getTitle());
        String url = shareLink.getUrl();
        String appUrl = shareLink.getAppUrl();
        // A non-empty desc is shown. Without one, the plain url is shown only when appUrl is null
        // or empty, and the text is cleared otherwise. So desc "", url "u", appUrl "a" shows
        // nothing, while desc "", url "u", appUrl null shows "u".
        if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
            descView.setText(shareLink.getDesc());
        } else {
            if (appUrl == null || "".equals(appUrl)) {
                descView.setText(url);
            } else {
                // Setting "" explicitly clears text left over from an earlier bind.
                descView.setText("");
            }
        }

        // Both handlers receive only the row position captured at bind time, not the ShareLink
        // itself.
        graphClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareLinkEvent(position);
            }
        });
        graphClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleDeleteEvent(position);
            }
        });

        displayMessageTime(timeView, position, message_list);
    }
}
