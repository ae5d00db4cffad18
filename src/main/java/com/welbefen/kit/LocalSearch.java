package com.welbefen.kit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a message list shows: the messages of the named search restricted to the added folders of
 * the added accounts (by uuid). No folder added means INBOX, no account added every account.
 */
public class LocalSearch implements Serializable {
    private final String name;
    private final List<String> folders = new ArrayList<String>();
    private final List<String> accountUuids = new ArrayList<String>();

    public LocalSearch(String name) {
        this.name = name;
    }

    public void addFolder(String folderName) {
        folders.add(folderName);
    }

    public void addAccount(String accountUuid) {
        accountUuids.add(accountUuid);
    }

    public String getName() {
        return name;
    }

    public List<String> getFolderNames() {
        return folders;
    }

    public List<String> getAccountUuids() {
        return accountUuids;
    }
}
