/*
 * Declares storage of client-to-agent records: add and modify, lookups from either side with an
 * onlyAvailable switch, bulk delete in both directions, and guid-only projections.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;

import java.util.Collection;
import java.util.List;

public interface UserAgentDmn extends GenericDmn<UserAgentEntity, Integer> {
    UserAgent add(UserAgent userAgent);

    UserAgent modify(UserAgent agent);

    /**
     * onlyAvailable is a boxed Boolean, so null may be passed as well as true or false.
     */
    List<UserAgent> findByClientGuid(String clientGuid, Boolean onlyAvailable);

    List<UserAgent> findByAgentGuid(String agentGuid, Boolean onlyAvailable);

    void delete(String clientGuid, Collection<String> agentGuids);

    void delete(Collection<String> clientGuids, String agentGuid);

    /**
     * Redeclared so findAll returns UserAgent values.
     */
    @Override
    List<UserAgent> findAll();

    UserAgent getByClientGuidAndAgentGuid(String clientGuid, String agentGuid, Boolean onlyAvailable);

    List<String> getClientGuidByAgentGuid(String agentGuid);

    List<String> getAgentGuidByClientGuid(String clientGuid);
}
