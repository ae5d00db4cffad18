/*
 * Plain holder pairing a picked contact's name with one phone number, set and read through
 * accessors with no checks.
 */
package com.welbefen.kit.api.bean;

/**
 * A contact picked from the phone's address book.
 */
public class AddressContact {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
