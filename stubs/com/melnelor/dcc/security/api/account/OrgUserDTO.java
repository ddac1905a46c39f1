// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a user's place in an organisation, with the user's names.
package com.melnelor.dcc.security.api.account;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrgUserDTO implements OrgUser {
    private String guid;
    private String orgGuid;
    private String userGuid;
    private Boolean isManager;
    private Integer sortNo;
    private String userName;
    private String userLoginName;
}
