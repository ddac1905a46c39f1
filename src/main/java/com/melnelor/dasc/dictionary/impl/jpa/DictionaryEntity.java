/*
 * JPA entity for one dictionary entry, where type groups entries, mark identifies one and sortNo
 * orders them within a type.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class DictionaryEntity extends GuidEntity {

    private String type;
    private String name;
    private String mark;
    private Integer sortNo;
}
