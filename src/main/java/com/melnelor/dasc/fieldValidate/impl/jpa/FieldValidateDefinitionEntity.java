/*
 * One validation rule for a property of a named entity: its display label, whether a value is
 * required, and a maximum text length. A null required or maxLength turns that check off.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class FieldValidateDefinitionEntity extends GuidEntity {

    private String entityName;
    private String fieldName;
    private String fieldLabel;
    private Boolean required;
    private Integer maxLength;
}
