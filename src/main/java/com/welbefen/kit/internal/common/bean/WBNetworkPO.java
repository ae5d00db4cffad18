/*
 * Serializable holder for one network entry: its id and name, whether it is flagged external, and
 * with_user_id, each with a plain getter and setter and nothing computed.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A network (company) the account belongs to, with the id of the account's identity in it.
 */
public class WBNetworkPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * The getter is named isIs_external, so accessor-based JSON mapping derives the property name
     * is_external, which matches the field.
     */
    private boolean is_external;
    private int with_user_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIs_external() {
        return is_external;
    }

    public void setIs_external(boolean is_external) {
        this.is_external = is_external;
    }

    public int getWith_user_id() {
        return with_user_id;
    }

    public void setWith_user_id(int with_user_id) {
        this.with_user_id = with_user_id;
    }

}
