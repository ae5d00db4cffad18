/*
 * Maps release-reason IDs to their display labels through a linear label lookup.
 */
package com.dortefen.crm.qudao.api.tools;

/**
 * 线索关联释放去电类型字典表
 *
 */
public enum RelRelDic {

    /**
     * IDs are not contiguous or sorted (12, 21–27, 7), so callers must go by getId rather than by
     * ordinal.
     */
    ITEM_12("12", "电话始终无法接通"),
    ITEM_21("21", "电话错误"),
    ITEM_22("22", "联系人错误"),
    ITEM_23("23", "公司名称错误"),
    ITEM_24("24", "客户多次被骚扰"),
    ITEM_25("25", "客户无需求"),
    ITEM_7("7", "客户拒绝和58合作"),
    ITEM_26("26", "重复商机"),
    ITEM_27("27", "禁签行业");
    private final String mId;
    private final String mDefaultValue;

    RelRelDic(final String mId, final String mDefaultValue) {
        this.mId = mId;
        this.mDefaultValue = mDefaultValue;
    }

    // defaultValue -> id
    public static String fromValue(final String value) {

        // Exact label match returns the ID; no match, or null, returns null.
        for (RelRelDic item : RelRelDic.values()) {
            if (item.getDefaultValue().equals(value)) {
                return item.getId();
            }
        }
        return null;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getId() {
        return mId;
    }
}
