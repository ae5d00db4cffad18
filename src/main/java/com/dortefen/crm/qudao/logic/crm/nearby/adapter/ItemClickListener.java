/*
 * Click callback carrying the row position, an int type code and the clicked view.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(int position, int type, View v);
}
