/*
 * Holds the chat screen's listeners and chat plugins, builds the conversation list from the local
 * database, and writes custom conversations and shared links into it. queryConversationList reads
 * the current identity's conversations and keeps the raw list in orgConversationList. It folds
 * conversations that share a cached catalog into one entry and records the members in
 * conversationCatalogMap, which getCatalogConversations reads later, so a query must run before
 * catalog lookups. The custom-conversation methods resolve an account id, write through
 * DBStoreHelper, clear CacheCleaner's cache and broadcast ACTION_REFRESH_CHAT_LIST so list screens
 * reload. shareToChatAuto stores a share-link message locally, mirrors it into the open chat's
 * cache and sends it through MessageSendManager.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.AppStoreService;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.ConversationMessageCache;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.DateUtils;
import com.welbefen.kit.MessageSendManager;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.UploadFileInfo;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {
    private HomeScreenBackListener backListener;
    private OnChatFinishListener onChatFinishListener;
    private ChatStatesChangeListener statesChangeListener;
    private CustomConversationClickListener onCustomConversationClickListener;
    private ShareListener shareListener;
    /**
     * Set by setChatActivity and cleared by detachChatActivity; scrollChatToTop and startNewChat
     * use it only while it is non-null.
     */
    private MXChatActivity mChatActivity;
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    /**
     * The unfolded conversations from the last query, in database order. It is cleared and
     * refilled on every queryConversationList call.
     */
    private List<Conversation> orgConversationList = new ArrayList<Conversation>();

    /**
     * Maps a category id to that category's conversations in query order. It is rebuilt on every
     * query, so it is empty until the first query has run.
     */
    private Map<String, List<Conversation>> conversationCatalogMap = new HashMap<String, List<Conversation>>();

    /**
     * Keyed by plugin.getKey(), so adding a second plugin with the same key replaces the first.
     */
    private Map<String, MXChatPlugin> mChatPlugins = new HashMap<String, MXChatPlugin>();
    private View headerView;
    public static final String ACTION_REFRESH_CHAT_LIST = "com.welbefen.action.conversationList.refresh";

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener listener) {
        this.networkSwitchListener = listener;
    }

    void setChatActivity(MXChatActivity activity) {
        mChatActivity = activity;
    }

    public void addChatPlugin(MXChatPlugin plugin) {
        mChatPlugins.put(plugin.getKey(), plugin);
    }

    public void clearChatPlugins() {
        mChatPlugins.clear();
    }

    public void createOrUpdateCustomConversation(Context context, CustomConversationCreater creater) {
        // If the creater gives no positive user id, the current user's main identity is used
        // instead. If there is still none, the method returns without any toast.
        int currentUserID = creater.getCurrentUserID();
        if (currentUserID <= 0) {
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null) {
                currentUserID = account.getMainIdentityID();
            }
        }
        if (currentUserID <= 0) return;
        if (creater == null || creater.getUniqueKey() == null || "".equals(creater.getUniqueKey())) {
            AppUtils.showToast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }
        Conversation conversation = new Conversation();
        // The local conversation id is the hash of the current time in milliseconds as a string.
        // Rows are matched by custom key below, so an update does not depend on this id.
        conversation.setConversation_id(String.valueOf(System.currentTimeMillis()).hashCode());
        conversation.setConversation_name(creater.getName());
        conversation.setCreator_id(currentUserID);
        conversation.setCurrent_user_id(currentUserID);
        conversation.setInterlocutor_user_ids(String.valueOf(currentUserID));
        conversation.setLast_msg_system("false");
        conversation.setLast_msg_att_catalog("text_message");
        conversation.setLast_msg_text(creater.getLastMessage());
        conversation.setLast_msg_sender_id(currentUserID);
        conversation.setDisplay_order(creater.getDisplayOrder());
        conversation.setTop_at("");
        conversation.setMulti_user("false");
        conversation.setAvatar_url(creater.getAvatar());
        conversation.setUpdate_at(String.valueOf(creater.getLastMessageTime()));
        conversation.setNotify(String.valueOf(creater.isNotify()));
        conversation.setUnread_messages_count(creater.getUnreadCount());
        conversation.setType("custom_conversation");
        conversation.setCustom_key(creater.getUniqueKey());
        // The lookup uses both the unique key and the user, so repeated calls with the same key
        // update one row instead of inserting duplicates.
        if (DBStoreHelper.getInstance(context).hasConversationByKey(creater.getUniqueKey(), currentUserID)) {
            DBStoreHelper.getInstance(context).updateConversationByKey(conversation);
        } else {
            DBStoreHelper.getInstance(context).insertConversation(conversation);
        }

        // The cache is cleared before the broadcast and refresh so that listeners reload from the
        // database rather than from stale cached data.
        CacheCleaner.getInstance().clearCache();
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
        AppUtils.refreshConversationList(context,false);
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public List<Conversation> getCatalogConversations(String catalogID) {
        return conversationCatalogMap.get(catalogID);
    }

    public List<Conversation> getChatList(Context context) {
        Log.i("ChatManager", "[getChatList]");
        // The query also rebuilds orgConversationList and conversationCatalogMap. A null result
        // means there is no current user or identity.
        List<Conversation> result = queryConversationList(context);
        if (result == null) {
            return null;
        }
        List<ChatConversation> chatList = new ArrayList<ChatConversation>();
        // Each conversation is converted to a ChatConversation here. The list that is returned is
        // still the folded Conversation list from the query.
        for (Conversation conversation : result) {
            ChatConversation chat = convertChatFromConversation(context, conversation);
            chatList.add(chat);
        }

        for (ChatConversation chat : chatList) {
            Log.i("ChatManager", "[getChatList] Name:" + chat.getName());
        }

        return result;
    }

    public MXChatPlugin getChatPlugin(String key) {
        return mChatPlugins.get(key);
    }

    public Map<String, MXChatPlugin> getChatPlugins() {
        return mChatPlugins;
    }

    public ChatStatesChangeListener getChatStatesChangeListener() {
        return statesChangeListener;
    }

    private ChatConversation convertChatFromConversation(Context context, Conversation conversation) {
        if (conversation == null) {
            return null;
        }

        ChatConversation chatConv = new ChatConversation();
        chatConv.setId(conversation.getId());
        chatConv.setChatID(conversation.getConversation_id());
        chatConv.setMultiUser(conversation.isMultiUser());
        chatConv.setDraft(conversation.isDraft());
        chatConv.setDisplay_order(conversation.getDisplay_order());
        chatConv.setTop(conversation.isTop());
        chatConv.setAvatar_url(conversation.getAvatar_url());
        chatConv.setDraftText(conversation.getDraftText());
        chatConv.setLast_msg_text(conversation.getLast_msg_text());
        chatConv.setLast_msg_att_catalog(conversation.getLast_msg_att_catalog());
        chatConv.setLast_msg_article_title(conversation.getLast_msg_article_title());
        chatConv.setUnread_messages_count(conversation.getUnread_messages_count());
        chatConv.setNotify(conversation.isNotify());
        // update_at must hold epoch milliseconds as a decimal string, because a non-numeric value
        // makes parseLong throw NumberFormatException.
        chatConv.setUpdate_at(DateUtils.formatChatTime(context, Long.parseLong(conversation.getUpdate_at())));

        // Only OCU conversations get an OCU id, and only when both lookups in getPublicOCUID
        // succeed.
        if (conversation.isOCUConversation()) {
            String publicOCUID = getPublicOCUID(context, conversation);
            if (publicOCUID != null) {
                chatConv.setOcuID(publicOCUID);
            }
        }

        // A null or empty conversation name falls back to the interlocutor's user name.
        if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
            chatConv.setName(conversation.getConversation_name());
        } else {
            chatConv.setName(conversation.getInterlocutor_user_name());
        }
        return chatConv;
    }

    private String getPublicOCUID(Context context, Conversation conversation) {
        // This is a two-step lookup. First the owner record is found by the public OCU id for this
        // conversation's user, then the DataCache entry is found under the current identity id, as
        // a string, and the owner's OCU id. A miss at any step returns null.
        ConversationOCUOwner ownerInfo = DBStoreHelper.getInstance(context).getOcuOwnerByPublicId(conversation.getOcu_id(), conversation.getCurrent_user_id());
        String ocuID = null;
        if (ownerInfo != null) {
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null) {
                ConversationOcuInfo ocuInfo = DataCache.getInstance().getOcuCacheEntry(String.valueOf(account.getCurrentIdentity().getId()), ownerInfo.getOcuID());
                if (ocuInfo != null) {
                    ocuID = ocuInfo.getOcu_id();
                }
            }
        }
        return ocuID;
    }

    public List<ConversationMenuInfo> getConversationMenuInfoList(Context context) {
        UserAccount account = DataCache.getInstance().getCurrentUser();

        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }

        // The cached apps are read for the current identity, not for the main identity.
        int accountId = account.getCurrentIdentity().getId();

        AppStoreService appStoreService = new AppStoreService();
        List<AppInfo> _appList = appStoreService.getCachedApps(context, accountId);

        List<ConversationMenuInfo> menuInfoList = new ArrayList<ConversationMenuInfo>();

        // Only apps flagged show_in_flipper become menu entries, and they keep the cache's order.
        for (AppInfo appinfo : _appList) {
            if (appinfo.isShow_in_flipper()) {
                ConversationMenuInfo conversationMenuInfo = new ConversationMenuInfo();
                conversationMenuInfo.setAppInfo(appinfo);
                menuInfoList.add(conversationMenuInfo);
            }
        }

        if (account.getCurrentIdentity() == null) {
            return null;
        }

        return menuInfoList;
    }

    public CustomConversationClickListener getCustomConversationClickListener() {
        return onCustomConversationClickListener;
    }

    public View getHeaderView() {
        return headerView;
    }

    public OnChatFinishListener getOnChatFinishListener() {
        return onChatFinishListener;
    }

    public List<Conversation> getOrgConversationList() {
        return orgConversationList;
    }

    public ShareListener getShareListener() {
        return shareListener;
    }

    public boolean isAppMessage(Context context, Conversation conv) {
        boolean is_app_message = false;
        // The result depends only on the type of the conversation's latest stored message.
        ConversationMessage message = new ConversationService().getLatestMessage(context, conv.getConversation_id());

        if ("app_message".equals(message.getMessage_type())) {
            is_app_message = true;
        }
        return is_app_message;
    }

    protected List<Conversation> queryConversationList(Context context) {
        List<Conversation> conversations = null;

        UserAccount account = DataCache.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }

        // Conversations are read for the current identity id.
        conversations = DBStoreHelper.getInstance(context).getConversations(account.getCurrentIdentity().getId());

        // Both collections are reset before refilling, so data from an earlier query never mixes
        // with this one.
        orgConversationList.clear();
        conversationCatalogMap.clear();
        orgConversationList.addAll(conversations);

        List<Conversation> result = new ArrayList<Conversation>();
        // Example: A and C have category 7, which is in the cache, B has no category, and D has
        // category 9, which is not in the cache. The result is A, B, D, with A rewritten as the
        // catalog entry, and the map holds 7 mapped to A and C.
        if (conversations != null && !conversations.isEmpty()) {
            List<String> catalogIds = new ArrayList<String>();
            for (Conversation conv : conversations) {
                if (conv.getCategory_id() != null && !"".equals(conv.getCategory_id())) {
                    ConversationCatalog catalog = DataCache.getInstance().getCatalog(conv.getCategory_id());
                    // A category id with no cached catalog is treated as an ordinary conversation
                    // and never enters conversationCatalogMap.
                    if (catalog == null) {
                        result.add(conv);
                        continue;
                    }
                    // The first conversation seen for each category stands for the whole catalog.
                    // It is changed in place, so the same object in orgConversationList and in the
                    // map also carries the catalog's name, notify flag, avatar and type.
                    if (!catalogIds.contains(conv.getCategory_id())) {
                        conv.setType("catalog_conversation");
                        conv.setConversation_name(catalog.getName());
                        conv.setNotify(String.valueOf(catalog.isNotify()));
                        conv.setAvatar_url(catalog.getAvatar_url());
                        // The unread count shown for the catalog is the database sum over all of
                        // the catalog's conversations for this identity, not the count of the
                        // representative alone.
                        conv.setUnread_messages_count(DBStoreHelper.getInstance(context).sumUnreadCount(account.getCurrentIdentity().getId(), catalog.getId()));
                        result.add(conv);
                        catalogIds.add(conv.getCategory_id());
                    }
                    // Every conversation with a cached catalog, the representative included, is
                    // added to that category's list.
                    List<Conversation> catalogConversationList = conversationCatalogMap.get(conv.getCategory_id());
                    if (catalogConversationList == null) {
                        catalogConversationList = new ArrayList<Conversation>();
                        conversationCatalogMap.put(conv.getCategory_id(), catalogConversationList);
                    }
                    catalogConversationList.add(conv);
                } else {
                    result.add(conv);
                }
            }
        }
        return result;
    }

    public void removeCustomConversation(Context context, int accountID, String unique_key) {
        // The account id is resolved the same way as in createOrUpdateCustomConversation. Without
        // a positive id the call returns without any toast.
        if (accountID <= 0) {
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null) {
                accountID = account.getMainIdentityID();
            }
        }
        if (accountID <= 0) return;
        if (unique_key == null || "".equals(unique_key)) {
            AppUtils.showToast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }
        DBStoreHelper.getInstance(context).deleteConversationByKey(unique_key, accountID);
        CacheCleaner.getInstance().clearCache();
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
        AppUtils.refreshConversationList(context,false);
    }

    public void removeCustomConversation(Context context, int accountID, String[] unique_key) {
        if (accountID <= 0) {
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null) {
                accountID = account.getMainIdentityID();
            }
        }
        if (accountID <= 0) return;
        // Keys are deleted in order. A null or empty key returns at once, so keys before it stay
        // deleted but the cache clear and the broadcasts below are skipped.
        for (String key : unique_key) {
            if (key == null || "".equals(key)) {
                return;
            }
            DBStoreHelper.getInstance(context).deleteConversationByKey(key, accountID);
        }
        CacheCleaner.getInstance().clearCache();
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
        AppUtils.refreshConversationList(context,false);
    }

    void detachChatActivity() {
        mChatActivity = null;
    }

    public void scrollChatToTop() {
        // Does nothing when no chat activity is attached.
        if (mChatActivity != null) {
            mChatActivity.scrollToTop();
        }
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public void setChatStatesChangeListener(ChatStatesChangeListener l) {
        statesChangeListener = l;
    }

    public void setCustomConversationClickListener(CustomConversationClickListener l) {
        onCustomConversationClickListener = l;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setOnChatFinishListener(OnChatFinishListener onChatFinishListener) {
        this.onChatFinishListener = onChatFinishListener;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void shareToChatAuto(Context context, int conversationID, ShareLink shareLink, final MXJsonCallBack callback) {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // With no current user or identity, the callback's onFail is called with an error message
        // and nothing is stored or sent.
        if (account == null) {
            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callback.onFail(error);
            return;
        }
        UserIdentity identity = account.getCurrentIdentity();
        if (identity == null) {
            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callback.onFail(error);
            return;
        }
        int accountID = identity.getId();

        DBStoreHelper dbHelper = DBStoreHelper.getInstance(context);

        // The conversation is looked up by its id within the current identity, so an id that
        // belongs to another identity counts as not found.
        Conversation conv = dbHelper.getConversationByConvId(conversationID, accountID);
        if (conv == null) {
            MXError error = new MXError();
            error.setMessage("该会话不存在");
            callback.onFail(error);
            return;
        }
        ConversationMessage shareMessage = new ConversationMessage();
        shareMessage.setShareLink(shareLink);
        shareMessage.convertShareGraphJson();
        shareMessage.setMessage_type("share_link");
        shareMessage.setConversation_id(conv.getConversation_id());
        shareMessage.setCurrent_user_id(conv.getCurrent_user_id());
        shareMessage.setSender_id(conv.getCurrent_user_id());
        shareMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        // The message is given send state 1. Its message id comes from the object's hashCode, and
        // the database row id replaces id after the insert.
        shareMessage.setMessageSendState(1);
        int messageID = shareMessage.hashCode();
        shareMessage.setMessage_id(messageID);
        int id = dbHelper.insertMessageReturnId(shareMessage);
        shareMessage.setId(id);
        // The conversation's last-message fields are updated in the database before sending
        // starts, so the list shows the share right away.
        dbHelper.updateLastMessage(shareMessage, conv.getConversation_id(), accountID);

        // A conversation in state 2 is moved to state 3 and saved.
        if (conv.getState() == 2) {
            conv.setState(3);
            dbHelper.updateConversationState(conv);
        }

        // -999 means no conversation is currently open
        int currentChatID = CacheCleaner.getInstance().getCurrentConversationId();
        if (currentChatID != CacheCleaner.NO_CONVERSATION) {
            // The message is mirrored into the in-memory message cache only when the target
            // conversation is the one currently open. DESC order puts it at the front, and any
            // other order appends it.
            if (conv.getConversation_id() == currentChatID) {
                if ("DESC".equalsIgnoreCase(conv.getMessage_order())) {
                    ConversationMessageCache.getInstance().addMessageFirst(shareMessage);
                } else {
                    ConversationMessageCache.getInstance().addMessage(shareMessage);
                }
            }
        }

        // The send is delegated to resendMessage. Success clears the cache and then reports
        // success, failure forwards the error, and progress and new-conversation events are
        // ignored.
        MessageSendManager.getInstance().resendMessage(context, conv, shareMessage, new MessageSendManager.FileSendCallback() {
            @Override
            public void onFileProgressUpdate(ConversationMessage message, UploadFileInfo fileInfo) {

            }

            @Override
            public void onMessageReplySuccess() {
                CacheCleaner.getInstance().clearCache();
                callback.onSuccess();
            }

            @Override
            public void onMessageSendFail(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void onNewConversationSuccess(Conversation conversation) {

            }
        });
    }

    public void startNewChat(Activity activity) {
        // When a chat activity is attached, it replaces the given activity as the host, so the
        // picker's result returns to the chat screen under REQUEST_CODE_NEW_CONVERSATION.
        if (mChatActivity != null) {
            activity = mChatActivity;
        }
        // 发起对话
        Intent intent = new Intent(activity, MXContactsActivity.class);
        // The picker opens in multi-choice mode, marked as starting a new conversation, with
        // department selection enabled.
        intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE);
        intent.putExtra("is_new_conversation", true);
        intent.putExtra("contact_select_mode", MXContactsActivity.CONTACT_SELECT_MODE_DEPARTMENT_SELECT_ENABLE);
        activity.startActivityForResult(intent, MXChatActivity.REQUEST_CODE_NEW_CONVERSATION);
    }

    public void switchNetwork(int networkId) {
        // Does nothing until setNetworkSwitchListener has been called with a listener.
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }
    }

    /**
     * Uses the same account and key checks as the other custom-conversation methods. It only
     * broadcasts and does not call AppUtils.refreshConversationList.
     */
    public void updateCustomConversationNotify(Context context, int accountID, String unique_key, boolean notify) {
        if (accountID <= 0) {
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null) {
                accountID = account.getMainIdentityID();
            }
        }
        if (accountID <= 0) return;
        if (unique_key == null || "".equals(unique_key)) {
            AppUtils.showToast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }
        DBStoreHelper.getInstance(context).updateNotifyByKey(unique_key, notify, accountID);
        CacheCleaner.getInstance().clearCache();
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
    }

    public void updateCustomConversationUnreadCount(Context context, int accountID, String unique_key, int count) {
        if (accountID <= 0) {
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null) {
                accountID = account.getMainIdentityID();
            }
        }
        if (accountID <= 0) return;
        if (unique_key == null || "".equals(unique_key)) {
            AppUtils.showToast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
            return;
        }
        // The given count is stored as the unread count for the row with this key; it is not added
        // to the old value.
        DBStoreHelper.getInstance(context).updateUnreadCountByKey(unique_key, count, accountID);
        CacheCleaner.getInstance().clearCache();
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
        AppUtils.refreshConversationList(context,false);
    }

    /**
     * Hooks the chat screen calls while building its header view and message adapter. The returned
     * interceptor is the one used for that chat's message adapter.
     */
    public interface ChatStatesChangeListener {
        void onInitHeaderView(Context context, ChatConversation currentChat, ChatController chatController);

        MXChatMessageInterceptor onInitMessageAdapter(Context context, ChatConversation currentChat);
    }

    public interface CustomConversationClickListener {
        void onClick(Context context, String cusKey);
    }

    /**
     * Returns a boolean from the back action; what the value means is left to the caller that
     * reads getBackListener.
     */
    public interface HomeScreenBackListener {
        boolean onBack(Context context);
    }

    public interface OnChatFinishListener {
        void onBackToChatRoot(Context context);
    }

    public interface OnChatUpdateListener {
        void onChatUpdate(Context context);
    }

    public interface ShareListener {
        void onSuccess();
    }
}
