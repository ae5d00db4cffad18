/*
 * Applies a JSON array value to one field of an object through reflection, using the field's
 * public setter and, for string arrays, its getter. Setter and getter names are built from the
 * field name. String and int fields take the array's first element, while String[] fields are
 * replaced, merged or filtered according to a SyncHandler action code.
 */
package com.welbefen.kit;

import com.alibaba.fastjson.JSONArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonFieldUtils {

	/**
	 * Capitalizes only the first letter, so "userName" becomes "setUserName"; null or empty names
	 * give null.
	 */
	public static String toSetterName(String fieldName) {
		if (fieldName == null || fieldName.equals("")) {
			return null;
		}
		return "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}

	public static String toGetterName(String fieldName) {
		if (fieldName == null || fieldName.equals("")) {
			return null;
		}
		return "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}

	public static void setFieldFromJson(String op, Object target, Class<?> clz, String fieldName, JSONArray jsonValue) {
		try {
			Field field = clz.getDeclaredField(fieldName);
			field.setAccessible(true);
			// The setter must be public and take exactly the field's declared type, else getMethod
			// throws and nothing is set.
			Method m = clz.getMethod(toSetterName(field.getName()), field.getType());
			if (field.getGenericType().toString().equals("class java.lang.String")) { // String
				m.invoke(target, jsonValue.getString(0));
			} else if (field.getGenericType().toString().equals("int")) { // int
				// A non-numeric first element throws NumberFormatException, which the catch below
				// only prints.
				m.invoke(target, Integer.parseInt(jsonValue.getString(0)));
			} else if (field.getGenericType().toString().equals("class [Ljava.lang.String;")) {
				int length = jsonValue.size();
				String[] strs = new String[length];
				for (int j = 0; j < length; j++) {
					strs[j] = jsonValue.getString(j);
				}
				if (op.equals(SyncHandler.ACTION_REPLACE)) {
					m.invoke(target, new Object[] { strs });
				} else if (op.equals(SyncHandler.ACTION_ADD)) {
					List<String> addlist = Arrays.asList(strs);
					String[] oldIds = (String[]) clz.getMethod(toGetterName(field.getName())).invoke(target);
					// A null current array counts as empty; old order is kept and new ids are
					// appended once each, so adding ["b","c"] to ["a","b"] yields ["a","b","c"].
					List<String> oldlist = oldIds == null ? new ArrayList<String>() : Arrays.asList(oldIds);
					List<String> result_list = new ArrayList<String>();
					result_list.addAll(oldlist);
					for (String id : addlist) {
						if (!result_list.contains(id)) {
							result_list.add(id);
						}
					}
					String[] result = new String[result_list.size()];
					result_list.toArray(result);
					m.invoke(target, new Object[] { result });

				} else if (op.equals(SyncHandler.ACTION_REMOVE)) {
					List<String> removelist = Arrays.asList(strs);
					String[] oldIds = (String[]) clz.getMethod(toGetterName(field.getName())).invoke(target);
					List<String> oldlist = oldIds == null ? new ArrayList<String>() : Arrays.asList(oldIds);
					List<String> result_list = new ArrayList<String>();
					for (String id : oldlist) {
						if (!removelist.contains(id)) {
							result_list.add(id);
						}
					}
					String[] result = new String[result_list.size()];
					result_list.toArray(result);
					m.invoke(target, new Object[] { result });
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
