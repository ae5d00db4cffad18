/*
 * Turns fastjson objects into account, identity, group, menu and person beans. parseIdentity
 * passes the identity's joined_groups array to fillIdentityGroups, which splits the entries into
 * plain groups and categories. Each category's own groups go through fillCategoryGroups. Both
 * paths fill GroupPO beans with fillGroup, store them in DataCache and record the group ids as
 * strings on the owning bean. Missing numeric or boolean fields come back from fastjson's
 * getIntValue and getBooleanValue as 0 and false, and missing strings come back as null.
 */
package com.welbefen.kit;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.MenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;

import java.util.ArrayList;
import java.util.List;

public class UserBeanParser {

    /**
     * has_joined is set to "true" for every group regardless of the JSON, and a null object leaves
     * p untouched.
     */
    private void fillGroup(GroupPO p, JSONObject json) {
        if (json != null) {
            p.setId(json.getIntValue("id"));
            p.setName(json.getString("name"));
            p.setPublic(json.getBooleanValue("public"));
            p.setUpdates_count(json.getIntValue("updates_count"));
            p.setMembers_count(json.getIntValue("members_count"));
            p.setApi_url(json.getString("api_url"));
            p.setAvatar_url(json.getString("avatar_url"));
            p.setWeb_url(json.getString("web_url"));
            p.setAdmin(json.getBooleanValue("admin"));
            p.setType(json.getString("type"));
            p.setMain(json.getBooleanValue("main"));
            p.setHas_joined("true");
            p.setFree_leave(json.getBooleanValue("free_leave"));
            p.setGroup_type(json.getString("group_type"));
        }
    }

    private void fillCategoryGroups(UserGroupCategory c, JSONArray groups) {
        if (groups != null) {
            List<String> g = new ArrayList<String>();
            List<GroupPO> gl = new ArrayList<GroupPO>();
            for (Object obj : groups) {
                // Each element is cast to JSONObject, so a non-object entry throws
                // ClassCastException.
                JSONObject json = (JSONObject)obj;
                GroupPO p = new GroupPO();
                fillGroup(p, json);
                // Tags each group with the category's id, so c's id must already be set before
                // this call, as fillIdentityGroups does.
                p.setCategory_id(c.getId());
                gl.add(p);
                g.add(String.valueOf(p.getId()));
            }
            // Each category's groups are saved to DataCache here, separately from the top-level
            // groups saved at the end of fillIdentityGroups.
            DataCache.getInstance().saveGroupList(gl);
            c.setGroups(g);
        }
    }

    private void fillIdentityGroups(UserIdentity u, JSONArray jsonArray) {
        if (jsonArray != null) {
            List<String> joined_groups = new ArrayList<String>();
            List<UserGroupCategory> categories = new ArrayList<UserGroupCategory>();
            List<String> groups = new ArrayList<String>();
            List<GroupPO> gl = new ArrayList<GroupPO>();
            for (Object obj : jsonArray) {
                JSONObject json = (JSONObject)obj;
                String type = json.getString("type");
                // Any entry whose type is not exactly "category", including one with no type, is
                // treated as a plain group.
                if (type == null || "".equals(type) || !"category".equals(type)) {
                    GroupPO p = new GroupPO();
                    fillGroup(p, json);
                    gl.add(p);
                    groups.add(String.valueOf(p.getId()));
                } else {
                    UserGroupCategory category = new UserGroupCategory();
                    category.setId(json.getIntValue("id"));
                    category.setName(json.getString("name"));
                    category.setCategory_type(json.getIntValue("category_type"));
                    category.setOrder_number(json.getIntValue("order_number"));
                    category.setLimit_size(json.getIntValue("limit_size"));
                    category.setType(type);
                    fillCategoryGroups(category, json.getJSONArray("groups"));
                    categories.add(category);
                    // Category group ids are collected first, and the top-level ids are appended
                    // after the loop; for example, a category with groups 3 and 4 plus top-level
                    // group 9 gives [3, 4, 9].
                    if (category.getGroups() != null && !category.getGroups().isEmpty()) {
                        joined_groups.addAll(category.getGroups());
                    }
                }

            }
            // Only top-level groups are saved here. A null array leaves all of the identity's
            // group lists unset.
            DataCache.getInstance().saveGroupList(gl);
            u.setDisplayGroupCategories(categories);
            u.setDisplayGroups(groups);
            if (groups != null && !groups.isEmpty()) {
                joined_groups.addAll(groups);
            }
            u.setJoined_groups(joined_groups);
        }
    }

