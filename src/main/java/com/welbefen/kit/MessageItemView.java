/*
 * Builds and fills one feed row for a circle message. The constructor inflates the row layout
 * once, finds its child views and sets click handlers, and bindMessage is then called for each
 * message to show or hide the sender, group, topics, link card, attachments, likes, replies, date
 * and news mark. One shared click listener branches on view id and handles the avatar, the
 * more-replies link, the comment button and the four actions of the popup that button opens.
 * Actions that change data call the API, edit the message objects in place and report back through
 * the CircleCallback. Actions that navigate start activities, so the context must be an Activity.
 * Subclasses use the root view and attachment container to add type-specific content to the same
 * row.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationAppLauncher;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.MessageReply;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.FontStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one inflated row and the message currently bound to it; the same instance is rebound to
 * other messages, so bindMessage sets most sections' visibility explicitly instead of relying on
 * earlier state.
 */
class MessageItemView {


    private Context mContext = null;
    /**
     * Root of the inflated row; subclasses attach their content to it and return it from
     * getItemView.
     */
    protected View currentView = null;
    /**
     * Area inside the row handed to subclass helpers for type-specific content; the base class
     * only looks it up.
     */
    protected RelativeLayout attachmentContainer = null;
    private ImageView avatar = null;
    private SpannableTextView nameView = null;
    private LinearLayout groupLayout = null;
    private TextView groupNameView = null;
    private FlowLayout topicContainer = null;

    /**
     * Link-card block; its avatar and name are looked up inside it because they reuse the row's
     * own avatar and name ids.
     */
    private View graphAttachmentView = null;
    private ImageView graphAvatarView = null;
    private SpannableTextView graphNameView = null;
    private GridView attachmentGrid = null;
    private MessageReply messageReplyView = null;
    private TextView createdAtView = null;
    private ImageView commentButton = null;
    private TextView popupLikeText = null;
    private LinearLayout moreReplyContainer = null;
    private TextView moreReplyView = null;
    private ProgressBar replyLoadingBar = null;
    private RelativeLayout newsMarkLayout = null;
    private View messageDivider = null;
    /**
     * Recreated on each comment-button tap and dismissed by the popup's action handlers; null
     * until the first tap.
     */
    private ReplyPopupWindow replyPopup = null;

    private LinearLayout likeAndReplyContainer = null;
    private SpannableTextView likeTextView = null;
    private LinearLayout messageReplyContainer = null;
    private LinearLayout messageLikeContainer = null;
    private LinearLayout popupLikeContainer = null;
    private LinearLayout popupShareContainer = null;
    private LinearLayout popupCommentContainer = null;
    private TextView deleteView = null;

    private LinearLayout popupMoreContainer = null;
    /**
     * Sentinels: -999 until a user or thread is known. older_than is -1 when no replies are
     * loaded; otherwise it holds the id of the first reply in the list and is the cursor sent when
     * loading older replies.
     */
    private int currentUserID = -999, threadId = -999, older_than = -1;

    private CircleCallback messageListener = null;

    /**
     * Click handlers read this when the click happens, not when they were created, so they always
     * act on the message bound most recently.
     */
    private MessagePO currentMessage = null;

