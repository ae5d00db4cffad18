/*
 * Caches the signed-in user's account, groups, conversation catalogs, ocu entries, SSO tokens,
 * mini-app list, feed and per-owner messages, each mirrored to LocalCache under a fixed key
 * ("user", "groups", "catalogs", "ocus", "ocuinfos", "ocu_ssotoken", "app_ssotoken", "apps",
 * "message_feed", and "message_" plus the owner). Map data lives in static fields that getters
 * fill lazily: they read LocalCache first and fall back to an empty map. Save methods lock the
 * shared instance, update the in-memory map and write the whole map back. getInstance must
 * therefore run before any save, because synchronizing on a null instance throws
 * NullPointerException, and before getCurrentUser. Composite keys join their parts with a colon,
 * so owner 7 with id 12 gives "7:12".
 */
package com.welbefen.kit;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.FeedPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.MiniApp;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

/**
 * 客户端缓存
 */
public class DataCache {

    /**
     * The single instance, which is also the lock object for every save method.
     */
    private static DataCache instance = null;
    /**
     * Stays null until a user is stored or read back from LocalCache.
     */
    private static UserAccount currentUser = null;
    private static HashMap<String, GroupPO> cachedGroups = null;
    /**
     * Ocu entries keyed by owner uid and the entry's getId(), stored under "ocus".
     */
    private static HashMap<String, ConversationOcuInfo> ocuCache = null;
    /**
     * Tokens keyed "owner:ocu_id", stored under "ocu_ssotoken".
     */
    private static HashMap<String, String> ocuSsoTokens = null;
    /**
     * Tokens keyed "appId:launchAppId", stored under "app_ssotoken"; this map is filled on first
     * read, not in getInstance.
     */
    private static HashMap<String, String> appSsoTokens = null;
    private static HashMap<String, ConversationCatalog> catalogs = null;
    /**
     * Ocu entries keyed by owner uid and getOcu_id(), stored under "ocuinfos"; this map is
     * separate from ocuCache.
     */
    private static HashMap<String, ConversationOcuInfo> ocuInfos = null;

    private DataCache() {

    }

