package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.AddressContact;

import java.util.List;

/**
 * Receives the address-book contacts picked through MXAPI.selectAddressContacts.
 */
public interface AddressContactsCallback extends MXApiCallback {
    void onResult(List<AddressContact> contacts);
}
