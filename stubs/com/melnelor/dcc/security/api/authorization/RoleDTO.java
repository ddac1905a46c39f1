// Stand-in for the maker's shared security API (com.melnelor.dcc.security): a role carried in answers.
package com.melnelor.dcc.security.api.authorization;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RoleDTO implements Role {
    private Integer id;
    private String guid;
    private String parentGuid;
    private String roleName;
    private Integer roleType;
    private Integer mutexType;
    private String realmGuid;
    private String remark;
    private Integer sortNo;
}
