package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface PushDataRepo extends GuidCrudRepository<PushDataEntity, Integer> {
}
