/*
 * Serializable record for one work-circle post or reply. It holds the ids tying it to its thread,
 * sender and group, the creation time as text, the body, who liked and who bookmarked it, and one
 * slot for each kind of attachment: link, file list, vote, event, announcement and task. Every
 * member is a plain getter or setter. Nothing here checks which attachment slots are filled, so
 * readers must test each one for null.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post (or reply) of the work circle with what is attached to it.
 */
public class MessageItemPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int thread_id;
    private int sender_id;
    private int group_id;
    /**
     * Kept as the server's date-time text, with no parsing or time-zone handling done here.
     */
    private String created_at;
    /**
     * Null until set, so getBody().getPlain() needs a null check on the body first.
     */
    private MessageBodyPO body;
    /**
     * Created empty, so getLiked_by returns a usable object (count 0, empty id list) before any
     * setter runs. bookmarked_by below has no such default and stays null until set.
     */
    private MessageAttributePO liked_by = new MessageAttributePO();
    private MessageAttributePO bookmarked_by;
    private GraphAttachmentPO graphVO;
    /**
     * Declared as ArrayList rather than List, so setAttachments accepts only an ArrayList. It
     * starts as null, not as an empty list.
     */
    private ArrayList<WBNormalMessageAttachmentPO> attachments;
    private WBVoteAttachmentPO voteVO;
    /**
     * Null unless the post carries an event; when set, its responses object comes already built
     * empty.
     */
    private ActivityAttachmentPO activityVO;
    private AnnouceAttachmentPO annouceVO;
    private TaskAttachmentPO taskVO;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public MessageBodyPO getBody() {
        return body;
    }

    public void setBody(MessageBodyPO body) {
        this.body = body;
    }

    public MessageAttributePO getLiked_by() {
        return liked_by;
    }

    public void setLiked_by(MessageAttributePO liked_by) {
        this.liked_by = liked_by;
    }

    public MessageAttributePO getBookmarked_by() {
        return bookmarked_by;
    }

    public void setBookmarked_by(MessageAttributePO bookmarked_by) {
        this.bookmarked_by = bookmarked_by;
    }

    public GraphAttachmentPO getGraphVO() {
        return graphVO;
    }

    public void setGraphVO(GraphAttachmentPO graphVO) {
        this.graphVO = graphVO;
    }

    public ArrayList<WBNormalMessageAttachmentPO> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<WBNormalMessageAttachmentPO> attachments) {
        this.attachments = attachments;
    }

    public WBVoteAttachmentPO getVoteVO() {
        return voteVO;
    }

    public void setVoteVO(WBVoteAttachmentPO voteVO) {
        this.voteVO = voteVO;
    }

    public ActivityAttachmentPO getActivityVO() {
        return activityVO;
    }

    public void setActivityVO(ActivityAttachmentPO activityVO) {
        this.activityVO = activityVO;
    }

    public AnnouceAttachmentPO getAnnouceVO() {
        return annouceVO;
    }

    public void setAnnouceVO(AnnouceAttachmentPO annouceVO) {
        this.annouceVO = annouceVO;
    }

    public TaskAttachmentPO getTaskVO() {
        return taskVO;
    }

    public void setTaskVO(TaskAttachmentPO taskVO) {
        this.taskVO = taskVO;
    }

}
