/*
 * Maps customer library type IDs "1" to "10" to their labels and tells whether a label names one
 * of the private types.
 */
package com.dortefen.crm.qudao.api.tools;

/**
 * 客户库类型字典表
 *
 */
public enum LibTypeDic {
    ITEM_1("1", "待分配库"),
    ITEM_2("2", "公海"),
    ITEM_3("3", "废弃库"),
    ITEM_4("4", "黑名单"),
    ITEM_5("5", "临时库"),
    ITEM_6("6", "私有库"),
    ITEM_7("7", "部门临时库"),
    ITEM_8("8", "新签转续费库"),
    ITEM_9("9", "已成单"),
    ITEM_10("10", "待释放库");
    private final String mId;
    private final String mDefaultValue;

    LibTypeDic(final String mId, final String mDefaultValue) {
        this.mId = mId;
        this.mDefaultValue = mDefaultValue;
    }

    public static String fromValue(final String value) {

        for (LibTypeDic item : LibTypeDic.values()) {
            if (item.getDefaultValue().equals(value)) {
                return item.getId();
            }
        }
        // Returns "-1" rather than null when nothing matches, so judgePrivate can always parse the
        // result.
        return "-1";
    }

    /**
     * True only for IDs 5, 6 and 7. For example, "私有库" gives "6", which is true, and an unknown
     * label gives -1, which is false.
     */
    public static boolean judgePrivate(final String value) {
        int id = Integer.parseInt(fromValue(value));
        return id == 5 || id == 6 || id == 7;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getId() {
        return mId;
    }
}
