/*
 * JPA entity for a role. The repositories treat a null realmGuid as a role shared across realms
 * and offer roleType 2 roles to organizations.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.authorization.Role;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RoleEntity extends GuidEntity implements Role {

    private String parentGuid;
    private String roleName;
    private Integer roleType;
    private Integer mutexType;
    private String realmGuid;
    private String remark;
    private Integer sortNo;
}
