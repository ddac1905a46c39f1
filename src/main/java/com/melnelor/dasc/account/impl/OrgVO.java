/*
 * Extends the organization DTO with the membership record's guid, a manager flag and that record's
 * sort number; Lombok generates accessors.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dcc.security.api.account.OrgDTO;

import lombok.Getter;
import lombok.Setter;

/** 用户所在的机构，附带用户在其中的岗位 */
@Getter
@Setter
public class OrgVO extends OrgDTO {
    private String orgUserGuid;
    private Boolean isManager;
    private Integer orgUserSortNo;
}
