package com.welbefen.kit.internal.common.bean.contact;

/**
 * A fixed entry on top of the contact list (groups, OCUs, VIP, the whole company, a host's
 * custom entry), sorted by order.
 */
public class ContactOption implements IContact, Comparable<ContactOption> {
    private static final long serialVersionUID = 1L;

    private ContactType contactType;
    private String name;
    private String avatarUrl;
    private String customKey;
    private int order;

    public ContactOption(ContactType contactType) {
        this.contactType = contactType;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCustomKey() {
        return customKey;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** Options belong to no department. */
    public int getParentDeptID() {
        return -1;
    }

    public int compareTo(ContactOption other) {
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
