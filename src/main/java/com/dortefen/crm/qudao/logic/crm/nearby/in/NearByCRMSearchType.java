/*
 * Four search scopes; their ordinals follow declaration order.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

/**
 * 附近商机跟进中的搜索
 */
public enum NearByCRMSearchType {
    ALL, PRIVATE, TMP, PUBLIC,
}
