// Stand-in for the maker's framework (com.melnelor.bdf): the envelope of every REST answer.
package com.melnelor.bdf.base.common.result;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Result {
    private boolean success;
    private String message;
    private Object data;
}
