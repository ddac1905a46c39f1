// Stand-in for the maker's framework (com.melnelor.bdf): a numbered, named type value.
package com.melnelor.bdf.base.common.type;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class BaseType {
    private int type;
    private String name;
}
