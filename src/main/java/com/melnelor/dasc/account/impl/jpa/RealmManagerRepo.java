/*
 * Repository for realm manager links, queried through the user's login name rather than the user
 * GUID.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface RealmManagerRepo extends GuidCrudRepository<RealmManagerEntity, Integer> {

    @Query("select r from RealmEntity r, RealmManagerEntity m, UserEntity u where m.realmGuid = r.guid and m.userGuid = u.guid and u.loginName = ?1 order by r.sortNo")
    List<Realm> findRealmsOfUserByLoginName(String loginName);

    /**
     * Counts this login's manager links whose realmGuid is null; a nonzero result means the user
     * manages entries that have no realm.
     */
    @Query("select count(m) from RealmManagerEntity m, UserEntity u where m.realmGuid is null and m.userGuid = u.guid and u.loginName = ?1")
    long countPublicRolesManagers(String loginName);
}
