/*
 * Holds reminder and pending-item counters as public ints, each starting at zero.
 */
package com.dortefen.crm.qudao.logic.base.bean;

public class AlertCount {
    public int totalRemindNumber = 0;
    public int toBeReleaseNumber = 0;
    public int recommendNumber = 0;
    public int gatheringNumber = 0;
    public int orderNumber = 0;
    public int oaCount = 0;
}
