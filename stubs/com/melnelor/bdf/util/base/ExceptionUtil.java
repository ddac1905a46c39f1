// Stand-in for the maker's framework (com.melnelor.bdf): exception helpers.
package com.melnelor.bdf.util.base;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
