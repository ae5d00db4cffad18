/*
 * Supplies the chat list with one holder per message kind: send and receive variants of file,
 * image, plugin, share link, text, video and voice rows, plus standalone plugin, article,
 * notification, revoked and system rows. The class has no fields, so getters can be called in any
 * order and on any instance. Each concrete class is built with new, so it must implement the
 * abstract init of its parent, which takes a context, the row position and the whole message list.
 */
package com.welbefen.kit.ui.chat;

import com.welbefen.kit.ArticleMultiBizViewHolder;
import com.welbefen.kit.ArticleSingleBizViewHolder;
import com.welbefen.kit.ChatPluginViewHolder;
import com.welbefen.kit.FileMessageViewHolder;
import com.welbefen.kit.ImageMessageViewHolder;
import com.welbefen.kit.NotificationViewHolder;
import com.welbefen.kit.PluginMessageViewHolder;
import com.welbefen.kit.ReceiveFileMessageViewHolder;
import com.welbefen.kit.ReceivePictureMessageViewHolder;
import com.welbefen.kit.ReceivePluginMessageViewHolder;
import com.welbefen.kit.ReceiveShareLinkMessageViewHolder;
import com.welbefen.kit.ReceiveTextMessageViewHolder;
import com.welbefen.kit.ReceiveVideoMessageViewHolder;
import com.welbefen.kit.ReceiveVoiceMessageViewHolder;
import com.welbefen.kit.RevokedMessageItemViewHolder;
import com.welbefen.kit.SentVideoMessageHolder;
import com.welbefen.kit.SentVoiceMessageHolder;
import com.welbefen.kit.ShareLinkMessageViewHolder;
import com.welbefen.kit.SystemMessageItemHolder;
import com.welbefen.kit.TextMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

/**
 * Maps each abstract message view holder type to its concrete holder in com.welbefen.kit. Every
 * getter is final, so a subclass cannot swap in its own holder. Each call builds a new instance;
 * nothing is cached or shared between rows.
 */
public class MXChatMessageInterceptor {
    /**
     * AlonePluginViewHolder makes createCurrentView final, so this holder cannot change the
     * inflated container. Its content goes in through addPluginView, which clears the container
     * first and does nothing for a null view or before the container is inflated.
     */
    public final AlonePluginViewHolder getAlonePluginViewHolder() {
        return new ChatPluginViewHolder();
    }

    public final ArticleMultiViewHolder getArticleMultiViewHolder() {
        return new ArticleMultiBizViewHolder();
    }

    /**
     * The returned holder inherits handleDetailEvent, which posts event 2 with the article to
     * viewEventHandler and does nothing when no handler is set.
     */
    public final ArticleSingleViewHolder getArticleSingleViewHolder() {
        return new ArticleSingleBizViewHolder();
    }

    public final NotificationMessageViewHolder getNotificationMessageViewHolder() {
        return new NotificationViewHolder();
    }

    public final ReceiveFileViewHolder getReceiveFileViewHolder() {
        return new ReceiveFileMessageViewHolder();
    }

    /**
     * The parent adds handleImageDetailEvent, which posts event 3 with the message, and
     * handleImageLoadedEvent, which posts empty event 99. Both are skipped when viewEventHandler
     * is null.
     */
    public final ReceiveImageViewHolder getReceiveImageViewHolder() {
        return new ReceivePictureMessageViewHolder();
    }

    public final ReceivePluginViewHolder getReceivePluginViewHolder() {
        return new ReceivePluginMessageViewHolder();
    }

    /**
     * handleShareLinkEvent passes the position as a string, so position 5 arrives with event 9 as
     * "5".
     */
    public final ReceiveShareLinkViewHolder getReceiveShareLinkViewHolder() {
        return new ReceiveShareLinkMessageViewHolder();
    }

    public final ReceiveTextViewHolder getReceiveTextViewHolder() {
        return new ReceiveTextMessageViewHolder();
    }

    /**
     * handleVideoStartEvent sends event 4 with the position as a string.
     * handleThumbnailLoadedEvent sends the same event 99 as the image holder.
     */
    public final ReceiveVideoViewHolder getReceiveVideoViewHolder() {
        return new ReceiveVideoMessageViewHolder();
    }

    /**
     * playVoiceEngine starts as null and nothing here sets it, so whoever takes this holder has to
     * call setPlayVoiceEngine.
     */
    public final ReceiveVoiceViewHolder getReceiveVoiceViewHolder() {
        return new ReceiveVoiceMessageViewHolder();
    }

    public final RevokedMessageViewHolder getRevokedMessageViewHolder() {
        return new RevokedMessageItemViewHolder();
    }

    /**
     * The concrete send-side names follow no single pattern: image and file drop the Send prefix,
     * while video and voice use a Sent prefix.
     */
    public final SendFileViewHolder getSendFileViewHolder() {
        return new FileMessageViewHolder();
    }

    public final SendImageViewHolder getSendImageViewHolder() {
        return new ImageMessageViewHolder();
    }

    public final SendPluginViewHolder getSendPluginViewHolder() {
        return new PluginMessageViewHolder();
    }

    public final SendShareLinkViewHolder getSendShareLinkViewHolder() {
        return new ShareLinkMessageViewHolder();
    }

    public final SendTextViewHolder getSendTextViewHolder() {
        return new TextMessageViewHolder();
    }

    public final SendVideoViewHolder getSendVideoViewHolder() {
        return new SentVideoMessageHolder();
    }

    public final SendVoiceViewHolder getSendVoiceViewHolder() {
        return new SentVoiceMessageHolder();
    }

    /**
     * The revoked and system parents add nothing beyond the abstract init.
     */
    public final SystemMessageViewHolder getSystemMessageViewHolder() {
        return new SystemMessageItemHolder();
    }
}
