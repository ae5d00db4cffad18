/*
 * Runs as an IntentService, so intents are handled one after another on a single worker thread.
 * onHandleIntent first handles the clear-cache request, then parses the JSON and dispatches on its
 * type. The session-ending types are checked before the logged-in test, so they act even when
 * there is no current user. Every other type is dropped when no user is logged in. New and synced
 * messages pass through announce, which either feeds the open conversation's cache or raises a
 * host notification.
 */
package com.welbefen.kit.internal.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppStoreService;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.PushServiceConnection;
import com.welbefen.kit.CachePersonManager;
import com.welbefen.kit.ConversationMessageCache;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MessageSendManager;
import com.welbefen.kit.MessageStore;
import com.welbefen.kit.PersonCache;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.UserService;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.ChatManager;

import java.util.List;

/**
 * Handles what the push connection receives (extra "jsonData", a JSON object {type, ...}) and the
 * clean-up after a lost session (extra "clearCache" true). Types:
 * <ul>
 * <li>conversation, notification: {conversation, message, references} a new message: stored,
 * list refreshed, the host's chat notification told; response: the same without notification
 * (the user's own message from another device)</li>
 * <li>sync: new messages wait on the server: fetched, then announced like the above</li>
 * <li>revoke_message: {conversation_id, message_id} the message becomes a revoked one</li>
 * <li>receipt: {conversation_id, message_id} broadcast as a message update</li>
 * <li>user: {user} a person changed; current_user: the user's identities are reloaded; group:
 * {user_id} the circle has news; ocu_sync_signal: the subscriptions are synced again; app_store,
 * app_sync_signal: the app list is reloaded</li>
 * <li>master_clear: the kit's data are wiped and the host told; reset_token, device: the session
 * ended on the server ({message}): logged out and the host told of the conflict</li>
 * </ul>
 */
public class PushDataHandleService extends IntentService {
    private static final String TAG = "PushDataHandleService";

