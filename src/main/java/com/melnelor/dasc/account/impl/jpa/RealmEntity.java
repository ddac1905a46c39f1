/*
 * JPA entity for a realm, which roles and users reference by realmGuid and organizations reference
 * through RealmOrgEntity.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.authorization.Realm;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RealmEntity extends GuidEntity implements Realm {

    private String realmName;
    private Integer sortNo;
}
