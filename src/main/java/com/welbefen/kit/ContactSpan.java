/*
 * Declares an abstract ClickableSpan that carries a contact's name, address, numeric user_id and a
 * selected flag through plain getters and setters; subclasses still supply onClick, and nothing
 * here acts on the stored values.
 */
package com.welbefen.kit;

import android.text.style.ClickableSpan;

public abstract class ContactSpan extends ClickableSpan {

    private boolean selected;

    private String name;

    private String address;

    private int user_id;

    public boolean isSelected() {
        return selected;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