    public UserIdentity parseIdentity(Context context, JSONObject json) {
        if (json == null)
            return null;

        UserIdentity u = new UserIdentity();
        u.setId(json.getIntValue("id"));
        u.setName(json.getString("name"));
        u.setNetwork_id(json.getIntValue("network_id"));
        u.setNetwork_name(json.getString("network_name"));
        u.setExternal_network(json.getBooleanValue("external_network"));
        u.setAvatar_url(json.getString("avatar_url"));
        u.setAdmin(json.getBooleanValue("admin"));
        u.setType(json.getString("type"));
        JSONArray jsonArray = json.getJSONArray("joined_groups");
        fillIdentityGroups(u, jsonArray);

        u.setHome_user(json.getBooleanValue("home_user"));
        u.setFollowing_feed_unseen_count(json.getIntValue("following_feed_unseen_count"));
        u.setDept_id(json.getIntValue("dept_id"));
        u.setDept_code(json.getString("dept_code"));
        u.setDept_name(json.getString("dept_name"));
        u.setArea_code(json.getString("area_code"));

        return u;
    }

    public UserAccount parseUserAccount(JSONObject json) {
        if (json == null)
            return null;
        UserAccount ua = new UserAccount();
        ua.setAccount_id(json.getIntValue("account_id"));
        ua.setEmail(json.getString("email"));
        ua.setLogin_name(json.getString("login_name"));
        ua.setFeedback_channel(json.getString("feedback_channel"));
        ua.setPush_client_id(json.getIntValue("push_client_id"));
        ua.setPush_channel_id(json.getString("push_channel_id"));
        return ua;
    }

    public ConversationOcuInfo parseOcuInfo(JSONObject ocu_json) {
        if (ocu_json != null) {
            // Expects a wrapper object: a null input, or one with no ocu_info key, returns null.
            JSONObject json = ocu_json.getJSONObject("ocu_info");
            if (json != null) {
                ConversationOcuInfo ocu = new ConversationOcuInfo();
                ocu.construct(json);
                return ocu;
            }
        }
        return null;
    }

    public MenuInfo parseMenuInfo(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            MenuInfo mi = new MenuInfo();
            mi.setId(obj.getIntValue("id"));
            mi.setName(obj.getString("name"));
            // The JSON field display_order feeds the bean's order property.
            mi.setOrder(obj.getIntValue("display_order"));
            mi.setIdentifier(obj.getString("identifier"));
            JSONObject json = obj.getJSONObject("ocu_info");
            if (json != null) {
                ConversationOcuInfo ocu = new ConversationOcuInfo();
                ocu.construct(json);
                // Only the nested info's id is kept, as a string; without ocu_info, the ocu id
                // stays unset.
                mi.setOcuId(String.valueOf(ocu.getId()));
            }
            return mi;
        }
    }

    public ConversationMenuInfo parseConversationMenuInfo(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            ConversationMenuInfo cmi = new ConversationMenuInfo();
            cmi.setId(obj.getIntValue("id"));
            cmi.setName(obj.getString("name"));
            cmi.setAvatar_url(obj.getString("avatar_url"));
            cmi.setFollowed_by_current(obj.getBooleanValue("followed_by_current"));
            cmi.setType(obj.getString("type"));
            JSONObject json = obj.getJSONObject("ocu_info");
            if (json != null) {
                ConversationOcuInfo ocu = new ConversationOcuInfo();
                ocu.construct(json);
                cmi.setOcuId(String.valueOf(ocu.getId()));
            }
            return cmi;
        }
    }

    public WBPersonPO parsePerson(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            WBPersonPO p = new WBPersonPO();
            // The role code is fixed at 3 for every person built here, and only id, avatar_url and
            // name are read from the JSON.
            p.setRole_code(3);
            p.setId(json.getIntValue("id"));
            p.setAvatar_url(json.getString("avatar_url"));
            p.setName(json.getString("name"));
            return p;
        }
    }
}
