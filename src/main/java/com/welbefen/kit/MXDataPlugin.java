package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.api.bean.ShareLink;

/**
 * Hooks the host app registers into the kit's data views. A share-link listener sees every tap on
 * a shared link in the work circle before the kit opens it.
 */
public class MXDataPlugin {

    /**
     * Returns true when it has handled the link; the kit then does not open it.
     */
    public interface MXShareLinkListener {
        boolean onLinkClicked(Context context, ShareLink link);
    }

    private static final MXDataPlugin instance = new MXDataPlugin();

    private MXShareLinkListener shareLinkListener;

    public static MXDataPlugin getInstance() {
        return instance;
    }

    /**
     * Null until the host app sets one.
     */
    public MXShareLinkListener getMXShareLinkListener() {
        return shareLinkListener;
    }

    public void setMXShareLinkListener(MXShareLinkListener listener) {
        this.shareLinkListener = listener;
    }
}
