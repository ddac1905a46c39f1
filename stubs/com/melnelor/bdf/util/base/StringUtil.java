// Stand-in for the maker's framework (com.melnelor.bdf): null-safe string helpers.
package com.melnelor.bdf.util.base;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    /** The parts of text between separators, without empty parts; null gives an empty array. */
    public static String[] split(String text, String separator) {
        return text == null ? new String[0]
                : Arrays.stream(text.split(Pattern.quote(separator))).filter(part -> !part.isEmpty()).toArray(String[]::new);
    }
}
