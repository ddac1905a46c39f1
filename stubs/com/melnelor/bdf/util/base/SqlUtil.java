// Stand-in for the maker's framework (com.melnelor.bdf): SQL parameter helpers.
package com.melnelor.bdf.util.base;

public class SqlUtil {

    /** Lower-cased, with \ before %, _ and \ for use in a LIKE pattern; null stays null. */
    public static String escapeParam(String param) {
        return param == null ? null : param.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
