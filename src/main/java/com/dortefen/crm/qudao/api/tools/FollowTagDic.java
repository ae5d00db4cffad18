/*
 * Lists follow-up statuses, each pairing a numeric-string ID with a display label that includes a
 * progress percentage. It converts a label back to its ID and lists the labels for display.
 */
package com.dortefen.crm.qudao.api.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟进状态字典表
 *
 */
public enum FollowTagDic {

    /**
     * Declaration order runs from 0% to 80%, not by ID, so IDs 18030, 18050, 18020 and 18040
     * appear out of numeric order.
     */
    ITEM_0("18010", "未处理(0%)"),
    ITEM_1("18030", "处理中-无人接听，联系人不在(20%)"),
    ITEM_2("18050","处理中-约定再次呼出回访(40%)"),
    ITEM_3("18020", "处理中-客户考虑，有意购买产品(60%)"),
    ITEM_4("18040", "处理中-客户将签约或将付款(80%)");
    private final String mId;
    private final String mDefaultValue;

    FollowTagDic(final String mId, final String mDefaultValue) {
        this.mId = mId;
        this.mDefaultValue = mDefaultValue;
    }

    /**
     * Exact label match returns the ID; anything else, including null, returns null.
     */
    public static String fromValue(final String value) {

        for (FollowTagDic item : FollowTagDic.values()) {
            if (item.getDefaultValue().equals(value)) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * Labels come out in declaration order, so position n in the list is the constant with ordinal
     * n.
     */
    public static List<String> getContentList() {
        List<String> list = new ArrayList<>();
        for (int i = 0 ; i < FollowTagDic.values().length; i++) {
            list.add(FollowTagDic.values()[i].getDefaultValue());
        }
        return list;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getId() {
        return mId;
    }
}
