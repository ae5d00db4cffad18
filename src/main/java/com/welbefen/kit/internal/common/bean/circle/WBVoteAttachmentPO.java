/*
 * Holds a poll post as a serializable bean: its title, the URL a vote goes to, start and end
 * dates, the allowed number of options, the user's own selection, counters, flags and the list of
 * options. Every field is stored as received with no parsing, so the dates and option quantities
 * stay text and a caller must convert them before comparing. select_index keeps the chosen indexes
 * as comma-separated text, and those can be matched against the index of each WBVoteOptionPO in
 * options.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A poll post.
 */
public class WBVoteAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    // where a vote is sent
    private String api_url;
    private String start_date;
    private String end_date;
    /**
     * Kept as text, not as an int; a caller comparing it with a number of picked options must
     * parse it first, and Integer.parseInt throws on null or empty text.
     */
    private String min_option_quantity;
    private String max_option_quantity;
    // indexes the user voted for, comma-separated
    private String select_index;
    /**
     * A total of its own, separate from each option's users_count; nothing here keeps the two in
     * agreement.
     */
    private int users_voted;
    private boolean can_modify;
    private boolean has_voted;
    /**
     * Starts as an empty list, so getOptions is non-null before any setter runs; passing null to
     * setOptions removes that guarantee.
     */
    private ArrayList<WBVoteOptionPO> options = new ArrayList<WBVoteOptionPO>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getMin_option_quantity() {
        return min_option_quantity;
    }

    public void setMin_option_quantity(String min_option_quantity) {
        this.min_option_quantity = min_option_quantity;
    }

    public String getMax_option_quantity() {
        return max_option_quantity;
    }

    public void setMax_option_quantity(String max_option_quantity) {
        this.max_option_quantity = max_option_quantity;
    }

    public String getSelect_index() {
        return select_index;
    }

    public void setSelect_index(String select_index) {
        this.select_index = select_index;
    }

    public int getUsers_voted() {
        return users_voted;
    }

    public void setUsers_voted(int users_voted) {
        this.users_voted = users_voted;
    }

    public boolean isCan_modify() {
        return can_modify;
    }

    public void setCan_modify(boolean can_modify) {
        this.can_modify = can_modify;
    }

    public boolean isHas_voted() {
        return has_voted;
    }

    public void setHas_voted(boolean has_voted) {
        this.has_voted = has_voted;
    }

    public ArrayList<WBVoteOptionPO> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<WBVoteOptionPO> options) {
        this.options = options;
    }

}
