package com.welbefen.kit;

/**
 * A mailbox entry that is not one account but a search over messages (for example every inbox at
 * once); opening it shows the messages its search finds.
 */
public class FolderMessage implements AccountIdentity {
    private final String uuid;
    private String description;
    private String email;
    private final LocalSearch search;

    public FolderMessage(String uuid, String description, LocalSearch search) {
        this.uuid = uuid;
        this.description = description;
        this.search = search;
    }

    public LocalSearch getSearch() {
        return search;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }
}
