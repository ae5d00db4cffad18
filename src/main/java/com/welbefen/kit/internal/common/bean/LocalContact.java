/*
 * Serializable pair of a contact's display name and phone number, both stored and returned as
 * given and null until set.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A phone-book contact picked on the local contact list.
 */
public class LocalContact implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * phone is kept as text, so no number formatting or validation happens here.
     */
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
