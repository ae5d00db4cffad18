package com.welbefen.kit.internal.common.bean.cache;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import java.io.Serializable;

/**
 * What the kit remembers of a person to show names and avatars (PersonCache / CachePersonManager).
 */
public class CachePerson implements Serializable {
    private static final long serialVersionUID = 1L;

    private int personID;
    private String name;
    private String avatar_url;
    private String login_name;

    public int getPersonID() {
        return personID;
    }

    public void setPersonID(int personID) {
        this.personID = personID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    /**
     * Fills this person from a server person object (id, name, avatar_url, login_name) and
     * returns it.
     */
    public CachePerson parseJson(JSONObject json) {
        personID = json.getIntValue("id");
        name = json.getString("name");
        avatar_url = json.getString("avatar_url");
        login_name = json.getString("login_name");
        return this;
    }

    /**
     * The avatar as an image loader can use it: a server-relative path ("/...") gets the server
     * host in front, anything else is returned as stored.
     */
    public String getAvatar_url() {
        if (avatar_url != null && avatar_url.startsWith("/")) {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
        return avatar_url;
    }

    /** The avatar as stored, without the server host. */
    public String getAvatarUrlForDB() {
        return avatar_url;
    }
}
