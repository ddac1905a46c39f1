/*
 * Declares storage of realm-to-organization links: adding and deleting one or many links, listing
 * a realm's organizations as guids or Org values, counting them, and resolving the realm or
 * sibling units of a unit.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;
import com.melnelor.dcc.security.api.account.Org;

import java.util.Collection;
import java.util.List;

public interface RealmOrgDmn extends GenericDmn<RealmOrgEntity, Integer> {
    RealmOrg add(RealmOrg realmOrg);

    RealmOrg add(String realmGuid, String orgGuid);

    List<RealmOrg> add(String realmGuid, Collection<String> orgGuids);

    void delete(String realmGuid, Collection<String> orgGuids);

    void delete(String realmGuid, String orgGuid);

    List<RealmOrg> getByRealmGuid(String realmGuid);

    List<String> getOrgGuidsByRealmGuid(String realmGuid);

    int countByRealmGuid(String guid);

    List<Org> getOrgsByRealmGuid(String realmGuid);

    List<String> getSameRealmUnit(String orgGuid);

    String getRealmGuidByOrgUnitGuid(String unitGuid);

    /**
     * Checks one exact realm and organization pair, unlike the by-realm listings.
     */
    boolean exist(String realmGuid, String orgGuid);

    void deleteByOrgGuid(String orgGuid);
}
