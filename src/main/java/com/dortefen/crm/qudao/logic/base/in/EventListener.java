package com.dortefen.crm.qudao.logic.base.in;

import android.os.Bundle;

/**
 * Item views use this to report an action, its position and data back.
 */
public interface EventListener {

    /**
     * 监听事件
     * 
     * @param eventType
     *            枚举类型
     * @param pos
     *            位置
     * @param event
     *            数据
     * @param extras
     *            附带信息
     */
    public void onEvent(EventType eventType, int pos, Object event, Bundle extras);
}
