/*
 * JPA entity linking one organization GUID to one role GUID, with sortNo giving the role's
 * position in that organization's list.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dasc.account.api.OrgRole;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class OrgRoleEntity extends GuidEntity implements OrgRole {

    private String orgGuid;
    private String roleGuid;
    private Integer sortNo;
}
