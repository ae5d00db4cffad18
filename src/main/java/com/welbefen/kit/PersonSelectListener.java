/*
 * Callback contract: one method receives a View for file selection, and the other receives the
 * selected WBPersonPO list.
 */
package com.welbefen.kit;

import android.view.View;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.util.List;

public interface PersonSelectListener {

	public void onSelectedFile(View view);

	public void onPersonsSelected(List<WBPersonPO> persons);
}
