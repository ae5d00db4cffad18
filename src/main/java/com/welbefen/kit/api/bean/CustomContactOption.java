package com.welbefen.kit.api.bean;

/**
 * An extra entry the host adds to the contacts screen's option list.
 */
public class CustomContactOption {
    private String uniqueKey;
    private String name;
    private String avatar;
    private int order;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Position among the contact options.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
