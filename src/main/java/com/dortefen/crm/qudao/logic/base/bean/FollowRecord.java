/*
 * Serializable follow-up record that holds the subject, creator name and id, creation time and
 * follow tag as strings, with getters, setters and a toString for logging.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

public class FollowRecord implements Serializable {

	private String subject;// 标题
	private String createdByName;// 创建者的中文名字
	private String createdOn;// 日期
	private String followTag;// 跟进类型
	private String createdByBspId;// 创建者id
	/**
	 * traceType and tagName are public and have no accessors. toString below leaves them out, so
	 * they are reached only by direct field access.
	 */
	public String traceType;
	public String tagName;

	public String getCreatedByBspId() {
		return createdByBspId;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public String getFollowTag() {
		return followTag;
	}

	public String getSubject() {
		return subject;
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

	public void setFollowTag(String followTag) {
		this.followTag = followTag;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		// A null field is printed as the word null.
		return "FollowRecord [subject=" + subject + ", createdByName="
				+ createdByName + ", createdOn=" + createdOn + ", followTag="
				+ followTag + ", createdByBspId=" + createdByBspId + "]";
	}

}
