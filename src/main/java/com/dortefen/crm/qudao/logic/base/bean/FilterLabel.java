/*
 * Collects filter terms and selected ids under one label, then turns the terms into JSON text.
 * Terms are added, removed or cleared on the value list. The three splice methods each write
 * {"key": label, "value": [...]} in list order and differ only in what each array element holds:
 * the whole key/value pair, only the key, or only the value.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.pinyin.SortModel;

import java.util.ArrayList;
import java.util.List;

public class FilterLabel {
	private List<FilterModel> value = null;
	private String label = null;
	private List<Integer> selectedId = null;

	/**
	 * Both lists are created here, so they are never null and the splice methods can call size()
	 * straight away.
	 */
	public FilterLabel() {
		value = new ArrayList<FilterModel>();
		selectedId = new ArrayList<Integer>();
	}

	public void addFilterTerm(FilterModel model) {
		value.add(model);
	}

	public void addSelectedId(int id) {
		selectedId.add(id);
	}

	public List<FilterModel> getFilterModel() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public List<Integer> getSelectedIdList() {
		return selectedId;
	}

	public void removeFilterTerm(SortModel term) {
		value.remove(term);
	}

	/**
	 * Removes every copy of id, not just the first: after a removal i is stepped back so the
	 * element that slid into slot i is checked too. For example, with [3, 5, 3] and id 3 the list
	 * ends as [5]. The Integer is unboxed before ==, so values are compared by number.
	 */
	public void removeSelectedId(int id) {
		if (selectedId.size() > 0) {
			for (int i = 0; i < selectedId.size(); i++) {
				if (selectedId.get(i) == id) {
					selectedId.remove(i--);
				}
			}
		}
	}

	public void resetFilterTerm() {
		this.value.clear();
	}

	public void resetSelectedId() {
		this.selectedId.clear();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String spliceFilterAll() {
		int count = this.value.size();
		JSONObject object = new JSONObject();
		SortModel model;
		JSONArray arr = new JSONArray();
		object.put("key", this.label);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				model = this.value.get(i);
				JSONObject tempObj = new JSONObject();
				tempObj.put("key", model.getKey());
				tempObj.put("value", model.getValue());
				arr.add(tempObj);
			}
		}
		object.put("value", arr);
		return object.toJSONString();
	}

	public String spliceFilterKey() {
		int count = this.value.size();
		JSONObject object = new JSONObject();
		SortModel model;
		JSONArray arr = new JSONArray();
		object.put("key", this.label);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				model = this.value.get(i);
				arr.add(model.getKey());
			}
		}
		object.put("value", arr);
		return object.toJSONString();
	}

	public String spliceFilterValue() {
		int count = this.value.size();
		JSONObject object = new JSONObject();
		SortModel model;
		JSONArray arr = new JSONArray();
		object.put("key", this.label);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				model = this.value.get(i);
				arr.add(model.getValue());
			}
		}
		object.put("value", arr);
		return object.toJSONString();
	}
}