    public PushDataHandleService() {
        super("PushDataHandleService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        // A clear-cache request drops pending uploads and cached messages and stops
        // PushConnectService; no JSON is read.
        if (intent.getBooleanExtra("clearCache", false)) {
            MessageSendManager.getInstance().getUploadTasks().clear();
            ConversationMessageCache.getInstance().clear();
            context.stopService(new Intent(context, PushConnectService.class));
            return;
        }
        JSONObject json;
        try {
            // Malformed JSON is logged and the push is dropped.
            json = JSON.parseObject(intent.getStringExtra("jsonData"));
        } catch (Exception e) {
            Log.e(TAG, "unreadable push data", e);
            return;
        }
        // A payload without a type is ignored.
        if (json == null || json.getString("type") == null) {
            return;
        }
        String type = json.getString("type");
        // Local data are wiped before the host is called back, so the host sees the kit already
        // logged out.
        if (AppConstants.MASTER_CLEAR_TYPE.equals(type)) {
            endSession(context);
            MXKit.getInstance().callbackKitMasterClear();
            return;
        }
        // The conflict is reported as an MXError with errors set to 401 and the server's message
        // text, after endSession has run.
        if (AppConstants.RESET_TOKEN_TYPE.equals(type) || AppConstants.DEVICE_TYPE.equals(type)) {
            endSession(context);
            MXError error = new MXError();
            error.setErrors(401);
            error.setMessage(json.getString("message"));
            MXKit.getInstance().callbackUserConflict(error);
            return;
        }
        // Every type below needs a logged-in user, so pushes that arrive after logout stop here.
        if (DataCache.getInstance().getCurrentUser() == null) {
            return;
        }
        if (AppConstants.CONVERSATION_TYPE.equals(type) || AppConstants.NOTIFICATION_TYPE.equals(type)) {
            // These two types notify. A response push goes through the same path with notify
            // false.
            onNewMessage(context, json, true);
        } else if (AppConstants.RESPONSE_TYPE.equals(type)) {
            onNewMessage(context, json, false);
        } else if (AppConstants.SYNC_TYPE.equals(type)) {
            sync(context);
        } else if (AppConstants.REVOKE_MESSAGE_TYPE.equals(type)) {
            // fastjson's getIntValue gives 0 for a missing key, so an incomplete payload looks up
            // id 0 and finds nothing.
            onRevoked(context, json.getIntValue("conversation_id"), json.getIntValue("message_id"));
        } else if (AppConstants.RECEIPT_TYPE.equals(type)) {
            Intent update = new Intent(AppConstants.ACTION_MESSAGE_UPDATE);
            update.putExtra("conversation_id", json.getIntValue("conversation_id"));
            update.putExtra("message_id", json.getIntValue("message_id"));
            context.sendBroadcast(update);
        } else if (AppConstants.USER_TYPE.equals(type)) {
            JSONObject user = json.getJSONObject("user");
            if (user != null) {
                // Only a pushed user object is saved, but the contact-refresh broadcast is sent
                // either way.
                CachePersonManager.getInstance(context).savePerson(new CachePerson().parseJson(user));
            }
            context.sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_CONTACT));
        } else if (AppConstants.CURRENT_USER_TYPE.equals(type)) {
            new UserService().fetchUserIdentify(new ApiCallback(context));
        } else if (AppConstants.GROUP_TYPE.equals(type)) {
            // Without user_id the current identity's id is used.
            int userId = json.containsKey("user_id") ? json.getIntValue("user_id") : currentIdentityId();
            PreferenceDatabase.getInstance(context).setCircleUnread(String.valueOf(userId));
            context.sendBroadcast(new Intent("com.welbefen.forcerefresh"));
        } else if (AppConstants.OCU_SYNC_SIGNAL.equals(type)) {
            new UserService().syncAllData(new ApiCallback(context));
        } else if (AppConstants.APP_STORE_TYPE.equals(type) || AppConstants.APP_SYNC_SIGNAL.equals(type)) {
            new AppStoreService().loadCurrentNetworkApps(context, currentIdentityId(), -1, new ApiCallback(context));
        }
    }

    /**
     * Stores the pushed conversation and message; a new message from someone else in a
     * conversation that notifies, and that is not the one open, goes to the host's chat
     * notification.
     */
    private void onNewMessage(Context context, JSONObject json, boolean notify) {
        // Resolved once and used to parse the conversation and the message for this identity.
        int userId = currentIdentityId();
        // Referenced persons are saved first, then the conversation, then the message.
        ConversationService.savePersons(context, json.getJSONArray("references"));
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        Conversation conversation = null;
        JSONObject conversationJson = json.getJSONObject("conversation");
        if (conversationJson != null) {
            conversation = ConversationService.parseConversation(conversationJson, userId);
            helper.saveConversation(conversation, true);
        }
        JSONObject messageJson = json.getJSONObject("message");
        if (messageJson != null) {
            ConversationMessage message = ConversationService.parseMessage(messageJson, userId);
            // Only a message that storeMessage accepts is announced, while the lists are refreshed
            // either way.
            if (ConversationService.storeMessage(context, message)) {
                // When the push carried no conversation, it is looked up by the message's
                // conversation and user ids. It may still be null, which announce handles.
                if (conversation == null) {
                    conversation = helper.getConversationByConvId(message.getConversation_id(),
                            message.getCurrent_user_id());
                }
                announce(context, conversation, message, notify);
            }
        }
        refreshLists(context);
    }

    /**
     * Fetches what the server holds since the last stored message, then announces the new
     * messages.
     */
    private void sync(final Context context) {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        ConversationService service = new ConversationService();
        // -1 means no last id is stored, so ConversationService is asked for it instead.
        int lastId = PreferenceDatabase.getInstance(context).getConversationLastMessageId(account.getAccount_id());
        if (lastId == -1) {
            lastId = service.queryLastMessageId(context, account);
        }
        service.fetchConversations(lastId, new ApiCallback(context) {
            @Override
            public void success(Object result) {
                DBStoreHelper helper = DBStoreHelper.getInstance(context);
                // The result is cast to a list of messages. Each one is announced with notify
                // true, and the lists are refreshed once after the loop.
                for (ConversationMessage message : (List<ConversationMessage>) result) {
                    announce(context, helper.getConversationByConvId(message.getConversation_id(),
                            message.getCurrent_user_id()), message, true);
                }
                refreshLists(context);
            }
        });
    }

    private void announce(Context context, Conversation conversation, ConversationMessage message, boolean notify) {
        // True when the message belongs to the conversation currently on screen.
        boolean open = CacheCleaner.getInstance().getCurrentConversationId() == message.getConversation_id();
        // For the open conversation, the message is added to the in-memory cache and the unread
        // count is set to 0 instead of notifying.
        if (open) {
            ConversationMessageCache.getInstance().addMessage(message);
            if (conversation != null) {
                DBStoreHelper.getInstance(context).updateUnreadCount(conversation, 0);
            }
            return;
        }
        MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();
        // Five conditions must all hold: notify requested, a listener registered, a known
        // conversation, its notify setting on, and a sender other than the current user. A
        // response push, for instance, has notify false and never notifies.
        if (notify && listener != null && conversation != null && conversation.isNotify()
                && message.getSender_id() != message.getCurrent_user_id()) {
            listener.onChatNotify(context, toChatMessage(context, conversation, message));
        }
    }

    /**
     * Rewrites a stored message as revoked and tells the host's chat notification.
     */
    private void onRevoked(Context context, int conversationId, int messageId) {
        int userId = currentIdentityId();
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        ConversationMessage message = helper.getMessageById(String.valueOf(messageId), userId);
        // A message that is not stored locally is ignored entirely, with no refresh and no
        // callback.
        if (message == null) {
            return;
        }
        CachePerson sender = PersonCache.getInstance().getPerson(context, message.getSender_id());
        // The label is the sender's name followed by the revoke text. With no known sender or
        // name, only the revoke text remains.
        String label = (sender != null && sender.getName() != null ? sender.getName() : "")
                + context.getString(R.string.mx_conversation_message_revoke_label);
        message.setMessage_type("revoked_message");
        message.setBody_text(label);
        helper.updateMessageBody(message);
        // The conversation's last message is recomputed so the list preview matches when the
        // revoked message was the latest one.
        helper.updateLastMessage(helper.getLatestMessage(conversationId, userId), conversationId, userId);
        // A cached copy is rewritten too, so an open chat shows the same label as the database.
        ConversationMessage cached = ConversationMessageCache.getInstance().getMessage(conversationId, messageId);
        if (cached != null) {
            cached.setMessage_type("revoked_message");
            cached.setBody_text(label);
        }
        MessageStore.getInstance().markRevoked(messageId, userId);
        MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();
        Conversation conversation = helper.getConversationByConvId(conversationId, userId);
        if (listener != null && conversation != null) {
            listener.onMessageRevoked(context, toChatMessage(context, conversation, message));
        }
        refreshLists(context);
    }

    /**
     * Logs the user out on this device: cached data and token dropped, push unbound, screens
     * closed.
     */
    private static void endSession(Context context) {
        // Clears the cache, share state, pending uploads and push binding, then the logged-in
        // flag. The finish broadcast comes last.
        DataCache.getInstance().clear(context);
        CacheCleaner.getInstance().clearAll();
        MessageSendManager.getInstance().getUploadTasks().clear();
        PushServiceConnection.getInstance().clearUserData(context);
        AppUtils.setLoggedIn(context, false);
        // The broadcast action is the package name plus .finish, for screens that listen for it
        // and close.
        context.sendBroadcast(new Intent(context.getPackageName() + ".finish"));
    }

    private static ChatMessage toChatMessage(Context context, Conversation conversation, ConversationMessage message) {
        ChatMessage chat = new ChatMessage();
        chat.setChatID(conversation.getConversation_id());
        String name = conversation.getConversation_name();
        // An unnamed conversation, such as a one-to-one chat, is labelled with the other person's
        // name.
        if (name == null || "".equals(name)) {
            name = conversation.convertInterlocutor_user_name(context);
        }
        chat.setName(name);
        try {
            // created_at is parsed as a long. Null or non-numeric text makes parseLong throw
            // NumberFormatException, and the current time is used instead.
            chat.setCreatedTime(Long.parseLong(message.getCreated_at()));
        } catch (NumberFormatException e) {
            chat.setCreatedTime(System.currentTimeMillis());
        }
        return chat;
    }

    private static void refreshLists(Context context) {
        // Three channels are told: CacheCleaner's conversation listeners, the chat-list broadcast
        // and AppUtils' conversation list refresh.
        CacheCleaner.getInstance().notifyConversationChanged();
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
        AppUtils.refreshConversationList(context, true);
    }

    private static int currentIdentityId() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // Returns -999 when there is no user or no identity.
        return account == null || account.getCurrentIdentity() == null ? -999 : account.getCurrentIdentity().getId();
    }
}
