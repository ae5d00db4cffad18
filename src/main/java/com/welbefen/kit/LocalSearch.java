package com.welbefen.kit;

import java.util.ArrayList;
import java.util.List;

/**
 * What a message list shows: the messages of the named search restricted to the added folders of
 * the added accounts (by uuid).
 */
public class LocalSearch {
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
}
