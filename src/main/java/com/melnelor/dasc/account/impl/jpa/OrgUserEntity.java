/*
 * JPA entity placing a user in an organization, where isManager flags a manager and sortNo gives
 * the user's order there.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.account.OrgUser;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class OrgUserEntity extends GuidEntity implements OrgUser {

    private String orgGuid;
    private String userGuid;
    private Boolean isManager;
    private Integer sortNo;
}
