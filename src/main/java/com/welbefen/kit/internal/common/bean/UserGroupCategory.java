/*
 * Serializable holder for one category of joined groups. It stores only the group ids as strings,
 * so showing a group means looking it up elsewhere by id.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A category of joined groups; groups holds the group ids as strings, the groups themselves are
 * cached in DataCache.
 */
public class UserGroupCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * category_type, order_number and limit_size are ints kept as given; this class applies no
     * ordering or size limit.
     */
    private int category_type;
    private int order_number;
    private int limit_size;
    private String type;
    /**
     * Null until setGroups runs; getGroups returns this same list, so changes made through it show
     * up in the category.
     */
    private List<String> groups;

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

    public int getCategory_type() {
        return category_type;
    }

    public void setCategory_type(int category_type) {
        this.category_type = category_type;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public int getLimit_size() {
        return limit_size;
    }

    public void setLimit_size(int limit_size) {
        this.limit_size = limit_size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

}
