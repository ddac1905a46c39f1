// Stand-in for the maker's framework (com.melnelor.bdf): date helpers.
package com.melnelor.bdf.util.base;

import java.util.Date;

public class DateUtil {

    public static Date now() {
        return new Date();
    }
}
