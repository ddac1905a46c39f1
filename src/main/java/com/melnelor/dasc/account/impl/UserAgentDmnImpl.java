/*
 * Stores and queries records that pair a client GUID with an agent GUID, using UserAgentRepo
 * underneath the generic CRUD domain base. Lookups work by client, by agent or by the exact pair.
 * Each lookup has an onlyAvailable switch that passes the current time to the repository's
 * availability queries. Deletes remove pairs for one client and several agents, or for several
 * clients and one agent.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.UserAgent;
import com.melnelor.dasc.account.api.UserAgentDmn;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;
import com.melnelor.dasc.account.impl.jpa.UserAgentRepo;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class UserAgentDmnImpl extends GenericDmnImpl<UserAgentEntity, Integer> implements UserAgentDmn {

    @Autowired
    UserAgentRepo userAgentRepo;
    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "startTime");

    @Override
    public String getEntityName() {
        return "用户代理";
    }

    /**
     * Hands UserAgentRepo to the generic base, so the inherited save and findAll used below
     * operate on it.
     */
    public GuidCrudRepository<UserAgentEntity, Integer> getRepository() {
        return this.userAgentRepo;
    }


    @Override
    public UserAgent add(UserAgent userAgent) {
        // A value that is already a UserAgentEntity is saved directly; any other implementation is
        // first copied into a UserAgentEntity by BeanHelper.
        UserAgentEntity entity = userAgent instanceof UserAgentEntity ? (UserAgentEntity) userAgent : BeanHelper.copyProperties(userAgent, UserAgentEntity.class);
        return save(entity);
    }

    @Override
    public UserAgent modify(UserAgent agent) {
        return null;
    }

    @Override
    public List<UserAgent> findByClientGuid(String clientGuid, Boolean onlyAvailable) {
        // onlyAvailable is unboxed, so it must not be null. When true, the repository is asked
        // only for agents available at this call's current time.
        if (onlyAvailable) {
            return userAgentRepo.findAvailableAgent(clientGuid, new Date());
        }
        return userAgentRepo.findByClientGuid(clientGuid);
    }

    @Override
    public List<UserAgent> findByAgentGuid(String agentGuid, Boolean onlyAvailable) {
        if (onlyAvailable) {
            // This is the mirror of findByClientGuid: it returns the clients for which this agent
            // is available right now.
            return userAgentRepo.findAvailableClient(agentGuid, new Date());
        }
        return userAgentRepo.findByAgentGuid(agentGuid);
    }

    @Override
    public void delete(String clientGuid, Collection<String> agentGuids) {
        userAgentRepo.deleteByClientGuidAndAgentGuids(clientGuid, agentGuids);
    }

    @Override
    public void delete(Collection<String> clientGuids, String agentGuid) {
        userAgentRepo.deleteByClientGuidInAndAgentGuid(clientGuids, agentGuid);

    }

    @Override
    public List<UserAgent> findAll() {
        return super.findAll();
    }

    @Override
    public UserAgent getByClientGuidAndAgentGuid(String clientGuid, String agentGuid, Boolean onlyAvailable) {
        // When onlyAvailable is false, the pair is looked up with no time check.
        if (onlyAvailable)
            return findOneAvailable(clientGuid, agentGuid);
        else {
            return userAgentRepo.findOneByClientGuidAndAgentGuid(clientGuid, agentGuid);
        }
    }

    UserAgent findOneAvailable(String clientGuid, String agentGuid) {
        // The availability query can return several records for one pair. The first one in
        // repository order is used, and null is returned when the list is empty.
        List<UserAgent> userAgents = userAgentRepo.findAvailable(clientGuid, agentGuid, new Date());
        if (CollectionUtils.isNotEmpty(userAgents)) return userAgents.get(0);
        return null;
    }

    @Override
    public List<String> getClientGuidByAgentGuid(String agentGuid) {
        // Returns only GUIDs and applies no availability filter, unlike the find methods above.
        return userAgentRepo.findClientGuidByAgentGuid(agentGuid);

    }

    @Override
    public List<String> getAgentGuidByClientGuid(String clientGuid) {

        return userAgentRepo.findAgentGuidByClientGuid(clientGuid);
    }

}
