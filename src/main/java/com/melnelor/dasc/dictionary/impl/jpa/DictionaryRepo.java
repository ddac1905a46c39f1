/*
 * Spring Data repository whose queries come from the method names: the entries of a type sorted by
 * ascending sortNo, and the entry with a given mark.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface DictionaryRepo extends GuidCrudRepository<DictionaryEntity, Integer> {

    List<DictionaryEntity> findByTypeOrderBySortNo(String type);

    DictionaryEntity findByMark(String mark);
}
