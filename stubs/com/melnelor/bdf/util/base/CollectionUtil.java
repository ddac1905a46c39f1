// Stand-in for the maker's framework (com.melnelor.bdf): collection helpers.
package com.melnelor.bdf.util.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtil {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /** The integers in text between separators; null gives an empty list. */
    public static List<Integer> string2IntegerList(String text, String separator) {
        List<Integer> list = new ArrayList<>();
        for (String part : StringUtil.split(text, separator)) {
            list.add(Integer.valueOf(part.trim()));
        }
        return list;
    }
}
