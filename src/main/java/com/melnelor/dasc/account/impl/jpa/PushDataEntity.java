/*
 * JPA entity for a queued data record holding a type, a payload, a state, and creation and sync
 * times.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class PushDataEntity extends GuidEntity {

    private String dataType;
    /**
     * Length set to 65535 so the content column can hold long text.
     */
    @Column(length = 65535)
    private String content;
    private Integer state;
    private Date createTime;
    private Date syncTime;
}
