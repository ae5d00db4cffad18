/*
 * Carries out the public API's work by combining the local store (DBStoreHelper, DataCache,
 * PreferenceDatabase), server calls (ConversationService, AppStoreService, UserService,
 * ApiRequest) and screen launches. Most asynchronous methods call onLoading first and then
 * onResult/onSuccess or onFail. Person lookups go through resolvePersons, which maps ids or login
 * names to person records on the server and hands them to ConversationService.savePersons. The
 * account and identity are read from DataCache at each call; the only field is the context, and
 * screens get NEW_TASK when it is not an Activity.
 */
package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.ApiRequest;
import com.welbefen.kit.AppStoreService;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.BaseViewPresenter;
import com.welbefen.kit.ConversationMessageCache;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.UserService;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyFavActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyFileActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.ChatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * What MXAPI does behind its methods, with the context of the latest MXAPI.getInstance caller.
 * Users are named by id or by login name: a key of digits only is taken as an id.
 */
public class MXInternalService {

    /**
     * Used for every intent, string lookup and store access. Whether it is an Activity decides if
     * started screens need FLAG_ACTIVITY_NEW_TASK and if viewNetlist can show its dialog.
     */
    private Context context;

    public MXInternalService(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Opens the chat with the given users: the one-to-one conversation (found or created) for one
     * user, a new group conversation for several.
     */
    public void chat(String[] users, final MXApiCallback callback) {
        // The callback must not be null. After onLoading, each outcome shown here ends in exactly
        // one onFail or onSuccess.
        callback.onLoading();
        resolvePersons(users, new ApiCallback(context) {
            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void success(Object result) {
                // The current identity is dropped, so asking to chat only with oneself leaves an
                // empty list and fails.
                List<String> ids = otherIds((List<WBPersonPO>) result);
                if (ids.isEmpty()) {
                    callback.onFail(error(R.string.mx_error_js_api_get_user_fail));
                    return;
                }
                // Only a one-to-one request reuses a stored conversation; several users always
                // lead to a new conversation being created.
                if (ids.size() == 1) {
                    Conversation existing = DBStoreHelper.getInstance(context).findConversationByGraph(
                            Integer.parseInt(ids.get(0)), currentIdentityId(), null);
                    if (existing != null) {
                        startConversation(existing);
                        callback.onSuccess();
                        return;
                    }
                }
                // The ids go out as one comma-separated string, e.g. [5, 9] becomes "5,9".
                new ConversationService().createConversation(join(ids), null, new ApiCallback(context) {
                    @Override
                    public void failure(MXError error) {
                        callback.onFail(error);
                    }

                    @Override
                    public void success(Object conversation) {
                        // A successful reply that carries no conversation is still reported as a
                        // failure.
                        if (conversation == null) {
                            callback.onFail(error(R.string.mx_error_request_fail_pls_try_later));
                            return;
                        }
                        startConversation((Conversation) conversation);
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Whether the circle of the identity in the given network has unseen messages.
     */
    public boolean checkCircleUnreadMark(int networkId) {
        UserIdentity identity = identityOfNetwork(networkId);
        // A network with no identity of this user reads as false. The flag is keyed by the
        // identity id as a string.
        return identity != null && PreferenceDatabase.getInstance(context).isCircleUnread(String.valueOf(identity.getId()));
    }

    /**
     * Creates a conversation of the given users about a graph (a link) and opens it; the callback
     * gets the conversation as JSON.
     */
    public void createGraph(final Activity activity, ConversationGraph graph, String[] userIds, final MXJsonCallBack callback) {
        // Unlike chat, the ids are used as given: there is no lookup and no removal of the current
        // identity. A null array becomes an empty id string.
        callback.onLoading();
        List<String> ids = new ArrayList<String>();
        if (userIds != null) {
            for (String id : userIds) {
                ids.add(id);
            }
        }
        new ConversationService().createConversation(join(ids), null, graph, new ApiCallback(activity) {
            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void success(Object result) {
                if (result == null) {
                    callback.onFail(error(R.string.mx_error_request_fail_pls_try_later));
                    return;
                }
                Conversation conversation = (Conversation) result;
                // Order: the JSON goes out, then onSuccess, and only then does the screen open.
                callback.onResult(JSON.toJSONString(conversation));
                callback.onSuccess();
                // Started from the given Activity, so no NEW_TASK flag is needed here.
                Intent intent = new Intent(activity, ConversationActivity.class);
                intent.putExtra("conversation_object", conversation);
                AppUtils.prepareConversationIntent(activity, conversation, intent);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The logged-in user (login name, current identity's name and avatar), or null.
     */
    public MXCurrentUser getCurrentUser() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // Without an account or a current identity, null is returned rather than a half-filled
        // user.
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        MXCurrentUser user = new MXCurrentUser();
        user.setLoginName(account.getLogin_name());
        user.setName(account.getCurrentIdentity().getName());
        user.setAvatarUrl(account.getCurrentIdentity().getAvatar_url());
        user.setEmail(account.getEmail());
        return user;
    }

    public void forceRefreshCircle() {
        // A plain broadcast; nothing reports whether any receiver acted on it.
        context.sendBroadcast(new Intent("com.welbefen.forcerefresh"));
    }

    /**
     * The current identity's apps from the server.
     */
    public void getAppCenterInfos(final AppInfoCallback callback) {
        callback.onLoading();
        // -999 is what currentIdentityId gives when no identity is logged in, and then no request
        // is sent.
        if (currentIdentityId() == -999) {
            callback.onFail(error(R.string.mx_error_request_fail_pls_try_later));
            return;
        }
        new AppStoreService().requestApps(MXInterface.APPSTORE_APPS_MINE, currentIdentityId(), -1, new ApiCallback(context) {
            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void success(Object result) {
                List<MXAppInfo> apps = new ArrayList<MXAppInfo>();
                // A null result gives an empty list, so success always hands the callback a list.
                if (result != null) {
                    for (AppInfo app : (List<AppInfo>) result) {
                        apps.add(AppUtils.toMXAppInfo(app));
                    }
                }
                callback.onResult(apps);
                callback.onSuccess();
            }
        });
    }

    /**
     * An authenticated request for a web page: method (GET, POST, PUT or DELETE), URL (a path
     * under the server host, or absolute), parameters, headers and further path segments. The
     * reply JSON goes to the callback.
     */
    public void invokeRequest(String method, String url, List<NameValuePair> params, TreeMap<String, String> headers,
                              List<String> subUrls, MXRequestCallBack callback) {
        // The match ignores case, so "post" picks POST. A null method, or one matching no MXMethod
        // name, stays GET.
        MXMethod mxMethod = MXMethod.GET;
        for (MXMethod candidate : MXMethod.values()) {
            if (candidate.name().equalsIgnoreCase(method)) {
                mxMethod = candidate;
            }
        }
        // Each sub-URL is added after a slash: url "api/items" with ["3", "notes"] becomes
        // "api/items/3/notes". url must not be null, since StringBuilder rejects a null String.
        StringBuilder path = new StringBuilder(url);
        if (subUrls != null) {
            for (String sub : subUrls) {
                path.append('/').append(sub);
            }
        }
        List<NameValuePair> pairs = params == null ? new ArrayList<NameValuePair>() : params;
        ApiRequest request = ApiRequest.create(mxMethod, MXInterface.GENERIC_REQUEST.insertParam(path.toString()),
                pairs);
        // Unlike the other asynchronous methods here, this one never calls onLoading itself.
        request.setHeaders(headers);
        request.execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Launches an app of the app center by its app id; data reaches it as the extra "mx_data".
     */
    public void launchAppInfo(final MXAppInfo appInfo, final String data, boolean startWithAnim,
                              final AppLaunchCallback callback) {
        AppCenterManager manager = MXUIEngine.getInstance().getAppCenterManager();
        // Only an app the app center knows by this app id can be launched. Otherwise a parameter
        // error is reported and the launch is never attempted.
        if (manager.getAppInfoByAppId(context, appInfo.getAppID()) == null) {
            if (callback != null) {
                callback.onFail(error(R.string.mx_error_msg_parameter_error));
            }
            return;
        }
        // callback may be null; every listener method below checks it before use.
        manager.launchAppById(context, appInfo.getAppID(), data, true, true, new AppCenterManager.OnAPPLaunchListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onLoading();
                }
            }

            @Override
            public void onStartFail() {
                if (callback != null) {
                    MXError error = new MXError();
                    error.setMessage("Launch Fail.");
                    callback.onFail(error);
                }
            }

            @Override
            public boolean handleInstall() {
                // Returns true only when the callback was told the app needs installing.
                if (callback == null) {
                    return false;
                }
                callback.onAppNeedInstall(appInfo);
                return true;
            }

            @Override
            public boolean handleUpgrade() {
                if (callback == null) {
                    return false;
                }
                callback.onAppNeedUpgrade(appInfo);
                return true;
            }

            @Override
            public void handleIntent(Intent intent) {
                // A null data adds no "mx_data" extra at all.
                if (data != null) {
                    intent.putExtra("mx_data", data);
                }
                // Starting an activity from a context that is not an Activity requires NEW_TASK,
                // so the flag is added before the manager starts the intent.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        });
    }

    /**
     * Opens a stored conversation of the current identity; an unknown id does nothing.
     */
    public void openConversation(int conversationId) {
        // The lookup is scoped to the current identity, so a conversation id belonging to another
        // identity opens nothing.
        Conversation conversation = DBStoreHelper.getInstance(context).getConversationByConvId(conversationId,
                currentIdentityId());
        if (conversation != null) {
            startConversation(conversation);
        }
    }

    /**
     * The person as JSON {id, email, name, login_name, avatar_url, dept_id, dept_code, dept_name}.
     */
    public void personInfo(String user, final MXJsonCallBack callback) {
        // resolvePerson already sends onLoading and handles failure and the no-match case; this
        // success only builds the result.
        resolvePerson(user, callback, new ApiCallback(context) {
            @Override
            public void success(Object result) {
                WBPersonPO person = (WBPersonPO) result;
                JSONObject json = new JSONObject();
                json.put("id", person.getId());
                json.put("email", person.getEmail());
                json.put("name", person.getName());
                json.put("login_name", person.getLogin_name());
                json.put("avatar_url", person.getAvatar_url());
                json.put("dept_id", person.getDept_id());
                json.put("dept_code", person.getDept_code());
                json.put("dept_name", person.getDept_name());
                // onResult comes before onSuccess, as in the MXUser variant.
                callback.onResult(json.toJSONString());
                callback.onSuccess();
            }
        });
    }

    /**
     * The same lookup as the JSON variant, but the person is copied field for field into an
     * MXUser.
     */
    public void personInfo(String user, final UserCallback callback) {
        resolvePerson(user, callback, new ApiCallback(context) {
            @Override
            public void success(Object result) {
                WBPersonPO person = (WBPersonPO) result;
                MXUser user = new MXUser();
                user.setId(person.getId());
                user.setEmail(person.getEmail());
                user.setName(person.getName());
                user.setLoginName(person.getLogin_name());
                user.setAvatarUrl(person.getAvatar_url());
                user.setDept_id(person.getDept_id());
                user.setDept_code(person.getDept_code());
                user.setDept_name(person.getDept_name());
                callback.onResult(user);
                callback.onSuccess();
            }
        });
    }

    /**
     * Unread messages of the identity in the given network (current true), or of all the other
     * identities (current false).
     */
    public int getConversationTotalUnreadMessageCount(boolean current, int networkId) {
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        if (current) {
            UserIdentity identity = identityOfNetwork(networkId);
            // current true: counts only that network's identity, or 0 when the user has none
            // there.
            return identity == null ? 0 : helper.getUnreadCountForUser(identity.getId());
        }
        List<String> ids = new ArrayList<String>();
        for (UserIdentity identity : identities()) {
            // current false: identities 10 (network 1), 20 (network 2) and 30 (network 3) with
            // networkId 2 count "10,30" together.
            if (identity.getNetwork_id() != networkId) {
                ids.add(String.valueOf(identity.getId()));
            }
        }
        // With no other identity, the answer is 0 and the store is not queried.
        return ids.isEmpty() ? 0 : helper.getUnreadCountForUsers(join(ids));
    }

    /**
     * Deletes a stored message (by its message id) of the current identity.
     *
     * @throws IllegalArgumentException when there is no such message
     */
    public void removeConversationMessage(int messageId) {
        int userId = currentIdentityId();
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        // Looked up for the current identity only, with the id passed as a string.
        ConversationMessage message = helper.getMessageById(String.valueOf(messageId), userId);
        if (message == null) {
            throw new IllegalArgumentException("no message " + messageId);
        }
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(message);
        helper.deleteMessages(messages, userId);
        // The delete must come first. Afterwards the conversation's stored last message is reset
        // to whatever is now latest, which before the delete could have been this very message.
        helper.updateLastMessage(helper.getLatestMessage(message.getConversation_id(), userId),
                message.getConversation_id(), userId);
        // The in-memory cache is cleared of the message too, and the chat list is told to refresh.
        ConversationMessageCache.getInstance().removeMessage(message);
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
    }

    public void requestSMSVerifyCode(String phoneNumber, final MXApiCallback callback) {
        callback.onLoading();
        // The reply body is ignored; only success or failure reaches the callback.
        new UserService().requestSmsCode(phoneNumber, new ApiCallback(context) {
            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void success(Object result) {
                callback.onSuccess();
            }
        });
    }

    public void setCircleAutoRefresh() {
        MXUIEngine.getInstance().getCircleManager().setAutoRefresh(true);
    }

    /**
     * Opens the conversation with an OCU's public person (found or created).
     */
    public void startOcuChat(String userId) {
        final int personId;
        // A non-numeric id returns silently and nothing is reported.
        try {
            personId = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return;
        }
        // A stored conversation with this person for the current identity is reused. Otherwise one
        // is created on the server and opened when it arrives; only success is handled here.
        Conversation conversation = DBStoreHelper.getInstance(context).getConversationByOcu(personId, currentIdentityId());
        if (conversation != null) {
            startConversation(conversation);
            return;
        }
        new ConversationService().createConversationWithPerson(personId, new ApiCallback(context) {
            @Override
            public void success(Object result) {
                if (result != null) {
                    startConversation((Conversation) result);
                }
            }
        });
    }

    /**
     * Makes the identity of the given network (or with the given id) the current one; false when
     * the user has no such identity.
     */
    public boolean switchNetwork(Context parent, int networkOrIdentityId) {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // The number is first read as a network id. Only when no identity has that network is it
        // compared with identity ids. For identity 7 in network 3 and identity 3 in network 5,
        // asking for 3 picks identity 7.
        UserIdentity identity = identityOfNetwork(networkOrIdentityId);
        if (identity == null) {
            for (UserIdentity candidate : identities()) {
                if (candidate.getId() == networkOrIdentityId) {
                    identity = candidate;
                }
            }
        }
        if (account == null || identity == null) {
            return false;
        }
        // The new identity is saved before the UI engine switches, so code reading DataCache
        // during the switch already sees it. The chat list refresh follows.
        account.setCurrentIdentity(identity);
        DataCache.getInstance().saveUser(account);
        MXUIEngine.getInstance().switchNetwork(parent, identity.getNetwork_id());
        parent.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
        AppUtils.refreshConversationList(parent, false);
        return true;
    }

    public void viewCurrentUser() {
        start(new Intent(context, ContactDetailMeActivity.class));
    }

    public void viewCurrentUserQRCode() {
        // The QR screen opens even without a user; only the name and avatar extras are left out.
        MXCurrentUser user = getCurrentUser();
        Intent intent = new Intent(context, ContactDetailMeQRActivity.class);
        if (user != null) {
            intent.putExtra(ContactDetailMeQRActivity.EXTRA_USER_NAME, user.getName());
            intent.putExtra(ContactDetailMeQRActivity.EXTRA_USER_AVATAR, user.getAvatarUrl());
        }
        start(intent);
    }

    /**
     * The user's files screen, listing the files downloaded on this device.
     */
    public void viewDownloadedFile() {
        // The same screen as viewUploadedFile; the query-type extra makes it list downloads
        // instead of its default list.
        start(new Intent(context, WorkCircleMyFileActivity.class)
                .putExtra(WorkCircleMyFileActivity.EXTRA_QUERY_TYPE, FileQueryType.FILE_DOWNLOADED));
    }

    public void viewFavorite() {
        start(new Intent(context, WorkCircleMyFavActivity.class));
    }

    public void viewMessages() {
        start(new Intent(context, WorkCircleMyMessageActivity.class));
    }

    public void viewUploadedFile() {
        start(new Intent(context, WorkCircleMyFileActivity.class));
    }

    /**
     * Lets the user pick one of the account's networks (needs an Activity context) and switches
     * to it.
     */
    public void viewNetlist() {
        // A dialog needs an Activity window, so with any other context nothing happens.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        final List<UserIdentity> list = identities();
        // Names and networks are read from the same list copy, so the tapped index maps back to
        // the matching identity.
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getNetwork_name();
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes the network id, which hits switchNetwork's network-first lookup.
                switchNetwork(activity, list.get(which).getNetwork_id());
            }
        }).show();
    }

    public void viewPersonInfo(String user) {
        // Failure and no-match stay silent: only success is handled, and an empty result opens
        // nothing.
        resolvePersons(new String[]{user}, new ApiCallback(context) {
            @Override
            public void success(Object result) {
                List<WBPersonPO> persons = (List<WBPersonPO>) result;
                if (!persons.isEmpty()) {
                    AppUtils.viewPersonDetail(context, persons.get(0).getId());
                }
            }
        });
    }

    public void viewTopics() {
        Intent intent = new Intent(context, CircleTopicsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(intent);
    }

    /**
     * Looks one user up for personInfo: onLoading, then onFail when the lookup fails or finds no
     * one; otherwise found gets the WBPersonPO.
     */
    private void resolvePerson(String user, final MXApiCallback callback, final ApiCallback found) {
        callback.onLoading();
        resolvePersons(new String[]{user}, new ApiCallback(context) {
            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void success(Object result) {
                List<WBPersonPO> persons = (List<WBPersonPO>) result;
                if (persons.isEmpty()) {
                    callback.onFail(error(R.string.mx_error_js_api_get_user_info_fail));
                    return;
                }
                // Only the first person found is used.
                found.success(persons.get(0));
            }
        });
    }

    /**
     * Looks the users up by id (keys of digits only) or by login name; the callback gets a List
     * of WBPersonPO (those found).
     */
    private void resolvePersons(String[] keys, ApiCallback callback) {
        boolean allIds = true;
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // A single key that is null or not all digits sends every key as a login name. ["12",
            // "34"] uses sso_key id, while ["12", "bob"] uses login_name, so "12" is then matched
            // as a login name.
            allIds = allIds && key != null && key.matches("\\d+");
            // Every key gets a trailing comma: ["12", "34"] gives "12,34,". A null key is written
            // as "null".
            values.append(key).append(",");
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sso_key", allIds ? "id" : "login_name"));
        params.add(new BasicNameValuePair("key_values", values.toString()));
        ApiRequest request = ApiRequest.create(MXMethod.GET, MXInterface.GET_USER_IDS_BY_LOGINNAMES, params);
        request.execute(new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
                // A reply that is not a JSONObject, or has no "items" array, gives an empty list
                // rather than a failure.
                JSONArray items = result instanceof JSONObject ? ((JSONObject) result).getJSONArray("items") : null;
                for (int i = 0; items != null && i < items.size(); i++) {
                    persons.add(new WBPersonPO().mapToBean(items.getJSONObject(i)));
                }
                // The raw items go to savePersons before the callback runs, so stored person data
                // is updated first.
                ConversationService.savePersons(mContext, items);
                mCallBack.success(persons);
            }
        }, callback);
    }

    private void startConversation(Conversation conversation) {
        Intent intent = new Intent(context, ConversationActivity.class);
        // The same extra key createGraph uses, so ConversationActivity receives the conversation
        // the same way from both.
        intent.putExtra("conversation_object", conversation);
        AppUtils.prepareConversationIntent(context, conversation, intent);
        start(intent);
    }

    private void start(Intent intent) {
        // Without an Activity there is no task to join, and Android requires NEW_TASK to start the
        // screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The ids of the persons, without the current identity.
     */
    private static List<String> otherIds(List<WBPersonPO> persons) {
        List<String> ids = new ArrayList<String>();
        for (WBPersonPO person : persons) {
            if (person.getId() != currentIdentityId()) {
                ids.add(String.valueOf(person.getId()));
            }
        }
        return ids;
    }

    private static List<UserIdentity> identities() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        List<UserIdentity> list = new ArrayList<UserIdentity>();
        if (account != null && account.getIdentityMap() != null) {
            // A new list, so callers may keep it while the account changes. No account or no
            // identity map gives an empty list.
            list.addAll(account.getIdentityMap().values());
        }
        return list;
    }

    private static UserIdentity identityOfNetwork(int networkId) {
        for (UserIdentity identity : identities()) {
            // Returns the first identity with that network in the map's order, or null when there
            // is none.
            if (identity.getNetwork_id() == networkId) {
                return identity;
            }
        }
        return null;
    }

    private static int currentIdentityId() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // Gives -999 when there is no account or current identity. getAppCenterInfos checks for
        // it; the other callers pass it on to store lookups as is.
        return account == null || account.getCurrentIdentity() == null ? -999 : account.getCurrentIdentity().getId();
    }

    private MXError error(int messageRes) {
        MXError error = new MXError();
        // Sets -1, the value MXError uses when there is no HTTP status, since these errors are
        // made locally.
        error.setErrors(-1);
        error.setMessage(context.getString(messageRes));
        return error;
    }

    private static String join(List<String> ids) {
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            // Commas go only between items: [5, 9] gives "5,9" and an empty list gives "". Unlike
            // resolvePersons' key list, there is no trailing comma.
            builder.append(builder.length() > 0 ? "," : "").append(id);
        }
        return builder.toString();
    }
}
