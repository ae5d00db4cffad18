/*
 * Adds a selected flag to SortModel and supplies a Parcelable creator that rebuilds instances from
 * a Parcel.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortefen.crm.qudao.api.pinyin.SortModel;

public class FilterModel extends SortModel {
	public static final Parcelable.Creator<FilterModel> CREATOR = new Parcelable.Creator<FilterModel>() {

		@Override
		public FilterModel createFromParcel(Parcel source) {
			FilterModel model = new FilterModel();
			model.key = source.readString();
			model.value = source.readString();
			model.sortLetters = source.readString();
			// Fields are read in a fixed order (key, value, sortLetters, then an int flag), and
			// the writer must use the same order. An int of 1 means selected; any other value
			// means not selected.
			int selectedInt = source.readInt();
			if (selectedInt == 1) {
				model.selected = true;
			} else {
				model.selected = false;
			}
			return model;
		}

		@Override
		public FilterModel[] newArray(int size) {
			return new FilterModel[size];
		}

	};
	private static final long serialVersionUID = -6400581392420465665L;
	private boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
