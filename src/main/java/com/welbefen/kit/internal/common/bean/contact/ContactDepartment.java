/*
 * Represents a department node in the contact tree, carrying both int ids and text codes for
 * itself and for its parent. The contact type is fixed by the constructor and has no setter, so it
 * is chosen once per object. Until setDept_id runs, dept_id holds -1, the root marker.
 */
package com.welbefen.kit.internal.common.bean.contact;

/**
 * A department in the contact tree. A new one stands for the root of the tree (dept_id -1)
 * until its id is set.
 */
public class ContactDepartment implements IContact {
    private static final long serialVersionUID = 1L;

    private ContactType contactType;
    private int id;
    /**
     * The -1 default marks the tree root, so a caller can test dept_id == -1 to tell that no real
     * department id has been set yet.
     */
    private int dept_id = -1;
    private String dept_code;
    private String full_name;
    private String short_name;
    /**
     * Returned through IContact.getParentDeptID; unlike dept_id it defaults to 0, not -1, when
     * never set.
     */
    private int parentDeptID;
    private String parent_dept_code;

    /**
     * The only place contactType is assigned, so the type given here stays for the object's whole
     * life.
     */
    public ContactDepartment(ContactType contactType) {
        this.contactType = contactType;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public int getParentDeptID() {
        return parentDeptID;
    }

    public void setParentDeptID(int parentDeptID) {
        this.parentDeptID = parentDeptID;
    }

    public String getParent_dept_code() {
        return parent_dept_code;
    }

    public void setParent_dept_code(String parent_dept_code) {
        this.parent_dept_code = parent_dept_code;
    }

}
