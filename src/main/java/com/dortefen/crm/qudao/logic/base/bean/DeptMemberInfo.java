/*
 * Holds one department member's ids and names as plain fields with getters and setters and no
 * logic. The fixed serialVersionUID keeps serialized copies compatible when fields change.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

public class DeptMemberInfo implements Serializable {
	private static final long serialVersionUID = -4963618034920869193L;

	private String bspId;// 员工Id
	private String deptId;// bsp部门Id
	private String name;// 中文名
	private String oaName;// oa名
	private String ownerId;// 归属Id
	/**
	 * Plain int with no named constants here, so it stays 0 until setType is called.
	 */
	private int type;

	public String getBspId() {
		return bspId;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getName() {
		return name;
	}

	public String getOaName() {
		return oaName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public int getType() {
		return type;
	}

	public void setBspId(String bspId) {
		this.bspId = bspId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOaName(String oaName) {
		this.oaName = oaName;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setType(int type) {
		this.type = type;
	}

}
