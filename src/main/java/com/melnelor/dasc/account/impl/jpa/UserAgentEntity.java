/*
 * JPA entity letting agentGuid act for clientGuid between beginTime and endTime, where a null
 * bound leaves that side open.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dasc.account.api.UserAgent;

import java.util.Date;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class UserAgentEntity extends GuidEntity implements UserAgent {

    private String clientGuid;
    private String agentGuid;
    private Date beginTime;
    private Date endTime;
}
