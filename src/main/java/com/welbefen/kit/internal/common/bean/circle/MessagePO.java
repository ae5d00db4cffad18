package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.GroupPO;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A work-circle message as a list shows it: the post, its group and thread, and the replies
 * loaded so far (oldest first).
 */
public class MessagePO implements Serializable {
    private static final long serialVersionUID = 1L;

    /** What a post is; decides which of the post's parts holds its title. */
    public enum MessageType {
        MESSAGE_TYPE_TEXT, MESSAGE_TYPE_TASK, MESSAGE_TYPE_ACTIVITY, MESSAGE_TYPE_POLL,
        MESSAGE_TYPE_ANNOUCEMENT
    }

    private MessageType type;
    private MessageItemPO messageItemPO;
    private GroupPO groupPO;
    private ThreadPO threadVO = new ThreadPO();
    private List<MessagePO> replyList = new ArrayList<MessagePO>();
    // first item of the posts that are new since the last visit
    private boolean newsMarkItem;

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public MessageItemPO getMessageItemPO() {
        return messageItemPO;
    }

    public void setMessageItemPO(MessageItemPO messageItemPO) {
        this.messageItemPO = messageItemPO;
    }

    public GroupPO getGroupPO() {
        return groupPO;
    }

    public void setGroupPO(GroupPO groupPO) {
        this.groupPO = groupPO;
    }

    public ThreadPO getThreadVO() {
        return threadVO;
    }

    public void setThreadVO(ThreadPO threadVO) {
        this.threadVO = threadVO;
    }

    public List<MessagePO> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<MessagePO> replyList) {
        this.replyList = replyList;
    }

    public boolean isNewsMarkItem() {
        return newsMarkItem;
    }

    public void setNewsMarkItem(boolean newsMarkItem) {
        this.newsMarkItem = newsMarkItem;
    }

}
