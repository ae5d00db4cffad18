/*
 * Orders SortModel items by their sortLetters string, putting "@" ahead of every other value and
 * "#" after every other value.
 */
package com.dortefen.crm.qudao.api.pinyin;

import java.util.Comparator;

/**
 * 根据拼音首字母来排列ListView里面的数据类
 *
 */
public class PinyinComparator implements Comparator<SortModel> {

    // "@" 排在最前，"#" 排在最后，其余按首字母排序
    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Checked first, so two "@" or two "#" items compare as equal; getSortLetters must be
        // non-null on both items, because equals is called on it.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            // Plain String order for every other value, e.g. "B" against "D" gives a negative
            // result.
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }


}
