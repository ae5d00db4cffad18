/*
 * Serializable holder for an event post: title, start, end, confirmation deadline, location,
 * description, and the yes/no/maybe responses. The text fields have plain setters, but apart from
 * title they are read only through getters that take a Context and ignore it.
 */
package com.welbefen.kit.internal.common.bean.circle;

import android.content.Context;
import java.io.Serializable;

/**
 * An activity (event) post. Times are the server's date-time text.
 */
public class ActivityAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String start;
    private String end;
    /**
     * Kept as the server's text, like start and end, with no parsing or comparison done here.
     */
    private String confirm_end_time;
    private String location;
    private String description;
    /**
     * Starts as an empty ActivityResponsePO, so getResponses is non-null unless setResponses is
     * given null. Its three answer objects are also created empty.
     */
    private ActivityResponsePO responses = new ActivityResponsePO();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setConfirm_end_time(String confirm_end_time) {
        this.confirm_end_time = confirm_end_time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ActivityResponsePO getResponses() {
        return responses;
    }

    public void setResponses(ActivityResponsePO responses) {
        this.responses = responses;
    }

    // The context-taking getters return the stored text; the context is what the views pass.

    public String getStart(Context context) {
        return start;
    }

    public String getEnd(Context context) {
        return end;
    }

    public String getConfirm_end_time(Context context) {
        return confirm_end_time;
    }

    public String getLocation(Context context) {
        return location;
    }

    public String getDescription(Context context) {
        return description;
    }
}
