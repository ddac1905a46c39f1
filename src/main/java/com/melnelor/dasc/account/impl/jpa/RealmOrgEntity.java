/*
 * JPA entity assigning one organization to one realm by GUID; RealmOrgRepo queries it in both
 * directions.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dasc.account.api.RealmOrg;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RealmOrgEntity extends GuidEntity implements RealmOrg {

    private String realmGuid;
    private String orgGuid;
}
