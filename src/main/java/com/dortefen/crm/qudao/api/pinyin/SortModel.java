/*
 * Serializable bean pairing a key and value with the sortLetters string that PinyinComparator
 * orders on. Fields are protected so subclasses can set them directly.
 */
package com.dortefen.crm.qudao.api.pinyin;

import java.io.Serializable;

public class SortModel implements Serializable {
	
	protected String sortLetters;  //显示数据拼音的首字母
	protected String key;  //key -> value
	protected String value;

	/**
	 * Fixed ID so serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 8619695543705334527L;

	public String getKey() {
		return key;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
