/*
 * Orders contacts by their short pinyin, compared case-insensitively, with blank values sorted
 * before all others.
 */
package com.welbefen.kit;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.Comparator;

public class ShortPinyinComparator implements Comparator {

	private boolean isEmpty(String str) {
		return "".equals(str.trim());
	}

	public int compareShortPinyin(IContact o1, IContact o2) {

		// Both casts require ContactPeople objects; the trim in isEmpty makes whitespace-only
		// values count as blank.
		String str1 = ((ContactPeople) o1).getShort_pinyin().toLowerCase();
		String str2 = ((ContactPeople) o2).getShort_pinyin().toLowerCase();

		if (isEmpty(str1) && isEmpty(str2)) {
			return 0;
		} else if (isEmpty(str1)) {
			return -1;
		} else if (isEmpty(str2)) {
			return 1;
		}
		// Compares the lowercased strings lexicographically, so "ZS" and "zs" are equal.
		return str1.compareTo(str2);

	}

	@Override
	public int compare(Object o1, Object o2) {

		return compareShortPinyin((IContact) o1, (IContact) o2);
	}

}
