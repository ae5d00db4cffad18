package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of users attached to a post (liked by, bookmarked by, an activity answer): their ids as
 * text and the server's count.
 */
public class MessageAttributePO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private List<String> ids = new ArrayList<String>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

}
