/*
 * Serializable holder for one OCU menu entry: id, name, sort order, identifier and the owning
 * ocuId, all stored without checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A menu entry of an OCU (UserBeanParser.parseMenuInfo).
 */
public class MenuInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * order is only stored; this class does no sorting, and an unset order reads 0, the same as an
     * explicit 0.
     */
    private int order;
    private String identifier;
    /**
     * ocuId links the entry to its OCU as text and is null until set.
     */
    private String ocuId;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }

}
