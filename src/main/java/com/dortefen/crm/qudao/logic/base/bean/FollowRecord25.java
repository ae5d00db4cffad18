/*
 * Serializable follow-up record with a separate title and content, creator name and id, creation
 * time, and a text description of the stage flow. It only stores and returns strings and has no
 * logic.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

public class FollowRecord25 implements Serializable {
	/**
	 * A fixed serialVersionUID means that adding or removing fields does not by itself make older
	 * serialized copies unreadable.
	 */
	private static final long serialVersionUID = -5633767529114355944L;

	private String subject;// 内容
	private String createdByName;// 创建者的中文名字
	private String createdOn;// 日期
	private String createdByBspId;// 创建者id
	/**
	 * Stored as an already formatted string; nothing here builds or parses it.
	 */
	private String stageDirectionString;// 加单流程字符串形式描述
	private String title;// 标题

	public String getCreatedByBspId() {
		return createdByBspId;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public String getStageDirectionString() {
		return stageDirectionString;
	}

	public String getSubject() {
		return subject;
	}

	public String getTitle() {
		return title;
	}

	public void setCreatedByBspId(String createdByBspId) {
		this.createdByBspId = createdByBspId;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setStageDirectionString(String stageDirectionString) {
		this.stageDirectionString = stageDirectionString;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