    // Extra horizontal offset for the reply popup when the user picked a font size other than the base one
    protected int getPopupTextOffset() {
        // Without a signed-in user no font preference can be read, so no extra shift is applied.
        UserAccount account = DataCache.getInstance().getCurrentUser();
        if (account == null)
            return 0;

        FontStyle fontStyle = PreferenceDatabase.getInstance(mContext).getUiFontSize(account.getAccount_id());
        // Medium is the baseline: it also covers Base and any style not listed, and it gives a
        // zero offset.
        float fontSize = AppConstants.Dimens.SIZE_MEDIUM;
        switch (fontStyle) {
            case Small:
                fontSize = AppConstants.Dimens.SIZE_SMALL;
                break;
            case Base:
                fontSize = AppConstants.Dimens.SIZE_MEDIUM;
                break;
            case Big:
                fontSize = AppConstants.Dimens.SIZE_LARGE;
                break;
            case BigX:
                fontSize = AppConstants.Dimens.SIZE_XLARGE;
                break;
            default:
                fontSize = AppConstants.Dimens.SIZE_MEDIUM;
                break;
        }
        // The popup text size is cut to whole pixels, then scaled by how far the chosen size is
        // from medium and multiplied by 7.
        float d = mContext.getResources().getDimension(R.dimen.mx_circle_item_reply_popup_text_size);
        int count = 7;
        d = (int) d;
        // Example: with a chosen size 1.25 times medium and d truncated to 16, the result is (1.25
        // - 1) * 16 * 7 = 28; any size below medium gives a negative value.
        return (int) ((fontSize / AppConstants.Dimens.SIZE_MEDIUM - 1) * d * count);
    }

