/*
 * JPA entity for an organization row, implementing Org. The parent is held both as parentGuid and
 * as parentId, and OrgRepo filters on either one together with state.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.account.Org;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class OrgEntity extends GuidEntity implements Org {

    private String parentGuid;
    private Integer parentId;
    private String orgName;
    private String shortName;
    private String fullName;
    private Integer orgType;
    private String orgType2;
    private Integer belongType;
    private Integer state;
    private Integer sortNo;
    private String chargeLeaderGuid;
}
