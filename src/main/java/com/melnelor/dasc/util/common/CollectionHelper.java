/*
 * Splits a string list into chunks no larger than the IN-clause limit, and a null list yields an
 * empty result.
 */
package com.melnelor.dasc.util.common;

import java.util.ArrayList;
import java.util.List;

public class CollectionHelper {

    /** IN子句最多1000个参数 */
    public static final int MAX_IN_SIZE = 1000;

    /** 把列表切成每段最多1000个元素的若干段 */
    public static List<List<String>> separate(List<String> list) {
        List<List<String>> parts = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i += MAX_IN_SIZE) {
            // Copying each subList detaches the chunks from the input; for example, 2500 items
            // give chunks of 1000, 1000 and 500.
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + MAX_IN_SIZE, list.size()))));
        }
        return parts;
    }
}