    /**
     * One listener is shared by several views and branches on the clicked view's id, so any view
     * wired to it must carry one of the ids tested below.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.avatar) {
                AppUtils.showPersonInfo(mContext, currentMessage.getMessageItemPO().getSender_id());
            } else if (viewId == R.id.more_reply) {
                // requestPending allows only one network request (this one or a like) per row at a
                // time; bindMessage clears it.
                if (!requestPending) {
                    requestPending = true;
                    replyLoadingBar.setVisibility(View.VISIBLE);
                    // Captured so the loaded replies go to the message that asked for them, even
                    // if the row is rebound before the response arrives.
                    final MessagePO targetMessage = currentMessage;
                    MessageApi messageAPI = new MessageApi();
                    messageAPI.loadOlderReplies(threadId, older_than, new ApiCallback(mContext) {
                        @Override
                        public void failure(MXError error) {
                            replyLoadingBar.setVisibility(View.GONE);
                            requestPending = false;
                            super.failure(error);
                        }

                        @Override
                        public void success(Object result) {
                            replyLoadingBar.setVisibility(View.GONE);
                            // Each reply is inserted at i, counting up from 0, so the fetched
                            // batch keeps its order and lands ahead of the replies already held;
                            // e.g. existing [r5, r6] plus fetched [r2, r3, r4] gives [r2, r3, r4,
                            // r5, r6].
                            int i = 0;
                            for (MessagePO feed : (ArrayList<MessagePO>) result) {
                                targetMessage.getReplyList().add(i, feed);
                                i++;
                            }
                            // Only the callback is told of the change; the row is not rebound
                            // here, so older_than and the reply views update on the next
                            // bindMessage.
                            messageListener.messageDataChange(targetMessage);
                        }
                    });
                }
            } else if (viewId == R.id.comment_btn) {

                // A new popup view is inflated on every tap; its four action containers get this
                // same listener, so their clicks come back through this method by id.
                View view = LayoutInflater.from(mContext).inflate(R.layout.mx_reply_popupwindow, null);
                popupMoreContainer = (LinearLayout) view.findViewById(R.id.more_container);
                popupLikeText = (TextView) view.findViewById(R.id.like);
                popupLikeContainer = (LinearLayout) view.findViewById(R.id.like_container);
                popupShareContainer = (LinearLayout) view.findViewById(R.id.share_container);
                popupCommentContainer = (LinearLayout) view.findViewById(R.id.comment_container);

                popupLikeText.setText(R.string.mx_work_circle_message_item_like);
                // The label becomes unlike when the user's id is already in the liked-by list,
                // matching the toggle done by the like action.
                if (currentMessage.getMessageItemPO().getLiked_by().getIds() != null && currentMessage.getMessageItemPO().getLiked_by().getIds().contains(String.valueOf(currentUserID))) {
                    popupLikeText.setText(mContext.getString(R.string.mx_work_circle_message_item_unlike));
                }
                popupMoreContainer.setOnClickListener(this);
                popupLikeContainer.setOnClickListener(this);
                popupShareContainer.setOnClickListener(this);
                popupCommentContainer.setOnClickListener(this);
                replyPopup = new ReplyPopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                replyPopup.setOutsideTouchable(true);
                replyPopup.setTouchable(true);
                replyPopup.setFocusable(true);
                // Measuring with UNSPECIFIED specs gives the popup's natural size before it is
                // shown, which the offsets below need.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int h = view.getMeasuredHeight();
                int w = view.getMeasuredWidth();

                int offset = getPopupTextOffset();

                // showAsDropDown offsets are relative to the anchor's bottom-left corner;
                // subtracting the popup width, a padding and the font offset places the popup to
                // the left of the comment button.
                int xOffset = -w - (int) mContext.getResources().getDimension(R.dimen.mx_reply_popupwindow_padding) - offset;
                // Example: a popup 120 high next to a 40-high button gets -120 + 40 = -80, so it
                // spans from 40 above the button top to 80 below it and is centred on the button;
                // a 30-high popup gets -20 and starts at the button's middle.
                int yOffset = h > v.getHeight() ? (-h) + (h - v.getHeight()) / 2 : -v.getHeight() / 2;
                replyPopup.showAsDropDown(v, xOffset, yOffset);
                replyPopup.update();
            } else if (viewId == R.id.comment_container) {
                // The reply screen is started for result with request code 2 and receives the
                // message id as a string plus the message's group; the cast below requires an
                // Activity context.
                Intent intent = new Intent(mContext, MessageReplyActivity.class);
                intent.putExtra("replied_to_id", String.valueOf(currentMessage.getMessageItemPO().getId()));
                intent.putExtra("send_group_key", currentMessage.getGroupPO());
                ((Activity) mContext).startActivityForResult(intent, 2);
                if (replyPopup != null) {
                    replyPopup.dismiss();
                }
            } else if (viewId == R.id.like_container) {

                // A like or unlike is ignored while any request from this row is still pending.
                if (requestPending) {
                    return;
                }
                requestPending = true;
                int messageId = currentMessage.getMessageItemPO().getId();
                final MessageAttributePO likedBy = currentMessage.getMessageItemPO().getLiked_by();
                final List<String> ids = likedBy.getIds();
                final int userId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
                // alreadyLiked sets the direction: the server is asked for the opposite of the
                // current state, so a liked message is unliked and the reverse.
                final boolean alreadyLiked = ids != null && ids.contains(String.valueOf(userId));

                MessageApi messageAPI = new MessageApi();
                messageAPI.likeMessage(messageId, !alreadyLiked, new ApiCallback(mContext) {
                    @Override
                    public void failure(MXError error) {
                        requestPending = false;
                        super.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        super.success(result);
                        // The local copy changes only after success: the count is taken from the
                        // stored count field, not from the id list, and the user's id is removed
                        // or put first; if the list is null, only the count changes.
                        int likeCount = likedBy.getCount();
                        if (alreadyLiked) {
                            ids.remove(String.valueOf(userId));
                            likeCount--;
                            likedBy.setCount(likeCount);
                        } else {
                            if (ids != null) {
                                ids.add(0, String.valueOf(userId));
                            }
                            likeCount++;
                            likedBy.setCount(likeCount);
                        }
                        messageListener.messageDataChange(currentMessage);
                    }
                });
                // The popup closes right away, without waiting for the response.
                if (replyPopup != null) {
                    replyPopup.dismiss();
                }
            } else if (viewId == R.id.more_container) {
                if (replyPopup != null) {
                    replyPopup.dismiss();
                }

                // More options and share only close the popup and pass the message to the
                // callback.
                messageListener.messageMoreOption(currentMessage);

            } else if (viewId == R.id.share_container) {
                if (replyPopup != null) {
                    replyPopup.dismiss();
                }
                messageListener.messageShare(currentMessage);

            }
        }
    };

    /**
     * Shared by the more-replies and like requests; set when either one starts, and cleared on
     * failure and in each bindMessage.
     */
    private boolean requestPending = false;

