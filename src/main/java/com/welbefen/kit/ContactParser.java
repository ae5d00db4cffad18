/*
 * Turns a JSON array of contact items into departments and people, keeping the input order.
 * parseContacts classifies each item with isDepartment and then maps its fields with
 * parseDepartment or parsePeople. The deptId from the caller becomes the parent of any item that
 * does not name its own department. The class holds no state, so one instance can parse any number
 * of lists.
 */
package com.welbefen.kit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contact list items from server JSON: departments ({type:"department", id, dept_id,
 * dept_code, full_name, short_name, parent_dept_id, parent_dept_code}) and people (every other
 * item: {id, name, login_name, email, avatar_url, cellvoice1|cellvoice, preferred_mobile,
 * workvoice, call_phones, pinyin, short_pinyin, role_code, dept_id, dept_code, dept_name,
 * email_exts}).
 */
public class ContactParser {

    /**
     * The items in order. deptId is the department the list belongs to (-999 for none); it is the
     * parent of items that do not name their own department.
     */
    public List<IContact> parseContacts(JSONArray array, int deptId) {
        // The result is never null: a null array gives an empty list.
        List<IContact> contacts = new ArrayList<IContact>();
        if (array == null) {
            return contacts;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            // Null entries are skipped, so the result can be shorter than the array.
            if (json == null) {
                continue;
            }
            if (isDepartment(json)) {
                contacts.add(parseDepartment(json, deptId));
            } else {
                contacts.add(parsePeople(json, deptId));
            }
        }
        return contacts;
    }

    private static boolean isDepartment(JSONObject json) {
        String type = json.getString("type");
        // An explicit type decides on its own, so an item typed "person" that also has a full_name
        // is still parsed as a person. Only items without a type fall back to checking for
        // full_name.
        if (type != null) {
            return "department".equals(type);
        }
        return json.containsKey("full_name");
    }

    private static ContactDepartment parseDepartment(JSONObject json, int deptId) {
        ContactDepartment dept = new ContactDepartment(IContact.ContactType.DEPARTMENT);
        dept.setId(json.getIntValue("id"));
        // dept_id falls back to id, so {id:12} yields a department with both id and dept_id set to
        // 12.
        dept.setDept_id(json.containsKey("dept_id") ? json.getIntValue("dept_id") : json.getIntValue("id"));
        dept.setDept_code(json.getString("dept_code"));
        dept.setFull_name(json.getString("full_name"));
        // A department without a short_name uses its full_name, so there is always something to
        // display when full_name is present.
        dept.setShort_name(json.getString("short_name") != null ? json.getString("short_name") : json.getString("full_name"));
        // The parent falls back to the list's deptId. For example, parseContacts(array, 5) gives a
        // department lacking parent_dept_id a parent of 5.
        dept.setParentDeptID(json.containsKey("parent_dept_id") ? json.getIntValue("parent_dept_id") : deptId);
        dept.setParent_dept_code(json.getString("parent_dept_code"));
        return dept;
    }

    private static ContactPeople parsePeople(JSONObject json, int deptId) {
        ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
        // The item's id fills both the contact id and the person id.
        people.setId(json.getIntValue("id"));
        people.setPerson_id(json.getIntValue("id"));
        people.setPerson_name(json.getString("name"));
        people.setLogin_name(json.getString("login_name"));
        people.setEmail(json.getString("email"));
        people.setEmail_exts(json.getString("email_exts"));
        people.setAvatar_url(json.getString("avatar_url"));
        // cellvoice1 takes precedence, and cellvoice is read only when cellvoice1 is absent.
        people.setMobile_number(json.getString("cellvoice1") != null ? json.getString("cellvoice1") : json.getString("cellvoice"));
        people.setPreferred_mobile(json.getString("preferred_mobile"));
        people.setWork_number(json.getString("workvoice"));
        people.setCall_phones(json.getString("call_phones"));
        people.setPinyin(json.getString("pinyin"));
        people.setShort_pinyin(json.getString("short_pinyin"));
        // fastjson's getIntValue yields 0 when role_code is missing.
        people.setRole_code(json.getIntValue("role_code"));
        people.setDept_code(json.getString("dept_code"));
        people.setDept_name(json.getString("dept_name"));
        // Here dept_id names the person's own department. It is only replaced by the list's deptId
        // when the key is missing entirely.
        people.setParentDeptID(json.containsKey("dept_id") ? json.getIntValue("dept_id") : deptId);
        return people;
    }
}
