/*
 * Serializable grouping of three MessageAttributePO objects, one per invitation answer, each built
 * empty so the getters return non-null values until a setter is passed null.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * Who answered an activity (event) invitation yes, no or maybe.
 */
public class ActivityResponsePO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each answer gets its own instance; sharing one would make an id added for one answer show up
     * under all three.
     */
    private MessageAttributePO yes = new MessageAttributePO();
    private MessageAttributePO no = new MessageAttributePO();
    private MessageAttributePO maybe = new MessageAttributePO();

    public MessageAttributePO getYes() {
        return yes;
    }

    public void setYes(MessageAttributePO yes) {
        this.yes = yes;
    }

    public MessageAttributePO getNo() {
        return no;
    }

    public void setNo(MessageAttributePO no) {
        this.no = no;
    }

    public MessageAttributePO getMaybe() {
        return maybe;
    }

    public void setMaybe(MessageAttributePO maybe) {
        this.maybe = maybe;
    }

}