    /**
     * Created on the first bind that has attachments and reused by later binds of this row.
     */
    private AttachmentAdapter attachmentAdapter = null;

    /**
     * Precondition: a current user must exist, because its identity id is read here.
     */
    public MessageItemView(Context context, CircleCallback listener) {

        mContext = context;
        UserAccount userAccount = DataCache.getInstance().getCurrentUser();
        currentUserID = userAccount.getCurrentIdentity().getId();
        this.messageListener = listener;
        // Inflated without a parent, so the caller places the root view into its own list or
        // layout.
        currentView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_item, null);
        attachmentContainer = (RelativeLayout) currentView.findViewById(R.id.attachment);
        avatar = (ImageView) currentView.findViewById(R.id.avatar);
        nameView = (SpannableTextView) currentView.findViewById(R.id.name);
        groupLayout = (LinearLayout) currentView.findViewById(R.id.group_layout);
        groupNameView = (TextView) currentView.findViewById(R.id.group_name);
        topicContainer = (FlowLayout) currentView.findViewById(R.id.topic_container);

        //GraphAttachment
        graphAttachmentView = currentView.findViewById(R.id.graph_attachment);
        // Searched inside the link card rather than the whole row, so these find the card's own
        // avatar and name and not the sender's.
        graphAvatarView = (ImageView) graphAttachmentView.findViewById(R.id.avatar);
        graphNameView = (SpannableTextView) graphAttachmentView.findViewById(R.id.name);

        attachmentGrid = (GridView) currentView.findViewById(R.id.attachement_file);
        messageReplyView = (MessageReply) currentView.findViewById(R.id.message_reply);
        createdAtView = (TextView) currentView.findViewById(R.id.created_at);

        commentButton = (ImageView) currentView.findViewById(R.id.comment_btn);
        moreReplyContainer = (LinearLayout) currentView.findViewById(R.id.more_reply_container);
        moreReplyView = (TextView) currentView.findViewById(R.id.more_reply);
        replyLoadingBar = (ProgressBar) currentView.findViewById(R.id.reply_loading_pb);
        deleteView = (TextView) currentView.findViewById(R.id.mx_id_circel_delete);



        likeAndReplyContainer = (LinearLayout) currentView.findViewById(R.id.message_like_and_reply_container);

        likeTextView = (SpannableTextView) currentView.findViewById(R.id.like_text);
        messageReplyContainer = (LinearLayout) currentView.findViewById(R.id.message_reply_container);
        messageLikeContainer = (LinearLayout) currentView.findViewById(R.id.message_like_container);

        // Only the avatar and comment button get the shared listener here; the more-replies link
        // is wired in bindMessage when it is shown.
        avatar.setOnClickListener(itemClickListener);

