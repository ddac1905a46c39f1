/*
 * Declares operations on user-agent links between a client user and agent users. Links are created
 * with begin and end times and deleted by guid, and their times can be changed later. Agents of a
 * client and clients of an agent can be listed, optionally limited by the onlyAvailable flag.
 * Results convert to UserAgentDTO views, and paged prepare queries support searching. Many
 * overloads take a CurrentAction in place of a user guid. AccountSvcImpl calls getSign and
 * getIdentities to build the current user's payload.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface UserAgentSvc {
    void runas(CurrentAction currentAction, String switchToUserGuid);

    /**
     * AccountSvcImpl puts this list under "identities" in getCurrentUserWithNotification.
     */
    List<BaseUser> getIdentities(CurrentAction currentAction);

    UserAgent add(UserAgent ua);

    UserAgent add(String clientGuid, String agentGuid, Date beginTime, Date endTime);

    UserAgent add(User client, User agent, Date beginTime, Date endTime);

    List<UserAgent> add(CurrentAction currentAction, List<String> agentGuids, Date beginTime, Date endTime);

    List<UserAgent> add(String clientGuid, List<String> agentGuids, Date beginTime, Date endTime, CurrentAction currentAction);

    void delete(Collection<String> guids);

    void delete(CurrentAction currentAction, List<String> guids);

    List<UserAgentDTO> findAgentsOfClient(CurrentAction currentAction);

    List<UserAgentDTO> findAgentsOfClientByGuid(String clientGuid);

    List<UserAgent> findAgentsOfClientByLoginname(String loginname, Boolean onlyAvailable);

    List<UserAgent> findAgentsOfClient(String clientGuid, Boolean onlyAvailable);

    List<UserAgentDTO> findClientsOfAgent(CurrentAction currentAction);

    List<UserAgent> findClientsOfAgentByLoginname(String loginname, Boolean onlyAvailable);

    List<UserAgent> findClientsOfAgent(User agent, Boolean onlyAvailable);

    boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname);

    List<UserAgentDTO> convertToVo(List<UserAgent> userAgents);

    /**
     * The second overload takes the users to pair with the links, alongside the links themselves.
     */
    List<UserAgentDTO> convertToVo(List<UserAgent> userAgents, Collection<? extends User> users);

    UserAgentDTO getAgentInfo(String guid);

    void modifyAgentTime(Date beginTime, Date endTime, String guid);

    Page getAgentPrepare(CurrentAction currentAction, Integer pageIndex, Integer pageSize, String searchContent);

    Page prepareUserAgent(Integer pageIndex, Integer pageSize, String clientGuid, String searchContent);

    /**
     * AccountSvcImpl puts this value under "sign" in the current-user payload.
     */
    String getSign(CurrentAction currentAction);
}
