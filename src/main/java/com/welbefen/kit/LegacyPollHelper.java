package com.welbefen.kit;

import android.content.Context;

/**
 * The body of a circle message in the legacy rows: the same parts as PluginPollHelper
 * (text, poll, activity, announcement), never highlighted.
 */
@Deprecated
public class LegacyPollHelper extends PluginPollHelper {

    public LegacyPollHelper(Context context, CircleCallback listener) {
        super(context, false, listener);
    }
}
