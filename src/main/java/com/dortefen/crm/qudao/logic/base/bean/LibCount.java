/*
 * Holds the total and available capacities of two kinds of library. Each setter also passes its
 * value to PrefsUtil.putInt under a fixed key, so setting a field and storing it happen together.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;

import java.io.Serializable;

public class LibCount implements Serializable {

	private static final long serialVersionUID = -9061095480996831598L;

	private int tmpTotal;// 公共库总容量

	private int tmpUseable;// 可用公共库资源容量

	private int privateTotal;// 私有库总容量

	private int privateUseable;// 可用私有库资源容量

	/**
	 * The getters return only the in-memory fields and never read back from PrefsUtil, so a new
	 * instance reports 0 until its setters run.
	 */
	public int getPrivateTotal() {
		return privateTotal;
	}

	public int getPrivateUseable() {
		return privateUseable;
	}

	public int getTmpTotal() {
		return tmpTotal;
	}

	public int getTmpUseable() {
		return tmpUseable;
	}

	public void setPrivateTotal(int privateTotal) {
		this.privateTotal = privateTotal;
		PrefsUtil.putInt("private_library_input", privateTotal);
	}

	public void setPrivateUseable(int privateUseable) {
		this.privateUseable = privateUseable;
		PrefsUtil.putInt("private_library_count", privateUseable);
	}

	public void setTmpTotal(int tmpTotal) {
		this.tmpTotal = tmpTotal;
		PrefsUtil.putInt("temp_library_input", tmpTotal);
	}

	public void setTmpUseable(int tmpUseable) {
		this.tmpUseable = tmpUseable;
		PrefsUtil.putInt("temp_library_count", tmpUseable);
	}

}
