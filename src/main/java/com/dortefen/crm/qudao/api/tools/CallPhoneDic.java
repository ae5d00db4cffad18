/*
 * Maps between call-type IDs "1" to "3" and their display labels.
 */
package com.dortefen.crm.qudao.api.tools;

/**
 * 呼叫去电类型字典表
 *
 */
public enum CallPhoneDic {

    /**
     * The id strings are what fromValue returns; the labels are what it matches against.
     */
    ITEM_1("1", "本地拨打"),
    ITEM_2("2", "免费拨打"),
    ITEM_3("3", "拷贝电话");
    private final String mId;
    private final String mDefaultValue;

    CallPhoneDic(final String mId, final String mDefaultValue) {
        this.mId = mId;
        this.mDefaultValue = mDefaultValue;
    }

    // defaultValue -> id
    public static String fromValue(final String value) {

        // Linear scan comparing labels exactly. An unknown label, or null, returns null, because
        // equals is called on the stored label and not on the argument.
        for (CallPhoneDic item : CallPhoneDic.values()) {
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
