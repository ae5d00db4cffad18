package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.internal.contact.AddPersonalContactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's handle on the contacts screen (MXContactsActivity): header, back key, dialing, the
 * quick buttons of the rows, the order of the first-level options and the host's own options.
 */
public class ContactManager {

    /** Replaces the kit's dialing: called with the contact's id or name, a second text and the number. */
    public interface ContactDialListener {
        void onDial(Context context, String contactIdOrName, String nameOrAvatar, String number);
    }

    /** A tap on one of the host's own options, by its unique key. */
    public interface CustomOptionClickListener {
        void onClick(Context context, String customKey);
    }

    /** Back on the first level of the contacts screen; true when handled. */
    public interface HomeScreenBackListener {
        boolean onBack(Context context);
    }

    private View headerView;
    private HomeScreenBackListener backListener;
    private ContactDialListener dialListener;
    private CustomOptionClickListener customOptionClickListener;
    private List<CustomContactOption> customOptions = new ArrayList<CustomContactOption>();
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;
    private Activity contactsActivity;
    private boolean quickBtnMailEnable = true;
    private boolean quickBtnSMSEnable = true;
    private boolean quickBtnCallEnable = true;
    private boolean quickBtnChatEnable = true;
    private boolean isShowSelectedName = true;
    private boolean inputSearchEnable = true;
    private int multiChatOptionOrder = 1;
    private int ocuOptionOrder = 2;
    private int vipOptionOrder = 3;
    private int companyOptionOrder = 4;

    /**
     * Opens the screen to add personal contacts (from the open contacts screen when there is one).
     */
    public void addContacts(Activity activity) {
        Activity from = contactsActivity != null ? contactsActivity : activity;
        from.startActivity(new Intent(from, AddPersonalContactActivity.class));
    }

    void attachActivity(Activity activity) {
        contactsActivity = activity;
    }

    void detachActivity() {
        contactsActivity = null;
    }

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener listener) {
        networkSwitchListener = listener;
    }

    /**
     * Tells the open contacts screen that the network changed.
     */
    public void switchNetwork(int networkId) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public ContactDialListener getDialListener() {
        return dialListener;
    }

    public void setDialListener(ContactDialListener dialListener) {
        this.dialListener = dialListener;
    }

    public CustomOptionClickListener getCustomOptionClickListener() {
        return customOptionClickListener;
    }

    public void setCustomOptionClickListener(CustomOptionClickListener listener) {
        this.customOptionClickListener = listener;
    }

    public List<CustomContactOption> getCustomOptions() {
        return customOptions;
    }

    public void setCustomOptions(List<CustomContactOption> customOptions) {
        this.customOptions = customOptions;
    }

    public boolean isQuickBtnMailEnable() {
        return quickBtnMailEnable;
    }

    public void setQuickBtnMailEnable(boolean enable) {
        quickBtnMailEnable = enable;
    }

    public boolean isQuickBtnSMSEnable() {
        return quickBtnSMSEnable;
    }

    public void setQuickBtnSMSEnable(boolean enable) {
        quickBtnSMSEnable = enable;
    }

    public boolean isQuickBtnCallEnable() {
        return quickBtnCallEnable;
    }

    public void setQuickBtnCallEnable(boolean enable) {
        quickBtnCallEnable = enable;
    }

    public boolean isQuickBtnChatEnable() {
        return quickBtnChatEnable;
    }

    public void setQuickBtnChatEnable(boolean enable) {
        quickBtnChatEnable = enable;
    }

    /** Whether the selection bar shows the names of the selected contacts. */
    public boolean isIsShowSelectedName() {
        return isShowSelectedName;
    }

    public void setIsShowSelectedName(boolean show) {
        isShowSelectedName = show;
    }

    /** Whether typing in the search box searches at once. */
    public boolean isInputSearchEnable() {
        return inputSearchEnable;
    }

    public void setInputSearchEnable(boolean enable) {
        inputSearchEnable = enable;
    }

    public int getMultiChatOptionOrder() {
        return multiChatOptionOrder;
    }

    public void setMultiChatOptionOrder(int order) {
        multiChatOptionOrder = order;
    }

    public int getOcuOptionOrder() {
        return ocuOptionOrder;
    }

    public void setOcuOptionOrder(int order) {
        ocuOptionOrder = order;
    }

    public int getVipOptionOrder() {
        return vipOptionOrder;
    }

    public void setVipOptionOrder(int order) {
        vipOptionOrder = order;
    }

    public int getCompanyOptionOrder() {
        return companyOptionOrder;
    }

    public void setCompanyOptionOrder(int order) {
        companyOptionOrder = order;
    }
}
