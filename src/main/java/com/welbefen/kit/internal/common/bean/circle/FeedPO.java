package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * The work-circle feed kept in LocalCache under "message_feed".
 */
public class FeedPO implements Serializable {
    private static final long serialVersionUID = 1L;
}
