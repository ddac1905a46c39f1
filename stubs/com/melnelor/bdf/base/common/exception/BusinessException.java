// Stand-in for the maker's framework (com.melnelor.bdf): the unchecked exception for business rule violations.
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;
import java.util.Arrays;

public class BusinessException extends RuntimeException {

    public BusinessException(String pattern, Object... args) {
        super(args.length == 0 ? pattern : MessageFormat.format(pattern,
                Arrays.stream(args).map(a -> a instanceof Number ? a.toString() : a).toArray()));
    }

    public BusinessException(Throwable cause, String... messages) {
        super(messages.length == 0 ? cause.getMessage() : String.join("", messages), cause);
    }

    public BusinessException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
