package com.welbefen.kit;

/**
 * The operations a sync entry applies to a field of a cached object (see
 * JsonFieldUtils.setFieldFromJson): replace the value, or add ids to / remove ids from a list.
 */
public final class SyncHandler {

    public static final String ACTION_REPLACE = "replace";

    public static final String ACTION_ADD = "add";

    public static final String ACTION_REMOVE = "remove";

    private SyncHandler() {
    }
}
