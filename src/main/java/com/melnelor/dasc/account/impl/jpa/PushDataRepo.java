/*
 * Fetches records in the given state oldest first, with id breaking ties on an equal createTime.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface PushDataRepo extends GuidCrudRepository<PushDataEntity, Integer> {

    List<PushDataEntity> findByStateOrderByCreateTimeAscIdAsc(Integer state);
}
