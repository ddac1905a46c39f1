/*
 * JPA entity storing a named, typed value, with a remark, attached to an owner GUID.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class ExtendedInfoEntity extends GuidEntity {

    private String ownerGuid;
    private String infoType;
    private String name;
    /**
     * Stored in a column named info_value, up to 4000 characters.
     */
    @Column(name = "info_value", length = 4000)
    private String value;
    private String remark;
}
