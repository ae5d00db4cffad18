package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One row of a person's detail page: the field (column), its label (name) and value, whether the
 * value is a number to dial and whether the user may edit it.
 */
public class UserDetailShow implements Serializable {
    private static final long serialVersionUID = 1L;

    private String column;
    private String name;
    private String value;
    private boolean dial;
    private boolean revisable;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDial() {
        return dial;
    }

    public void setDial(boolean dial) {
        this.dial = dial;
    }

    public boolean isRevisable() {
        return revisable;
    }

    public void setRevisable(boolean revisable) {
        this.revisable = revisable;
    }

}
