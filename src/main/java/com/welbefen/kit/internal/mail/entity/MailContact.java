/*
 * Plain holder for one mail contact record: each field is stored and returned as is, with no
 * checks, defaults or conversions beyond Java's zero and null.
 */
package com.welbefen.kit.internal.mail.entity;

/**
 * An address mail was exchanged with, as kept in DBStoreHelper's mail contact table (column
 * "address" holds the email) for one identity (current_user_id).
 */
public class MailContact {
    private int id;
    private String name;
    private String email;
    /**
     * An int, so a record whose user id was never set reads 0.
     */
    private int user_id;
    private String user_avatar;
    private String type;
    /**
     * Kept as text, not parsed, so comparing or sorting by it depends on the string's format.
     */
    private String update_at;
    /**
     * Keeps records of different identities on one device apart; an int whose unset value is 0.
     */
    private int current_user_id;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }
}
