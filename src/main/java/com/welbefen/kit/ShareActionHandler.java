/*
 * Handles share-menu actions for one circle message by turning it into a ShareLink and opening the
 * matching screen. Sharing to chat builds a link whose title is a fixed label for the message type
 * and whose description is the message's text or title. Sharing to a circle puts that text or
 * title in the title instead and falls back to the label. Both links get the same type-specific
 * thumbnail on the server host and the same thread URLs, and other message types yield no link, so
 * nothing is opened.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

public class ShareActionHandler implements ShareMenu.ShareMenuListener {

  /**
   * Used for strings and text formatting, and to start the target screens.
   */
  private Activity activity;
  /**
   * When this is null, both share actions do nothing.
   */
  private MessagePO messagePO;

  public ShareActionHandler(Activity activity, MessagePO messagePO) {
    this.activity = activity;
    this.messagePO = messagePO;
  }


  /**
   * Used for chat sharing: the type label becomes the title and the content becomes the
   * description, with a single space when the content is null or empty.
   */
  private ShareLink buildShareLinkWithDesc(MessagePO messagePO) {
    ShareLink shareLink = new ShareLink();
    switch (messagePO.getType()) {
    case MESSAGE_TYPE_TEXT:
      shareLink.setTitle(activity.getString(R.string.mx_share_update));
      String body = messagePO.getMessageItemPO().getBody().getPlain();
      if (body != null && !"".equals(body)) {
        // Plain body text goes through TextFormatter before it is used as the description.
        shareLink.setDesc(TextFormatter.getInstance(activity).formatText(body));
      } else {
        shareLink.setDesc(" ");
      }
      // The app version name is added as the vc query parameter of the thumbnail URL.
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_ACTIVITY:
      shareLink.setTitle(activity.getString(R.string.mx_share_event));
      String activityTitle = messagePO.getMessageItemPO().getActivityVO().getTitle();
      if (activityTitle != null && !"".equals(activityTitle)) {
        shareLink.setDesc(activityTitle);
      } else {
        shareLink.setDesc(" ");
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/event.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_POLL:
      shareLink.setTitle(activity.getString(R.string.mx_share_poll));
      String pollTitle = messagePO.getMessageItemPO().getVoteVO().getTitle();
      if (pollTitle != null && !"".equals(pollTitle)) {
        shareLink.setDesc(pollTitle);
      } else {
        shareLink.setDesc(" ");
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/poll.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_TASK:
      shareLink.setTitle(activity.getString(R.string.mx_share_mini_task));
      String miniTaskTitle = messagePO.getMessageItemPO().getTaskVO().getTitle();
      if (miniTaskTitle != null && !"".equals(miniTaskTitle)) {
        shareLink.setDesc(miniTaskTitle);
      } else {
        shareLink.setDesc(" ");
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/mini_task.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_ANNOUCEMENT:
      shareLink.setTitle(activity.getString(R.string.mx_share_announcement));
      String announcementTitle = messagePO.getMessageItemPO().getAnnouceVO().getTitle();
      if (announcementTitle != null && !"".equals(announcementTitle)) {
        shareLink.setDesc(announcementTitle);
      } else {
        shareLink.setDesc(" ");
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/announcement.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;

    default:
      // Other message types return null, which onShareToChat treats as nothing to share.
      return null;
    }
    shareLink.setAppUrl("native://showThread?" + messagePO.getMessageItemPO().getThread_id());
    shareLink.setUrl("#groups/" + messagePO.getGroupPO().getId() + "/threads/show?thread_id=" + messagePO.getMessageItemPO().getThread_id());
    return shareLink;
  }


  /**
   * Used for circle sharing: the content itself becomes the title, the type label is used only
   * when the content is null or empty, and no description is set.
   */
  private ShareLink buildShareLinkWithTitle(MessagePO messagePO) {
    ShareLink shareLink = new ShareLink();
    switch (messagePO.getType()) {
    case MESSAGE_TYPE_TEXT:
      String body = messagePO.getMessageItemPO().getBody().getPlain();
      if (body != null && !"".equals(body)) {
        shareLink.setTitle(TextFormatter.getInstance(activity).formatText(body));
      } else {
        shareLink.setTitle(activity.getString(R.string.mx_share_update));
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_ACTIVITY:
      String activityTitle = messagePO.getMessageItemPO().getActivityVO().getTitle();
      if (activityTitle != null && !"".equals(activityTitle)) {
        shareLink.setTitle(activityTitle);
      } else {
        shareLink.setTitle(activity.getString(R.string.mx_share_event));
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/event.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_POLL:
      String pollTitle = messagePO.getMessageItemPO().getVoteVO().getTitle();
      if (pollTitle != null && !"".equals(pollTitle)) {
        shareLink.setTitle(pollTitle);
      } else {
        shareLink.setTitle(activity.getString(R.string.mx_share_poll));
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/poll.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_TASK:
      String taskTitle = messagePO.getMessageItemPO().getTaskVO().getTitle();
      if (taskTitle != null && !"".equals(taskTitle)) {
        shareLink.setTitle(taskTitle);
      } else {
        shareLink.setTitle(activity.getString(R.string.mx_share_mini_task));
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/mini_task.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;
    case MESSAGE_TYPE_ANNOUCEMENT:
      String announcementTitle = messagePO.getMessageItemPO().getAnnouceVO().getTitle();
      if (announcementTitle != null && !"".equals(announcementTitle)) {
        shareLink.setTitle(announcementTitle);
      } else {
        shareLink.setTitle(activity.getString(R.string.mx_share_announcement));
      }
      shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/announcement.png?vc=" + MXKit.getInstance().getAppVersionName());
      break;

    default:
      // Other message types return null, which onShareToCircle treats as nothing to share.
      return null;
    }
    shareLink.setAppUrl("native://showThread?" + messagePO.getMessageItemPO().getThread_id());
    shareLink.setUrl("#groups/" + messagePO.getGroupPO().getId() + "/threads/show?thread_id=" + messagePO.getMessageItemPO().getThread_id());
    return shareLink;
  }

  @Override
  public void onShareToChat() {
    if (messagePO != null) {
      ShareLink shareLink = buildShareLinkWithDesc(messagePO);
      if (shareLink != null) {
        Intent openChat = new Intent(activity, ConversationSelecterActivity.class);
        openChat.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
        // The extras carry the link and a data type of 4 for ConversationSelecterActivity to read.
        openChat.putExtra("app2app_data_type", 4);
        activity.startActivity(openChat);
      }
    }
  }

  @Override
  public void onShareToCircle() {
    if (messagePO != null) {
      ShareLink shareLink = buildShareLinkWithTitle(messagePO);
      if (shareLink != null) {
        Intent openCircleIntent = new Intent(activity, NewMessageShareGraphActivity.class);
        openCircleIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
        // Started for a result with request code 3, which the calling activity receives in
        // onActivityResult when the circle screen finishes.
        activity.startActivityForResult(openCircleIntent, 3);
      }
    }
  }
}
