/*
 * Null-tolerant emptiness checks for collections, where a null collection counts as empty.
 */
package com.melnelor.dasc.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }
}
