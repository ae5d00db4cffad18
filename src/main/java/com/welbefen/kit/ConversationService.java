/*
 * Server calls go through ApiRequest with presenters that turn reply JSON into beans with
 * fastjson. When a bean has no current_user_id, the current identity's id from DataCache is filled
 * in. The presenters write to DBStoreHelper, CachePersonManager, DataCache or
 * ConversationMessageCache before calling back. Sync runs from fetchConversations through
 * storeSyncResult, which parses and stores conversations and new messages and only ever raises the
 * account's stored last message id. Drafts and custom conversations never reach the server on
 * delete. Other writes are passed-through requests that leave the local tables alone.
 */
package com.welbefen.kit;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Conversation web services (sync, create, members, settings, revoke) and the local reads that go
 * with them. Conversations and messages travel as JSON objects whose keys are the bean fields
 * (conversation_id, interlocutor_user_ids, message_type, body_text, ...); current_user_id says
 * which of the user's identities a row belongs to.
 */
public class ConversationService {

    /**
     * Fetches every conversation and message newer than lastMessageId (all identities at once)
     * and stores them. The callback gets the list of messages that were not stored before.
     */
    public void fetchConversations(int lastMessageId, ApiCallback callback) {
        // A lastMessageId of zero or below leaves the parameter out, so the server returns a full
        // sync; the -1 from queryLastMessageId leads here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (lastMessageId > 0) {
            params.add(new BasicNameValuePair("last_message_id", String.valueOf(lastMessageId)));
        }
        ApiRequest.create(MXMethod.GET, MXInterface.CONVERSATION_MESSAGE_SYNC, params).execute(new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                List<ConversationMessage> stored = new ArrayList<ConversationMessage>();
                // A reply that is not an object is reported as success with an empty list.
                if (result instanceof JSONObject) {
                    stored = storeSyncResult(mContext, (JSONObject) result);
                }
                mCallBack.success(stored);
            }
        }, callback);
    }

    /**
     * The newest sent or received message id stored for any identity of the account, or -1.
     */
    public int queryLastMessageId(Context context, UserAccount account) {
        // -1 is the result when there is no account or no identity map.
        int last = -1;
        if (account == null || account.getIdentityMap() == null) {
            return last;
        }
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        for (UserIdentity identity : account.getIdentityMap().values()) {
            // Takes the maximum over identities. For example, latest ids 120 and 95 give 120.
            last = Math.max(last, helper.getLatestLocalMessageId(identity.getId(), 1));
        }
        return last;
    }

    public List<ConversationOCUOwner> getOcuOwners(Context context, int currentUserId, String ocuType) {
        return DBStoreHelper.getInstance(context).getOcuOwnersByType(currentUserId, ocuType);
    }

    /**
     * The app an OCU conversation launches: the launch_app_id of the OCU whose public person is
     * ocuPersonId, or null when the OCU is not cached.
     */
    public String getOcuAppId(Context context, int ocuPersonId, int currentUserId) {
        // The owner row is looked up by the OCU's public person id together with the identity.
        ConversationOCUOwner owner = DBStoreHelper.getInstance(context).getOcuOwnerByPublicId(ocuPersonId, currentUserId);
        // Without an owner row, or one stored without an OCU id, there is nothing to look up in
        // DataCache.
        if (owner == null || owner.getOcuID() == null) {
            return null;
        }
        // The OCU cache is keyed by the identity id as a string plus the OCU id. A cache miss
        // yields null.
        ConversationOcuInfo info = DataCache.getInstance().getOcuCacheEntry(String.valueOf(currentUserId), owner.getOcuID());
        return info == null ? null : info.getLaunch_app_id();
    }

    public ConversationMessage getLatestMessage(Context context, int conversationId) {
        // Uses the current identity. Without one, currentIdentityId gives -999, and that value is
        // passed on.
        return DBStoreHelper.getInstance(context).getLatestMessage(conversationId, currentIdentityId());
    }

    /**
     * Loads an OCU (its public person and ocu_info), stores it and returns the owner.
     */
    public void getOcuOwner(String ocuId, final int currentUserId, ApiCallback callback) {
        ApiRequest.create(MXMethod.GET, MXInterface.OCU_OWNER.insertParam(ocuId), null)
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        // The cast is unchecked: a reply that is not a JSONObject throws here
                        // instead of reaching the callback.
                        JSONObject json = (JSONObject) result;
                        if (json == null) {
                            mCallBack.success(null);
                            return;
                        }
                        ConversationOCUOwner owner = new ConversationOCUOwner();
                        // Every owner built here gets role code 3.
                        owner.setRole_code(3);
                        // getIntValue yields 0 when the key is missing.
                        owner.setPublic_person_id(json.getIntValue("id"));
                        owner.setPerson_name(json.getString("name"));
                        owner.setAvatar_url(json.getString("avatar_url"));
                        owner.setTop_display_order(json.getIntValue("top_display_order"));
                        owner.setCurrent_user_id(currentUserId);
                        // The same object is cached as a person, so the OCU's name and avatar
                        // resolve like any other person's.
                        CachePersonManager.getInstance(mContext).savePerson(new CachePerson().parseJson(json));
                        // Without ocu_info, the owner is saved with no OCU id or type, and
                        // getOcuAppId later returns null for it.
                        JSONObject ocuJson = json.getJSONObject("ocu_info");
                        if (ocuJson != null) {
                            ConversationOcuInfo info = new ConversationOcuInfo();
                            info.construct(ocuJson);
                            info.setOcuUserID(owner.getPublic_person_id());
                            owner.setOcuID(String.valueOf(info.getId()));
                            owner.setOcuType(String.valueOf(info.getOcu_type()));
                            DataCache.getInstance().saveOcuInfo(info, currentUserId);
                            // The info is written to both DataCache stores; getOcuAppId reads the
                            // cache entry.
                            DataCache.getInstance().saveOcuCache(info, currentUserId);
                        }
                        // Saved even when ocu_info was absent.
                        DBStoreHelper.getInstance(mContext).saveOcuOwner(owner);
                        mCallBack.success(owner);
                    }
                }, callback);
    }

    /**
     * Creates a conversation with the given members (comma-separated ids; the server adds the
     * caller) and departments, stores it and returns it.
     */
    public void createConversation(String personIds, String deptIds, ApiCallback callback) {
        createConversation(personIds, deptIds, null, callback);
    }

    public void createConversationWithPerson(int personId, ApiCallback callback) {
        createConversation(String.valueOf(personId), null, null, callback);
    }

    /**
     * As createConversation, with a graph (the link the conversation is about).
     */
    public void createConversation(String personIds, String deptIds, ConversationGraph graph, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // personIds is sent as given, with no check for null or empty.
        params.add(new BasicNameValuePair("user_ids", personIds));
        // A null or empty department list leaves dept_ids out entirely.
        if (deptIds != null && !"".equals(deptIds)) {
            params.add(new BasicNameValuePair("dept_ids", deptIds));
        }
        if (graph != null) {
            // fastjson serializes the graph bean into one string parameter.
            params.add(new BasicNameValuePair("graph", JSONObject.toJSONString(graph)));
        }
        ApiRequest.create(MXMethod.POST, MXInterface.CONVERSATION_CREATE, params).execute(new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                if (!(result instanceof JSONObject)) {
                    mCallBack.success(null);
                    return;
                }
                Conversation conversation = parseConversation((JSONObject) result, currentIdentityId());
                DBStoreHelper helper = DBStoreHelper.getInstance(mContext);
                // Saved first, then read back by conversation id and identity, so the callback
                // gets the stored row. The parsed object is used when that lookup returns null.
                helper.saveConversation(conversation, true);
                Conversation stored = helper.getConversationByConvId(conversation.getConversation_id(),
                        conversation.getCurrent_user_id());
                mCallBack.success(stored != null ? stored : conversation);
            }
        }, callback);
    }

    /**
     * Drafts and custom conversations exist only here and are removed at once; others are
     * deleted on the server first.
     */
    public void deleteConversation(final Context context, final Conversation conversation, ApiCallback callback) {
        // Local-only conversations skip the presenter, and success is called at once on the
        // caller's thread.
        if (isLocalOnly(conversation)) {
            removeLocally(context, conversation);
            callback.success(null);
            return;
        }
        // The local copy is removed only after the server succeeds; a failure leaves it in place.
        ApiRequest.create(MXMethod.DELETE, MXInterface.CONVERSATION_DELETE.insertParam(
                conversation.getConversation_id()), null).execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        removeLocally(context, conversation);
                        mCallBack.success(result);
                    }
                }, callback);
    }

    /**
     * Deletes several conversations in one request (the local-only ones are not sent).
     */
    public void deleteConversations(final Context context, final List<Conversation> conversations, ApiCallback callback) {
        // Builds a comma-separated id list without local-only conversations. For example, a draft
        // plus conversations 12 and 30 gives "12,30".
        StringBuilder ids = new StringBuilder();
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                if (!isLocalOnly(conversation)) {
                    ids.append(ids.length() > 0 ? "," : "").append(conversation.getConversation_id());
                }
            }
        }
        // Nothing to send, either because every conversation is local-only or because the list is
        // null or empty. Everything is removed locally and success is reported without a request.
        if (ids.length() == 0) {
            if (conversations != null) {
                for (Conversation conversation : conversations) {
                    removeLocally(context, conversation);
                }
            }
            callback.success(null);
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("conversation_ids", ids.toString()));
        ApiRequest.create(MXMethod.POST, MXInterface.CONVERSATION_BATCH_DELETE, params)
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        // After the server succeeds, every given conversation is removed,
                        // local-only ones included. On failure none are removed, not even the
                        // local-only ones.
                        if (conversations != null) {
                            for (Conversation conversation : conversations) {
                                removeLocally(context, conversation);
                            }
                        }
                        mCallBack.success(result);
                    }
                }, callback);
    }

    public void revokeMessage(int conversationId, int messageId, ApiCallback callback) {
        // PUT with an empty parameter list; both ids go into the path.
        ApiRequest.create(MXMethod.PUT, MXInterface.CONVERSATION_MESSAGE_REVOKE.insertParam(conversationId, messageId),
                new ArrayList<NameValuePair>()).execute(ApiRequest.passThrough(), callback);
    }

    public void renameConversation(int conversationId, String name, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", name));
        ApiRequest.create(MXMethod.PUT, MXInterface.CONVERSATION_UPDATE.insertParam(conversationId), params)
                .execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Leaves the conversation (removes the current identity from it) and drops the local copy.
     */
    public void quitConversation(final Conversation conversation, ApiCallback callback) {
        // Uses the same member-delete endpoint as removeMember, with the conversation's own
        // identity as the member.
        ApiRequest request = ApiRequest.create(MXMethod.DELETE, MXInterface.CONVERSATION_MEMBER_DELETE.insertParam(
                conversation.getConversation_id(), conversation.getCurrent_user_id()), null);
        request.execute(new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                // Messages are deleted with the conversation here, through a different
                // DBStoreHelper call than removeLocally uses. The in-memory message cache is also
                // cleared.
                DBStoreHelper.getInstance(mContext).deleteConversationAndMessages(conversation);
                ConversationMessageCache.getInstance().removeConversation(conversation.getConversation_id());
                mCallBack.success(result);
            }
        }, callback);
    }

    /**
     * notify is "true" or "false".
     */
    public void setConversationNotify(String notify, int conversationId, ApiCallback callback) {
        // Every setting goes through updateSetting as one key on the settings path, and the local
        // conversation row is left unchanged.
        updateSetting(conversationId, "notify", notify, callback);
    }

    public void setAddToContact(boolean addToContact, int conversationId, ApiCallback callback) {
        updateSetting(conversationId, "add_to_contact", String.valueOf(addToContact), callback);
    }

    /**
     * Adds members; the callback gets the conversation as the server returns it (a new one when
     * the server turned a one-to-one chat into a group).
     */
    public void inviteMembers(int conversationId, List<String> personIds, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null list is sent as an empty user_ids.
        params.add(new BasicNameValuePair("user_ids", join(personIds)));
        ApiRequest.create(MXMethod.POST, MXInterface.CONVERSATION_MEMBERS.insertParam(conversationId), params)
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        // The returned conversation is parsed but not stored here. A reply that is
                        // not an object gives null.
                        mCallBack.success(result instanceof JSONObject
                                ? parseConversation((JSONObject) result, currentIdentityId()) : null);
                    }
                }, callback);
    }

    public void addConversationUsers(int conversationId, List<String> personIds, ApiCallback callback) {
        inviteMembers(conversationId, personIds, callback);
    }

    public void removeMember(int conversationId, int personId, ApiCallback callback) {
        ApiRequest.create(MXMethod.DELETE, MXInterface.CONVERSATION_MEMBER_DELETE.insertParam(conversationId, personId),
                null).execute(ApiRequest.passThrough(), callback);
    }

    public void removeConversationUser(int conversationId, int personId, ApiCallback callback) {
        removeMember(conversationId, personId, callback);
    }

    /**
     * Adding a conversation VIP puts the person id in the body; removeVip puts it in the path
     * instead.
     */
    public void addVip(int conversationId, int personId, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(personId)));
        ApiRequest.create(MXMethod.POST, MXInterface.CONVERSATION_VIPS.insertParam(conversationId), params)
                .execute(ApiRequest.passThrough(), callback);
    }

    public void removeVip(int conversationId, int personId, ApiCallback callback) {
        ApiRequest.create(MXMethod.DELETE, MXInterface.CONVERSATION_VIP_DELETE.insertParam(conversationId, personId),
                null).execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Stores a sync reply {references:[person], conversations:[...], messages:[...]} and returns
     * the messages that were new.
     */
    static List<ConversationMessage> storeSyncResult(Context context, JSONObject json) {
        // References are cached first, so the people are known before conversations and messages
        // are stored.
        savePersons(context, json.getJSONArray("references"));
        // The identity is read once for the whole batch and used for every row that has no
        // current_user_id.
        int defaultUserId = currentIdentityId();
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        JSONArray conversations = json.getJSONArray("conversations");
        if (conversations != null) {
            for (int i = 0; i < conversations.size(); i++) {
                helper.saveConversation(parseConversation(conversations.getJSONObject(i), defaultUserId), true);
            }
        }
        List<ConversationMessage> stored = new ArrayList<ConversationMessage>();
        int lastId = -1;
        JSONArray messages = json.getJSONArray("messages");
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                ConversationMessage message = parseMessage(messages.getJSONObject(i), defaultUserId);
                // Only new messages are returned, but lastId counts every message. For example,
                // messages 101, 102 (already stored) and 105 return [101, 105] and give lastId
                // 105.
                if (storeMessage(context, message)) {
                    stored.add(message);
                }
                lastId = Math.max(lastId, message.getMessage_id());
            }
        }
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // Nothing is written when no message had an id above zero or there is no account.
        if (account != null && lastId > 0) {
            PreferenceDatabase preferences = PreferenceDatabase.getInstance(context);
            // The stored value only moves forward. A stored 110 with a lastId of 105 stays 110.
            if (lastId > preferences.getConversationLastMessageId(account.getAccount_id())) {
                preferences.setConversationLastMessageId(lastId, account.getAccount_id());
            }
        }
        return stored;
    }

    /**
     * Inserts a received message unless it is already stored, and makes it the conversation's
     * last message. Returns whether it was new.
     */
    public static boolean storeMessage(Context context, ConversationMessage message) {
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        // Duplicates are detected by message id, as a string, within the message's identity.
        if (helper.getMessageById(String.valueOf(message.getMessage_id()), message.getCurrent_user_id()) != null) {
            return false;
        }
        helper.insertMessage(message, message.getCurrent_user_id());
        // Runs only after the insert, so a message seen before never changes the conversation's
        // last message.
        helper.updateLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
        return true;
    }

    /**
     * A conversation from its JSON object; current_user_id falls back to defaultUserId.
     */
    public static Conversation parseConversation(JSONObject json, int defaultUserId) {
        Conversation conversation = json.toJavaObject(Conversation.class);
        // Zero or a negative value counts as a missing identity.
        if (conversation.getCurrent_user_id() <= 0) {
            conversation.setCurrent_user_id(defaultUserId);
        }
        // Converted after all fields are filled in, since it works from the parsed object.
        conversation.convertGraphInfo();
        return conversation;
    }

    /**
     * A message from its JSON object; current_user_id falls back to defaultUserId.
     */
    public static ConversationMessage parseMessage(JSONObject json, int defaultUserId) {
        ConversationMessage message = json.toJavaObject(ConversationMessage.class);
        if (message.getCurrent_user_id() <= 0) {
            message.setCurrent_user_id(defaultUserId);
        }
        // The three conversions run on the fully parsed message.
        message.convertArticleList();
        message.convertShareGraph();
        message.convertPluginInfo();
        return message;
    }

    /**
     * Caches the person objects of a reply's references.
     */
    public static void savePersons(Context context, JSONArray persons) {
        // A reply with no references array stores nothing.
        if (persons == null) {
            return;
        }
        for (int i = 0; i < persons.size(); i++) {
            JSONObject person = persons.getJSONObject(i);
            // Entries without an id are skipped.
            if (person.getString("id") != null) {
                CachePersonManager.getInstance(context).savePerson(new CachePerson().parseJson(person));
            }
        }
    }

    /**
     * Gives -999 when there is no current account or identity, and callers then store that value
     * as current_user_id.
     */
    static int currentIdentityId() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return -999;
        }
        return account.getCurrentIdentity().getId();
    }

    /**
     * Drafts and custom_conversation types exist only on the device.
     */
    private static boolean isLocalOnly(Conversation conversation) {
        return conversation.isDraft() || "custom_conversation".equals(conversation.getType());
    }

    private static void removeLocally(Context context, Conversation conversation) {
        // Custom conversations are deleted by their custom key and identity; other conversations
        // are deleted by passing the conversation object to deleteConversation.
        if ("custom_conversation".equals(conversation.getType())) {
            DBStoreHelper.getInstance(context).deleteConversationByKey(conversation.getCustom_key(),
                    conversation.getCurrent_user_id());
        } else {
            DBStoreHelper.getInstance(context).deleteConversation(conversation);
        }
        // Runs in both branches, so no cached messages remain for the removed conversation id.
        ConversationMessageCache.getInstance().removeConversation(conversation.getConversation_id());
    }

    private void updateSetting(int conversationId, String key, String value, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(key, value));
        ApiRequest.create(MXMethod.PUT, MXInterface.CONVERSATION_SETTINGS.insertParam(conversationId), params)
                .execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Joins with commas and no spaces: ["4","9"] gives "4,9", and null gives "".
     */
    private static String join(List<String> ids) {
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                builder.append(builder.length() > 0 ? "," : "").append(id);
            }
        }
        return builder.toString();
    }
}
