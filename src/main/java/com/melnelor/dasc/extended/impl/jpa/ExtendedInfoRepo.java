/*
 * Lists an owner's extended entries of one type, with no ordering applied.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface ExtendedInfoRepo extends GuidCrudRepository<ExtendedInfoEntity, Integer> {

    List<ExtendedInfoEntity> findByOwnerGuidAndInfoType(String ownerGuid, String infoType);
}
