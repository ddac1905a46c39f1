// Stand-in for the maker's framework (com.melnelor.bdf): array helpers.
package com.melnelor.bdf.util.base;

public class ArrayUtil {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
