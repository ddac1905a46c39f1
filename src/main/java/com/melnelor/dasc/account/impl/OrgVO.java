package com.melnelor.dasc.account.impl;

import com.melnelor.dcc.security.api.account.OrgDTO;

import lombok.Getter;
import lombok.Setter;

/** an org of a user, with the station that joins them */
@Getter
@Setter
public class OrgVO extends OrgDTO {
    private String orgUserGuid;
    private Boolean isManager;
    private Integer orgUserSortNo;
}
