package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The logged-in account (user_info of the OAuth2 / identify reply) with one identity per network.
 * DataCache keeps it in LocalCache under "user".
 */
public class UserAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    private int account_id;
    private String email;
    private String login_name;
    private String feedback_channel;
    private int push_client_id;
    private String push_channel_id;
    private UserIdentity currentIdentity;
    private int mainIdentityID;
    // network id (as text) -> identity in that network
    private HashMap<String, UserIdentity> identityMap = new HashMap<String, UserIdentity>();
    // network id (as text) -> id of the identity in that network (as text)
    private HashMap<String, String> networkIdentifyMap = new HashMap<String, String>();
    private List<WBNetworkPO> networks = new ArrayList<WBNetworkPO>();

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getFeedback_channel() {
        return feedback_channel;
    }

    public void setFeedback_channel(String feedback_channel) {
        this.feedback_channel = feedback_channel;
    }

    public int getPush_client_id() {
        return push_client_id;
    }

    public void setPush_client_id(int push_client_id) {
        this.push_client_id = push_client_id;
    }

    public String getPush_channel_id() {
        return push_channel_id;
    }

    public void setPush_channel_id(String push_channel_id) {
        this.push_channel_id = push_channel_id;
    }

    public UserIdentity getCurrentIdentity() {
        return currentIdentity;
    }

    public void setCurrentIdentity(UserIdentity currentIdentity) {
        this.currentIdentity = currentIdentity;
    }

    public int getMainIdentityID() {
        return mainIdentityID;
    }

    public HashMap<String, UserIdentity> getIdentityMap() {
        return identityMap;
    }

    public HashMap<String, String> getNetworkIdentifyMap() {
        return networkIdentifyMap;
    }

    /**
     * Adds an identity under its network id. The home network's identity becomes the main and
     * the current one; until one is seen, the first identity added stands in for it.
     */
    public void addUserIdentify(UserIdentity identity) {
        String key = String.valueOf(identity.getNetwork_id());
        identityMap.put(key, identity);
        networkIdentifyMap.put(key, String.valueOf(identity.getId()));
        if (identity.isHome_user() || currentIdentity == null) {
            currentIdentity = identity;
            mainIdentityID = identity.getId();
        }
    }

    /** Adds a network, replacing one with the same id. */
    public void addNetworkInfo(WBNetworkPO network) {
        for (int i = 0; i < networks.size(); i++) {
            if (networks.get(i).getId() == network.getId()) {
                networks.set(i, network);
                return;
            }
        }
        networks.add(network);
    }
}
