/*
 * Repository for agent delegations between users. It looks them up from either side, optionally
 * only those active at a given time, and deletes them in bulk.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dasc.account.api.UserAgent;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface UserAgentRepo extends GuidCrudRepository<UserAgentEntity, Integer> {

    List<UserAgent> findByClientGuid(String clientGuid);

    List<UserAgent> findByAgentGuid(String agentGuid);

    UserAgentEntity findOneByClientGuidAndAgentGuid(String clientGuid, String agentGuid);

    /**
     * A link is active when each bound is unset or brackets now, inclusive; e.g. with begin 09:00
     * and end 17:00, now = 17:00 still matches.
     */
    @Query("select a from UserAgentEntity a where a.clientGuid = ?1 and (a.beginTime is null or a.beginTime <= ?2) and (a.endTime is null or a.endTime >= ?2)")
    List<UserAgent> findAvailableAgent(String clientGuid, Date now);

    @Query("select a from UserAgentEntity a where a.agentGuid = ?1 and (a.beginTime is null or a.beginTime <= ?2) and (a.endTime is null or a.endTime >= ?2)")
    List<UserAgent> findAvailableClient(String agentGuid, Date now);

    @Query("select a from UserAgentEntity a where a.clientGuid = ?1 and a.agentGuid = ?2 and (a.beginTime is null or a.beginTime <= ?3) and (a.endTime is null or a.endTime >= ?3)")
    List<UserAgent> findAvailable(String clientGuid, String agentGuid, Date now);

    /**
     * Returns GUIDs only, for every link regardless of its time window.
     */
    @Query("select a.clientGuid from UserAgentEntity a where a.agentGuid = ?1")
    List<String> findClientGuidByAgentGuid(String agentGuid);

    @Query("select a.agentGuid from UserAgentEntity a where a.clientGuid = ?1")
    List<String> findAgentGuidByClientGuid(String clientGuid);

    @Transactional
    @Modifying
    @Query("delete from UserAgentEntity a where a.clientGuid = ?1 and a.agentGuid in ?2")
    void deleteByClientGuidAndAgentGuids(String clientGuid, Collection<String> agentGuids);

    /**
     * Derived delete, which loads each matching entity before removing it.
     */
    @Transactional
    void deleteByClientGuidInAndAgentGuid(Collection<String> clientGuids, String agentGuid);
}
