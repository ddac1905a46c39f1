// Stand-in for the maker's shared security API (com.melnelor.dcc.security): the short form of a user in search results.
package com.melnelor.dcc.security.api.account;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SimpleUserDTO {
    private String guid;
    private String loginName;
    private String userName;
    private Integer state;
    private Integer isLocked;
    private Integer inStaff;
    private String jobNumber;
}