    public static DataCache getInstance() {
        Object lock = DataCache.class;
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    // instance is assigned before the loads because they are instance methods;
                    // each getter also stores into its static field, so the assignments here
                    // repeat that.
                    instance = new DataCache();
                    currentUser = instance.loadCurrentUser();
                    cachedGroups = instance.getGroups();
                    ocuSsoTokens = instance.getOcuSsoTokens();
                    catalogs = instance.getCatalogs();
                }
            }
        }
        return instance;
    }

    private UserAccount loadCurrentUser() {
        // Returns null when nothing is stored under "user".
        return (UserAccount) LocalCache.read("user");
    }

    /**
     * launch_app_id must be non-null, since equals is called on it. Iteration follows HashMap
     * order, so when several entries share a launch app id, which one is returned is unspecified.
     * Returns null when none match.
     */
    public ConversationOcuInfo findOcuInfoByLaunchAppId(String launch_app_id, int owner_uid) {
        ConversationOcuInfo info = null;
        HashMap<String, ConversationOcuInfo> ocus = getOcuInfos();
        for (Map.Entry<String, ConversationOcuInfo> ocuInfo : ocus.entrySet()) {
            ConversationOcuInfo value = ocuInfo.getValue();
            if (launch_app_id.equals(value.getLaunch_app_id())) {
                info = value;
                return info;
            }
        }
        return info;
    }

    public String getAppSsoToken(int app_id, String launch_app_id) {
        if (appSsoTokens == null) {
            appSsoTokens = (HashMap<String, String>) LocalCache.read("app_ssotoken");
        }
        if (appSsoTokens == null) {
            appSsoTokens = new HashMap<String, String>();
        }
        // A null or empty launch id returns null, but only after the map has been loaded above.
        if (launch_app_id == null || "".equals(launch_app_id)) {
            return null;
        }
        // For example, app 3 with launch id "abc" looks up "3:abc".
        return appSsoTokens.get(String.valueOf(app_id) + ":" + launch_app_id);

    }

    public void saveAppSsoToken(int app_id, String launch_app_id, String token) {
        // Shares the instance lock with the other save methods, so a map update and its rewrite to
        // LocalCache are not interleaved with another save.
        synchronized (instance) {
            if (appSsoTokens == null) {
                appSsoTokens = new HashMap<String, String>();
            }
            appSsoTokens.put(String.valueOf(app_id) + ":" + launch_app_id, token);
            LocalCache.save("app_ssotoken", appSsoTokens);
        }
    }

    /**
     * Passes the stored mini-app list straight to callback.success when it is present and
     * non-empty; otherwise it fetches the list with a GET request and answers through the
     * presenter below.
     */
    public void loadApps(ApiCallback callback) {
        List<MiniApp> apps = (List<MiniApp>) LocalCache.read(
                "apps");
        if (apps == null || apps.size() == 0) {
            ArrayList<NameValuePair> httpPairs = new ArrayList<NameValuePair>();
            ApiRequest request = new ApiRequest();
            request.setMethod(MXMethod.GET);
            request.setInterface(MXInterface.GET_MINI_APPS);
            request.setParams((TreeMap) null);
            request.setExtraParams(null);
            request.setNameValuePairs(httpPairs);
            BaseViewPresenter presenter = new BaseViewPresenter() {
                @Override
                public void failure(MXError error) {
                    mCallBack.failure(error);
                }

                @Override
                public void success(Object data) {
                    // Each element becomes a MiniApp with id, name, text and plugin flag;
                    // fastjson's getIntValue and getBooleanValue give 0 and false for missing
                    // keys. The list is saved under "apps" before the callback runs, so the next
                    // call is served from the store.
                    JSONArray apps = (JSONArray) data;
                    List<MiniApp> appList = new ArrayList<MiniApp>();
                    for (int i = 0; i < apps.size(); i++) {
                        JSONObject appObj = (JSONObject) apps.get(i);
                        MiniApp minApp = new MiniApp();
                        minApp.setId(appObj.getIntValue("id"));
                        minApp.setName(appObj.getString("name"));
                        minApp.setText(appObj.getString("text"));
                        minApp.setPlugin(appObj.getBooleanValue("plugin"));
                        appList.add(minApp);
                    }
                    LocalCache.save("apps", (Serializable) appList);
                    mCallBack.success(appList);
                }
            };
            // The presenter carries the caller's callback, so both success and failure reach it.
            presenter.setViewCallBack(callback);
            new MXAsyncRequestTask(presenter).execute(request);
        } else {
            callback.success(apps);
        }
    }

    public void saveGroup(GroupPO po) {
        synchronized (instance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            // Replaces any group with the same id, then rewrites the whole "groups" entry.
            cachedGroups.put(String.valueOf(po.getId()), po);
            LocalCache.save("groups", cachedGroups);
        }
    }

    public void saveUser(UserAccount accout) {
        synchronized (instance) {
            // Stored first, then kept in memory for getCurrentUser.
            LocalCache.save("user", accout);
            currentUser = accout;
        }
    }

    public void saveFeed(FeedPO feed) {
        // Only one feed is kept; each call overwrites the previous one.
        LocalCache.save("message_feed", feed);
    }

    public void saveCatalog(ConversationCatalog catalog) {
        synchronized (instance) {
            if (catalogs == null) {
                // Loads the stored catalogs first, so the rewrite below keeps earlier entries.
                catalogs = (HashMap<String, ConversationCatalog>) LocalCache.read(
                        "catalogs");
            }
            if (catalogs == null) {
                catalogs = new HashMap<String, ConversationCatalog>();
            }
            catalogs.put(String.valueOf(catalog.getId()), catalog);
            LocalCache.save("catalogs", catalogs);
        }
    }

    public void saveOcuCache(ConversationOcuInfo ocuInfo, int owner_uid) {
        synchronized (instance) {
            if (ocuCache == null) {
                ocuCache = (HashMap<String, ConversationOcuInfo
                        >) LocalCache.read("ocus");
            }
            if (ocuCache == null) {
                ocuCache = new HashMap<String, ConversationOcuInfo>();
            }
            ocuCache
                    .put(String.valueOf(owner_uid) + ":" + String.valueOf(ocuInfo.getId()), ocuInfo);
            LocalCache.save("ocus", ocuCache);
        }
    }

    public void saveOcuSsoToken(String owner_id, String ocu_id, String token) {
        synchronized (instance) {
            if (ocuSsoTokens == null) {
                ocuSsoTokens = new HashMap<String, String>();
            }
            ocuSsoTokens.put(owner_id + ":" + ocu_id, token);
            LocalCache.save("ocu_ssotoken", ocuSsoTokens);
        }

    }

    public void saveMessages(String owner_uid, List<MessagePO> messages) {
        // Messages are stored per owner, so owner "42" goes under "message_42"; getMessagesByKey
        // and clearMessages build the same key.
        LocalCache.save("message_" + owner_uid, (Serializable) messages);
    }

    public void saveGroups(HashMap<String, GroupPO> groups) {
        synchronized (instance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            // Null groups changes and saves nothing; otherwise entries with equal keys are
            // overwritten.
            if (groups != null) {
                cachedGroups.putAll(groups);
                LocalCache.save("groups", cachedGroups);
            }
        }
    }

    /**
     * Calls through instance, so getInstance must have run. Besides the user, it warms the groups,
     * ocu cache and ocu info maps. Returns null when no user is stored.
     */
    public UserAccount getCurrentUser() {
        if (currentUser == null) {
            currentUser = instance.loadCurrentUser();
        }
        if (cachedGroups == null) {
            cachedGroups = instance.getGroups();
        }
        if (ocuCache == null) {
            ocuCache = instance.getOcuCache();
        }
        if (ocuInfos == null) {
            ocuInfos = instance.getOcuInfos();
        }
        return currentUser;
    }

    /**
     * Returns the live map; changes made to it reach LocalCache only on the next saveOcuSsoToken.
     */
    public HashMap<String, String> getOcuSsoTokens() {
        if (ocuSsoTokens == null) {
            ocuSsoTokens = (HashMap<String, String>) LocalCache.read("ocu_ssotoken");
        }
        if (ocuSsoTokens == null) {
            ocuSsoTokens = new HashMap<String, String>();
        }
        return ocuSsoTokens;
    }
    
    public ConversationOcuInfo getOcuInfo(int owner_uid, String ocu_id) {
        if (ocuInfos == null) {
            ocuInfos = (HashMap<String, ConversationOcuInfo>) LocalCache.read("ocuinfos");
        }
        if (ocuInfos == null) {
            ocuInfos = new HashMap<String, ConversationOcuInfo>();
        }
        // Looked up as "owner:ocu_id", the same form saveOcuInfo writes.
        return ocuInfos.get(String.valueOf(owner_uid) + ":" + ocu_id);
    }
    
    public void saveOcuInfo(ConversationOcuInfo ocuInfo, int owner_uid) {
        synchronized (instance) {
            if (ocuInfos == null) {
                ocuInfos = (HashMap<String, ConversationOcuInfo>) LocalCache.read("ocuinfos");
            }
            if (ocuInfos == null) {
                ocuInfos = new HashMap<String, ConversationOcuInfo>();
            }
            ocuInfos.put(
                    String.valueOf(owner_uid) + ":" + ocuInfo.getOcu_id(),
                    ocuInfo);
            LocalCache.save("ocuinfos", ocuInfos);
        }
    }
    
    public void saveOcuCacheList(List<ConversationOcuInfo> ocuInfos, int owner_uid) {
        synchronized (instance) {
            if (ocuCache == null) {
                ocuCache = (HashMap<String, ConversationOcuInfo>) LocalCache.read("ocus");
            }
            if (ocuCache == null) {
                ocuCache = new HashMap<String, ConversationOcuInfo>();
            }
            // A null or empty list still rewrites "ocus" with the current map.
            if (ocuInfos != null && !ocuInfos.isEmpty()) {
                for (ConversationOcuInfo ocuInfo : ocuInfos) {
                    ocuCache.put(
                            String.valueOf(owner_uid) + ":" + String.valueOf(ocuInfo.getId()),
                            ocuInfo);
                }
            }
            LocalCache.save("ocus", ocuCache);
        }
    }
    
    public HashMap<String, ConversationOcuInfo> getOcuCache() {
        if (ocuCache == null) {
            ocuCache = (HashMap<String, ConversationOcuInfo>) LocalCache.read("ocus");
        }
        if (ocuCache == null) {
            ocuCache = new HashMap<String, ConversationOcuInfo>();
        }
        return ocuCache;
    }

    public HashMap<String, ConversationOcuInfo> getOcuInfos() {
        if (ocuInfos == null) {
            ocuInfos = (HashMap<String, ConversationOcuInfo>) LocalCache.read("ocuinfos");
        }
        if (ocuInfos == null) {
            ocuInfos = new HashMap<String, ConversationOcuInfo>();
        }
        return ocuInfos;
    }

    public HashMap<String, ConversationCatalog> getCatalogs() {
        if (catalogs == null) {
            catalogs = (HashMap<String, ConversationCatalog>) LocalCache.read(
                    "catalogs");
        }
        if (catalogs == null) {
            catalogs = new HashMap<String, ConversationCatalog>();
        }
        return catalogs;
    }

    public HashMap<String, GroupPO>
    getGroups() {
        if (cachedGroups == null) {
            cachedGroups = (HashMap<String, GroupPO>) LocalCache.read(
                    "groups");
        }
        if (cachedGroups == null) {
            cachedGroups = new HashMap<String, GroupPO>();
        }
        return cachedGroups;
    }

    public FeedPO getFeed() {
        return (FeedPO) LocalCache.read("message_feed");
    }

    public void saveOcuInfoList(List<ConversationOcuInfo> ocuInfos, int owner_uid) {
        synchronized (instance) {
            // The parameter ocuInfos hides the static field of the same name, so the field is
            // reached through DataCache.ocuInfos.
            if (DataCache.ocuInfos == null) {
                DataCache.ocuInfos = (HashMap<String, ConversationOcuInfo>) LocalCache
                        .read("ocuinfos");
            }
            if (DataCache.ocuInfos == null) {
                DataCache.ocuInfos = new HashMap<String, ConversationOcuInfo>();
            }
            if (ocuInfos != null && !ocuInfos.isEmpty()) {
                for (ConversationOcuInfo ocuInfo : ocuInfos) {
                    DataCache.ocuInfos.put(
                            String.valueOf(owner_uid) + ":" + ocuInfo.getOcu_id(),
                            ocuInfo);
                }
            }
            LocalCache.save("ocuinfos", DataCache.ocuInfos);
        }
    }

    /**
     * Deletes the stored user, feed, apps, draft mail and both token maps, resets the matching
     * in-memory fields so the next getter reloads them, and removes the user token from
     * PreferenceDatabase. The "groups", "catalogs", "ocus" and "ocuinfos" entries stay stored, and
     * cachedGroups and catalogs stay in memory.
     */
    public void clear(Context context) {
        LocalCache.delete("draft_mail");
        LocalCache.delete("message_feed");
        LocalCache.delete("apps");
        LocalCache.delete("user");
        LocalCache.delete("message_");
        LocalCache.delete("ocu_ssotoken");
        LocalCache.delete("app_ssotoken");
        currentUser = null;
        ocuCache = null;
        ocuSsoTokens = null;
        appSsoTokens = null;
        ocuInfos = null;

        PreferenceDatabase db = PreferenceDatabase.getInstance(context);
        db.removeUserToken();
    }

    public ConversationCatalog getCatalog(String id) {
        if (catalogs == null) {
            catalogs = (HashMap<String, ConversationCatalog>) LocalCache.read("catalogs");
        }
        if (catalogs == null) {
            catalogs = new HashMap<String, ConversationCatalog>();
        }
        // The id must be the catalog id as a string, matching how saveCatalog keys entries.
        return catalogs.get(id);
    }

    public List<MessagePO> getMessagesByKey(String owner_uid) {
        // Returns null when nothing is stored for the owner.
        return (List<MessagePO>) LocalCache.read("message_" + owner_uid);
    }

    public String getOcuSsoToken(String owner_uid, String ocu_id) {
        if (ocuSsoTokens == null) {
            ocuSsoTokens = (HashMap<String, String>) LocalCache.read("ocu_ssotoken");
        }
        if (ocuSsoTokens == null) {
            ocuSsoTokens = new HashMap<String, String>();
        }
        // A null or empty owner or ocu id yields null, after the map has been loaded.
        if (owner_uid == null || "".equals(owner_uid) || ocu_id == null || "".equals(ocu_id)) {
            return null;
        }
        return ocuSsoTokens.get(owner_uid + ":" + ocu_id);
    }

    public void clearMessages(String owner_uid) {
        LocalCache.delete("message_" + owner_uid);
    }

    public void saveCatalogs(List<ConversationCatalog> catalogs) {
        synchronized (instance) {
            // As in saveOcuInfoList, the parameter catalogs hides the field, so the field is
            // reached through DataCache.catalogs.
            if (DataCache.catalogs == null) {
                DataCache.catalogs = (HashMap<String, ConversationCatalog>) LocalCache
                        .read("catalogs");
            }
            if (DataCache.catalogs == null) {
                DataCache.catalogs = new HashMap<String, ConversationCatalog>();
            }
            if (catalogs != null && !catalogs.isEmpty()) {
                for (ConversationCatalog catlog : catalogs) {
                    DataCache.catalogs.put(String.valueOf(catlog.getId()), catlog);
                }
            }
            LocalCache.save("catalogs", DataCache.catalogs);
        }
    }

    public ConversationOcuInfo getOcuCacheEntry(String owner_uid, String ocu_id) {
        if (ocuCache == null) {
            ocuCache = (HashMap<String, ConversationOcuInfo
                    >) LocalCache.read("ocus");
        }
        if (ocuCache == null) {
            ocuCache = new HashMap<String, ConversationOcuInfo>();
        }
        // The key is built from the given strings, so "7" and "12" find what saveOcuCache stored
        // for owner 7 and an entry with id 12.
        return ocuCache.get(owner_uid + ":" + ocu_id);
    }

    public void saveGroupList(List<GroupPO> groupPOs) {
        synchronized (instance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            if (groupPOs != null && !groupPOs.isEmpty()) {
                for (GroupPO po : groupPOs) {
                    cachedGroups.put(String.valueOf(po.getId()), po);
                }
            }
            // A null or empty list still rewrites the "groups" entry.
            LocalCache.save("groups", cachedGroups);
        }
    }

    /**
     * Returns the live map of tokens for every app, keyed "appId:launchAppId".
     */
    public HashMap<String, String> getAppSsoTokens(int app_id) {
        if (appSsoTokens == null) {
            appSsoTokens = (HashMap<String, String>) LocalCache.read("app_ssotoken");
        }
        if (appSsoTokens == null) {
            appSsoTokens = new HashMap<String, String>();
        }
        return appSsoTokens;
    }
}
