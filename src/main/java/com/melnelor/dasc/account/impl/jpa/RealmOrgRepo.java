/*
 * Repository for realm-organization links. It finds an organization's realm, a realm's
 * organizations and the organizations sharing a realm, and it removes links.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dasc.account.api.RealmOrg;
import com.melnelor.dcc.security.api.account.Org;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Query;

public interface RealmOrgRepo extends GuidCrudRepository<RealmOrgEntity, Integer> {

    /**
     * Returns the organization's links to any realm other than the given one.
     */
    List<RealmOrgEntity> findByRealmGuidNotAndOrgGuid(String realmGuid, String orgGuid);

    /**
     * Single result; more than one matching link makes Spring Data throw.
     */
    RealmOrgEntity findByRealmGuidAndOrgGuid(String realmGuid, String orgGuid);

    List<RealmOrg> findByRealmGuid(String realmGuid);

    int countByRealmGuid(String realmGuid);

    long countByOrgGuid(String orgGuid);

    long countByRealmGuidAndOrgGuid(String realmGuid, String orgGuid);

    @Transactional
    void deleteByRealmGuidAndOrgGuid(String realmGuid, String orgGuid);

    @Transactional
    void deleteByOrgGuid(String orgGuid);

    @Query("select ro.orgGuid from RealmOrgEntity ro where ro.realmGuid = ?1")
    List<String> findOrgGuidsByRealmGuid(String realmGuid);

    @Query("select o from OrgEntity o, RealmOrgEntity ro where ro.orgGuid = o.guid and ro.realmGuid = ?1 order by o.sortNo")
    List<Org> getOrgsByRealm(String realmGuid);

    /**
     * Self-join that returns every organization in any realm the given organization belongs to,
     * itself included. With no distinct, an organization sharing two realms with it appears twice.
     */
    @Query("select other.orgGuid from RealmOrgEntity other, RealmOrgEntity ro where ro.orgGuid = ?1 and other.realmGuid = ro.realmGuid")
    List<String> findOrgGuidByOrgGuid(String orgGuid);

    /**
     * Returns null when the organization has no link, and the query fails when it has several.
     */
    @Query("select ro.realmGuid from RealmOrgEntity ro where ro.orgGuid = ?1")
    String getRealmGuidByOrgGuid(String orgGuid);
}
