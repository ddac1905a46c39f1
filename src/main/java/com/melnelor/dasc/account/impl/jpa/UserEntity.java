/*
 * JPA entity for a user account, holding login and sign passwords, contact details, realm, type,
 * state and lock flags.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.account.User;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class UserEntity extends GuidEntity implements User {

    /**
     * Unique column, so inserting a second user with the same loginName fails; RealmManagerRepo
     * joins users on this name.
     */
    @Column(unique = true)
    private String loginName;
    private String userName;
    private String loginPwd;
    private String signPwd;
    private String mobilephone;
    private String email;
    private String jobNumber;
    private String remark;
    private String realmGuid;
    private Integer userType;
    private Integer state;
    private Integer isLocked;
    private Boolean sendAuthCode;
    private Integer inStaff;
    private Integer sortNo;
    private String reservedStr1;
    private Date auditTime;
}
