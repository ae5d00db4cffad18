package com.dortefen.crm.qudao.logic.base.in;

/**
 * Tells an EventListener which action an item view raised.
 */
public enum EventType {
    // 目标枚举查看
    DETAIL,
    // 目标枚举签到
    SIGN,
    // 目标枚举编辑
    EDIT,
    // 目标枚举电话
    CALL,
    // 目标枚举删除
    DELETE,
    // 目标枚举更新
    UPDATE,
    // 目标枚举加载
    LOADING,
    // 目标枚举全部
    ALL,
    // 目标枚举一个
    ONE,
    // 点击事件
    CLICK_ITEM,
    // 确定
    CONFIRM,
    // 选中
    SELECT,
    // 联系人
    CONTACTS,
}
