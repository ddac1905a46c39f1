/*
 * JPA entity granting one role to one user within one organization, keyed by three GUIDs.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class OrgUserRoleEntity extends GuidEntity {

    private String orgGuid;
    private String userGuid;
    private String roleGuid;
}
