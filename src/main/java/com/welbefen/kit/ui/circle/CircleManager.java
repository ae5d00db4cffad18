package com.welbefen.kit.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's handle on the work circle (MXCircleActivity): the group shown, the header, back key
 * and group pop-up, and posting to a circle.
 */
public class CircleManager {

    /** The circle screen switched to another group. */
    public interface OnGroupChangeListener {
        void onGroupChange(MXCircleGroup group);
    }

    /** Back on the circle screen; true when handled. */
    public interface HomeScreenBackListener {
        boolean onBack(Context context);
    }

    private View headerView;
    private HomeScreenBackListener backListener;
    private OnGroupChangeListener onGroupChangeListener;
    private CirclePopCenter circlePopCenter;
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;
    private int currentGroupId = -1;
    private boolean autoRefresh;

    /**
     * Makes groupId the group the circle shows and tells the group-change listener.
     */
    public void switchToGroup(int groupId) {
        currentGroupId = groupId;
        if (onGroupChangeListener != null) {
            MXCircleGroup group = getJoinedGroup().get(groupId);
            if (group == null) {
                group = new MXCircleGroup();
                group.setGroupId(groupId);
            }
            onGroupChangeListener.onGroupChange(group);
        }
    }

    /** The group last switched to, or -1. */
    public int getCurrentGroupId() {
        return currentGroupId;
    }

    /**
     * The groups the current identity has joined, by group id, in the identity's order.
     */
    public Map<Integer, MXCircleGroup> getJoinedGroup() {
        return joinedGroups(currentIdentity());
    }

    /**
     * Opens the screen to write a new circle message.
     */
    public void shareToCircle(Activity activity) {
        activity.startActivity(new Intent(activity, NewMessageTextActivity.class));
    }

    /**
     * Posts the link, with title as the message text, to the main group (or else the first joined
     * group) of the identity in the given network.
     */
    public void shareToCircle(Context context, int networkId, ShareLink link, String title, final MXApiCallback callback) {
        UserIdentity identity = null;
        UserAccount account = DataCache.getInstance().getCurrentUser();
        if (account != null && account.getIdentityMap() != null) {
            for (UserIdentity candidate : account.getIdentityMap().values()) {
                if (candidate.getNetwork_id() == networkId) {
                    identity = candidate;
                }
            }
        }
        int groupId = -1;
        for (MXCircleGroup group : joinedGroups(identity).values()) {
            GroupPO po = DataCache.getInstance().getGroups().get(String.valueOf(group.getGroupId()));
            if (groupId == -1 || (po != null && po.isMain())) {
                groupId = group.getGroupId();
            }
        }
        if (groupId == -1) {
            MXError error = new MXError();
            error.setMessage(context.getString(R.string.mx_error_msg_parameter_error));
            callback.onFail(error);
            return;
        }
        callback.onLoading();
        new MessageApi().sendMessage(groupId, null, null, title, link, null, new ApiCallback(context) {
            @Override
            public void success(Object result) {
                callback.onSuccess();
            }

            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }
        });
    }

    public void switchNetwork(int networkId) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }
    }

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener listener) {
        networkSwitchListener = listener;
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

    public OnGroupChangeListener getOnGroupChangeListener() {
        return onGroupChangeListener;
    }

    public void setOnGroupChangeListener(OnGroupChangeListener listener) {
        this.onGroupChangeListener = listener;
    }

    /** The group pop-up of the open circle screen, or null. */
    public CirclePopCenter getCirclePopCenter() {
        return circlePopCenter;
    }

    public void setCirclePopCenter(CirclePopCenter circlePopCenter) {
        this.circlePopCenter = circlePopCenter;
    }

    /** Whether the circle screen reloads by itself when shown. */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    private static UserIdentity currentIdentity() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        return account == null ? null : account.getCurrentIdentity();
    }

    private static Map<Integer, MXCircleGroup> joinedGroups(UserIdentity identity) {
        Map<Integer, MXCircleGroup> result = new LinkedHashMap<Integer, MXCircleGroup>();
        List<String> ids = identity == null ? null : identity.getJoined_groups();
        if (ids == null) {
            return result;
        }
        Map<String, GroupPO> groups = DataCache.getInstance().getGroups();
        for (String id : ids) {
            GroupPO po = groups.get(id);
            MXCircleGroup group = new MXCircleGroup();
            group.setGroupId(Integer.parseInt(id));
            group.setName(po == null ? null : po.getName());
            result.put(group.getGroupId(), group);
        }
        return result;
    }
}
