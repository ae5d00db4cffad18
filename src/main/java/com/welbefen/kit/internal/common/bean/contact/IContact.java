package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;

/**
 * An entry of a contact list: a person, a department or one of the fixed options.
 */
public interface IContact extends Serializable {

    enum ContactType {
        PEOPLE, DEPARTMENT, OPTION_MULTICHAT, OPTION_SERVICE, OPTION_VIP, OPTION_COMPANY,
        OPTION_RECENT, OPTION_CUSTOM
    }

    ContactType getContactType();

    /** Id of the department the entry sits in. */
    int getParentDeptID();
}
