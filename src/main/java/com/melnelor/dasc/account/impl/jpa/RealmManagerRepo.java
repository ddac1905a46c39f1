package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface RealmManagerRepo extends GuidCrudRepository<RealmManagerEntity, Integer> {
}