        commentButton.setOnClickListener(itemClickListener);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion is left to the callback, which receives whichever message the row holds
                // when it is tapped.
                messageListener.messageRemoved(currentMessage);
            }
        });

        newsMarkLayout = (RelativeLayout) currentView.findViewById(R.id.news_mark);
        messageDivider = currentView.findViewById(R.id.message_divider);

    }

    /**
     * Fills the row for one message; the order of sections matters where a later one reads
     * visibility set by an earlier one, as the reply section does with the like section.
     */
    public void bindMessage(MessagePO message) {
        UserAccount userAccount = DataCache.getInstance().getCurrentUser();
        // With no signed-in user, or a null message or item, binding stops and the row keeps
        // whatever it showed before.
        if (userAccount == null) {
            return;
        }
        currentUserID = userAccount.getCurrentIdentity().getId();
        currentMessage = message;
        if (currentMessage == null || currentMessage.getMessageItemPO() == null || deleteView == null) {
            return;
        }
        // Delete is offered only when the current identity sent the message.
        if (currentUserID == currentMessage.getMessageItemPO().getSender_id()) {

            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        final MessageItemPO messageItem = currentMessage.getMessageItemPO();
        MessageAttributePO messageAttr = messageItem.getLiked_by();
        // likeCount is the size of the liked-by id list, not its stored count field.
        int likeCount = messageAttr != null && messageAttr.getIds() != null ? messageAttr.getIds().size() : 0;
        List<String> likeMembersIds = messageAttr != null ? messageAttr.getIds() : null;
        StringBuffer likeBy = new StringBuffer();
        if (likeMembersIds != null && likeMembersIds.size() > 0) {
            int count = 0;
            // Ids missing from the person cache are skipped and not counted; each name becomes a
            // link to #users/<id>, and names are joined with commas.
            for (int i = 0; i < likeMembersIds.size(); i++) {
                CachePerson member = PersonCache.getInstance().getPersonByKey(mContext, likeMembersIds.get(i));
                if (member == null) {
                    continue;
                }
                if (count > 0) {
                    likeBy.append(", ");
                }
                likeBy.append("<a href=\"#users/" + member.getPersonID() + "\">").append(member.getName()).append("</a>");

                count++;
                // At the tenth shown name the total like count is appended and the loop stops;
                // e.g. 15 likes show ten names plus the count text, while 4 likes show four names
                // and no count.
                if (count == 10) {
                    likeBy.append(String.format(mContext.getString(R.string.mx_work_circle_message_item_likecount), likeCount));
                    break;
                }

            }
            // The container is shown whenever the list is non-empty, even if no id was found in
            // the cache and the text is empty.
            likeTextView.setText(likeBy.toString());
            messageLikeContainer.setVisibility(View.VISIBLE);
        } else {
            messageLikeContainer.setVisibility(View.GONE);
        }

        CachePerson member = PersonCache.getInstance().getPerson(mContext, currentMessage.getMessageItemPO().getSender_id());
        // If the sender is not cached, the name and avatar keep their previous content.
        if (member != null) {
            String avatarUrl = member.getAvatar_url();

            StringBuilder builder = new StringBuilder();
            builder.append("<a href=\"#users/" + member.getPersonID() + "\">").append(member.getName()).append("</a>");
            nameView.setText(builder.toString());
            nameView.getPaint().setFakeBoldText(true);
            AppUtils.displayImage(avatarUrl, avatar);
        }

        // set group info
        if (currentMessage.getGroupPO() != null) {
            String groupId = String.valueOf(currentMessage.getGroupPO().getId());
            // The cached group's name takes precedence over the name carried on the message; with
            // no group the label is emptied but the group row stays visible.
            GroupPO groupPO = DataCache.getInstance().getGroups().get(groupId);
            if (null != groupPO) {
                groupNameView.setText(groupPO.getName());
            } else {
                groupNameView.setText(currentMessage.getGroupPO().getName());
            }

        } else {
            groupNameView.setText("");
        }
        groupLayout.setVisibility(View.VISIBLE);
        avatar.setVisibility(View.VISIBLE);

        //set topic
        List<TopicAttachmentPO> topics = currentMessage.getThreadVO().getTopics();
        // Old topic chips are removed first so a reused row does not pile up chips from its
        // previous message.
        topicContainer.removeAllViews();
        if (topics != null && !topics.isEmpty()) {
            for (int i = 0; i < topics.size(); i++) {
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(5, 5);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                View view = View.inflate(mContext, R.layout.mx_message_topic_item, null);
                TextView topicView = (TextView) view.findViewById(R.id.topic_btn);
                final TopicAttachmentPO topic = topics.get(i);

                topicView.setText(topic.getName());
                // Each chip opens the topic screen with the topic's id and name and clears
                // activities above an existing instance.
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TopicsDetailActivity.class);
                        intent.putExtra("topic_id", topic.getId());
                        intent.putExtra("topic_name", topic.getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) mContext).startActivity(intent);
                    }
                });
                // Chips are added at index i, keeping the topics in order.
                topicContainer.addView(view, i, params);
            }
            topicContainer.setVisibility(View.VISIBLE);
        } else {
            topicContainer.setVisibility(View.GONE);
        }

        // set graph attachment
        final GraphAttachmentPO graph = currentMessage.getMessageItemPO().getGraphVO();
        // Link card: shown when the item carries graph data; its fields are copied into a
        // ShareLink that both click paths below use.
        if (graph != null) {

            graphAttachmentView.setVisibility(View.VISIBLE);
            String name = graph.getTitle();
            String avatar = graph.getThumbnail_url();
            String link = graph.getUrl();
            String appUrl = graph.getApp_url();
            String desc = graph.getDescription();
            String sourceId = graph.getSource_id();
            String sourceType = graph.getSource_type();
            final ShareLink shareLink = new ShareLink();
            shareLink.setTitle(name);
            shareLink.setThumbnail(avatar);
            shareLink.setUrl(link);
            shareLink.setAppUrl(appUrl);
            shareLink.setDesc(desc);
            shareLink.setSource_id(sourceId);
            shareLink.setSource_type(sourceType);

            // Thumbnails starting with http (which includes https) load as given; any other
            // non-empty value is prefixed with the configured server host.
            if (avatar != null && !"".equals(avatar)) {
                if (avatar.startsWith("http")) {
                    AppUtils.displayImage(avatar, graphAvatarView);
                } else {
                    AppUtils.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + avatar, graphAvatarView);
                }

                graphAvatarView.setVisibility(View.VISIBLE);
            } else {
                graphAvatarView.setVisibility(View.GONE);
            }

            graphNameView.setText(name);

            // Click priority: an app URL wins over a plain link, and with neither the card is not
            // clickable.
            if (appUrl != null && !"".equals(appUrl)) {
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MXDataPlugin.MXShareLinkListener shareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        // A registered share-link listener can take over the click by returning
                        // true; with no listener the native path always runs.
                        boolean launchNative = shareLinkListener != null ? !shareLinkListener.onLinkClicked(mContext, shareLink) : true;
                        if (launchNative) {
                            NativeOperation operation = new NativeOperation();
                            operation.construct(shareLink.getAppUrl());
                            operation.getExtParamMap().put("group_id", String.valueOf(messageItem.getGroup_id()));
                            NativeOperationAppLauncher launcher = NativeOperationAppLauncher.getInstance();
                            // The operation goes first to the app launcher, then to the native
                            // invoker; only if both decline does the web page open, with the
                            // operation's extra parameters, which include the group id.
                            if (!launcher.handleLaunchApp((BaseActivity) mContext, operation, null)
                                    && !NativeOperationInvoker.getInstance().handleNativeInvoke((BaseActivity) mContext, operation, null)) {
                                if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
                                    Intent intent = new Intent(mContext, MXWebActivity.class);
                                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                                    intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                                    ((Activity) mContext).startActivity(intent);
                                } else {
                                    // With no web URL to fall back to, the card stops being
                                    // clickable after this tap.
                                    graphAttachmentView.setClickable(false);
                                }
                            }
                        }


                    }
                };
                // Clickable is set again on each bind because an earlier tap or bind of this
                // reused row may have turned it off.
                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(clickListener);
                graphNameView.setOnClickListener(clickListener);
            } else if (link != null && !"".equals(link)) {
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                        // The plain-link path builds the extra parameter string itself as
                        // group_id=<id>, without a NativeOperation.
                        intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", "group_id=" + String.valueOf(messageItem.getGroup_id()));
                        ((Activity) mContext).startActivity(intent);
                    }
                };
                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(clickListener);
                graphNameView.setOnClickListener(clickListener);

            } else {
                graphAttachmentView.setClickable(false);
                // The name's listener is cleared; the card itself is only made unclickable.
                graphNameView.setOnClickListener(null);
            }
        } else {
            graphNameView.setText("");
            graphAttachmentView.setVisibility(View.GONE);
        }

        //set attachment
        ArrayList<WBNormalMessageAttachmentPO> attachments = messageItem.getAttachments();
        // The grid keeps one adapter per row; new data is swapped in and the grid is refreshed.
        if (attachments != null && !attachments.isEmpty()) {
            attachmentGrid.setVisibility(View.VISIBLE);
            if (attachmentAdapter == null) {
                attachmentAdapter = new AttachmentAdapter(mContext);
                // The adapter reports attachment events to the same callback as the row.
                attachmentAdapter.setCallback(messageListener);
                attachmentGrid.setAdapter(attachmentAdapter);
            }
            attachmentAdapter.setAttachments(attachments);
            attachmentAdapter.notifyDataSetChanged();
        } else {
            attachmentGrid.setVisibility(View.GONE);
        }

        List<MessagePO> replies = currentMessage.getReplyList();
        // Thread update count minus one; e.g. 8 updates with 3 replies held gives 7, and the link
        // below offers 4 more.
        int more_reply_count = currentMessage.getThreadVO().getStats().getUpdates() - 1;
        // Only exactly zero hides the reply area; the like-and-reply block then stays only if the
        // like section, set earlier in this method, is visible.
        if (more_reply_count == 0) {
            messageReplyContainer.setVisibility(View.GONE);
            older_than = -1;
            moreReplyContainer.setVisibility(View.GONE);
            likeAndReplyContainer.setVisibility(View.GONE);

            if (messageLikeContainer.getVisibility() == View.VISIBLE) {
                likeAndReplyContainer.setVisibility(View.VISIBLE);
            }

        } else {
            messageReplyContainer.setVisibility(View.VISIBLE);
            likeAndReplyContainer.setVisibility(View.VISIBLE);
            // threadId and older_than are the cursor for the more-replies click; they are
            // refreshed from each bound message.
            threadId = currentMessage.getMessageItemPO().getThread_id();

            if (replies != null && !replies.isEmpty()) {
                older_than = currentMessage.getReplyList().get(0).getMessageItemPO().getId();
            } else {
                older_than = -1;
            }

            // The reply view receives the same CircleCallback, so reply actions report through it.
            messageReplyView.bindReplies(currentMessage, replies, messageListener);

            int reply_count = replies != null && !replies.isEmpty() ? replies.size() : 0;
            // The more link appears only while the thread reports more replies than are held
            // locally, and shows the difference.
            if (more_reply_count > reply_count) {
                moreReplyContainer.setVisibility(View.VISIBLE);
                moreReplyView.setText(String.format(mContext.getString(R.string.mx_view_more_reply), more_reply_count - reply_count));
                moreReplyView.setOnClickListener(itemClickListener);
            } else {
                moreReplyContainer.setVisibility(View.GONE);
            }
        }

        String created = DateUtils.formatDateString(messageItem.getCreated_at(), mContext.getString(R.string.mx_date_foemat_m_d_h_m));
        createdAtView.setText(created);

        commentButton.setVisibility(View.VISIBLE);

        // Cleared here so a row rebound while a request was running can start new requests for its
        // new message.
        requestPending = false;

        // News-mark rows show the mark in place of the divider; all other rows show the divider.
        if (currentMessage.isNewsMarkItem()) {
            newsMarkLayout.setVisibility(View.VISIBLE);
            messageDivider.setVisibility(View.GONE);
        } else {
            newsMarkLayout.setVisibility(View.GONE);
            messageDivider.setVisibility(View.VISIBLE);
        }

    }
}
