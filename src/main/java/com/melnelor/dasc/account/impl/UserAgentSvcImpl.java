/*
 * Manages delegations in which a client user lets an agent user act under the client's identity:
 * it creates, lists, deletes and re-times delegation records through UserAgentDmn, resolves user
 * details through UserDmn, and checks whether a switch of identity is allowed. Most entry points
 * take a CurrentAction, whose current login name is the identity in use and whose original login
 * name, when non-empty, is the person really logged in while acting for someone else. Several
 * operations refuse or return empty results in that acting state. The overloaded add and find
 * methods funnel into a few lower-level variants, and convertToVo enriches raw records with user
 * names and login names.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.util.base.DateUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.UserAgent;
import com.melnelor.dasc.account.api.UserAgentDTO;
import com.melnelor.dasc.account.api.UserAgentDmn;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.BaseUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Component;

@Component
public class UserAgentSvcImpl implements UserAgentSvc {
    protected static final Logger           logger   = LoggerFactory.getLogger(UserAgentSvcImpl.class);
    @Autowired
    UserDmn                                 userDmn;
    @Autowired
    UserAgentDmn                            userAgentDmn;

    /**
     * Separator placed between the two user names in the signature built by getSign.
     */
    private static final String AGENT_STR = " 代 ";

    /**
     * Only validates a switch: it changes no state and throws BusinessException when the switch is
     * refused. A switch to oneself is always refused, and a switch back to the original identity
     * needs no delegation.
     */
    @Override
    public void runas(CurrentAction currentAction, String switchToUserGuid) {
        User currentUser = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        User originalUser = userDmn.getUserByLoginName(currentAction.getOriginalUserLoginName());
        User switchToUser = userDmn.loadByGuid(switchToUserGuid);
        if(currentUser.getGuid().equals(switchToUser.getGuid())){
            throw new BusinessException("不能切换到自己的身份");
        }
        // Otherwise a delegation from the target user to the really logged-in user (the original
        // user if present, else the current one) must exist. For example, when logged in as A and
        // acting for C, switching to A passes here untouched, while switching to D requires a
        // D-to-A delegation.
        if(originalUser==null || !switchToUser.getGuid().equals(originalUser.getGuid())) {
            UserAgent userAgent = userAgentDmn.getByClientGuidAndAgentGuid(switchToUser.getGuid(), originalUser != null ? originalUser.getGuid() : currentUser.getGuid(), false);
            Date now = DateUtil.now();
            if (userAgent == null) {
                throw new BusinessException("用户[{0}]没有委托您作为代理人，不能切换到该身份", switchToUser.getUserName());
            }
            // A null begin or end time leaves that side unbounded, so a delegation with neither
            // bound is valid at any moment.
            if ((userAgent.getBeginTime() != null && now.before(userAgent.getBeginTime())) || (userAgent.getEndTime() != null && now.after(userAgent.getEndTime()))) {
                throw new BusinessException("用户[{0}]对您的委托尚未开始或已过期，不能切换到该身份", switchToUser.getUserName());
            }
        }
    }

    /**
     * 获取所有的当前可用身份
     *
     * @param currentAction
     * @return
     */
    @Override
    public List<BaseUser> getIdentities(CurrentAction currentAction) {
        // An empty original login name means the user is not acting for anyone, so delegations are
        // looked up for the current user itself.
        boolean isOriginalIdentity = StringUtil.isEmpty(currentAction.getOriginalUserLoginName());
        User currentUser = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        List<User> users = new ArrayList<>();
        User user;
        if (isOriginalIdentity) {
            user = currentUser;
        } else {
            user = userDmn.loadUserByLoginName(currentAction.getOriginalUserLoginName());
            users.add(userDmn.loadUserByLoginName(currentAction.getOriginalUserLoginName()));
        }
        // 添加可以代理的用户
        List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(user.getGuid(), false);
        List<String> clientGuids = BeanHelper.copyPropertyToList(userAgents, String.class, "clientGuid");
        // The identity already in use is dropped from the choices; List.remove deletes only the
        // first matching guid.
        if (!isOriginalIdentity) {
            clientGuids.remove(currentUser.getGuid());
        }
        users.addAll(userDmn.getUserByGuids(clientGuids));
        List<BaseUser> dtos = new ArrayList<>();
        for(User u:users) {
            dtos.add(new BaseUserDTO(u.getLoginName(),u.getUserName(),u.getGuid()));
        }
        // Index 0 is the real user added in the acting branch, relabelled with a fixed "myself"
        // name; this runs only in that branch, where that element is guaranteed to exist.
        if (!isOriginalIdentity) {
            dtos.get(0).setName("我自己");
        }
        return dtos;
    }

    /**
     * Passes only the client and agent guids and the two times of ua to the guid-based overload;
     * any other fields of ua are ignored.
     */
    @Override
    public UserAgent add(UserAgent ua) {
        return add(ua.getClientGuid(), ua.getAgentGuid(), ua.getBeginTime(), ua.getEndTime());
    }

    /**
     * Resolves both users by guid and hands them to the User-based overload, which does the
     * duplicate check and the insert.
     */
    @Override
    public UserAgent add(String clientGuid, String agentGuid, Date beginTime, Date endTime) {
        User client = userDmn.getByGuid(clientGuid);
        User agent = userDmn.getByGuid(agentGuid);
        return add(client, agent, beginTime, endTime);
    }

    /**
     * Rejects a second delegation for the same client-agent pair, then persists a new entity with
     * the times exactly as given; among the add overloads, only the list variant stretches the end
     * time to the end of its day.
     */
    @Override
    public UserAgent add(User client, User agent, Date beginTime, Date endTime) {
        if (userAgentDmn.getByClientGuidAndAgentGuid(client.getGuid(), agent.getGuid(), false) != null) {
            throw new BusinessException("用户[{0}]（loginName=[{1}]）已经是您的代理人，不能再次添加", agent.getUserName(), agent.getLoginName());
        }
        UserAgentEntity entity = new UserAgentEntity();
        entity.setClientGuid(client.getGuid());
        entity.setAgentGuid(agent.getGuid());
        entity.setBeginTime(beginTime);
        entity.setEndTime(endTime);
        return userAgentDmn.add(entity);
    }

    /**
     * 添加用户代理纪录
     *
     * @param agentGuids
     * @param beginTime
     * @param endTime
     */
    @Override
    public List<UserAgent> add(CurrentAction currentAction, List<String> agentGuids, Date beginTime, Date endTime) {
        //用户使用代理人登陆 不可以设置代理人
        if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
            throw new BusinessException("你正在代理[{0}]登录,你不可以为他/她设置代理人,该操作仅仅可以本人操作",currentAction.getOriginalUserLoginName());
        }
        // The client is taken from the logged-in user, so through this entry point a user can only
        // grant delegations on their own behalf.
        User client = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        return add(client.getGuid(), agentGuids, beginTime, endTime,currentAction);
    }

    @Override
    public List<UserAgent> add(String clientGuid, List<String> agentGuids, Date beginTime, Date endTime,CurrentAction currentAction) {
        // An end time earlier than the begin time is rejected; otherwise the end time is moved to
        // the last second of its day, e.g. an end at 00:00:00 becomes 23:59:59 the same day, so a
        // date-only end includes that whole day. With a null begin only the extension applies, and
        // a null end skips both steps.
        if (endTime != null) {
            if (beginTime != null && endTime.before(beginTime)) {
                throw new BusinessException("代理开始时间必须要早于代理结束时间！");
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(endTime);
                // 23:59:59
                cal.add(Calendar.DAY_OF_MONTH, +1);
                cal.add(Calendar.SECOND, -1);
                endTime = cal.getTime();
            }
        }
        List<UserAgent> agents = new ArrayList<>();
        // Agents are added one at a time, so a duplicate pair throws after the earlier agents in
        // the list have already been passed to userAgentDmn.add.
        if (CollectionUtils.isNotEmpty(agentGuids)) {
            StringBuffer stringBuffer = new StringBuffer();
            for (String agentGuid : agentGuids) {
                agents.add(add(clientGuid, agentGuid, beginTime, endTime));
                UserDTO client = BeanHelper.copyProperties(userDmn.getByGuid(clientGuid), UserDTO.class);
                UserDTO agent = BeanHelper.copyProperties(userDmn.getByGuid(agentGuid), UserDTO.class);
                stringBuffer.append("为用户[").append(client.getUserName()).append("]添加代理人[").append(agent.getUserName()).append("],开始时间[").append(beginTime).append("],结束时间[").append(endTime).append("]");
                // The result text accumulates across iterations and is overwritten each time, so
                // its final value describes every agent added.
                currentAction.setResult(stringBuffer.toString());
            }

            return agents;
        }
        // Null or empty agentGuids yields an empty list and leaves the action result unchanged.
        return agents;
    }

    @Override
    public void delete(Collection<String> guids) {
        // Removes the records without any ownership check; the CurrentAction overload performs
        // that check first.
        userAgentDmn.deleteByGuids(guids);
    }

    /**
     * 删除
     *
     * @param guids
     */
    @Override
    public void delete(CurrentAction currentAction, List<String> guids) {
        // Deletion is refused while acting for someone. Every guid must belong to a delegation
        // granted by the current user, and since ownership is checked for all guids before the
        // delete call, one foreign guid aborts the whole batch.
        if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
            throw new BusinessException("你正在代理[{0}]登录,你不可以为他/她设置代理人,该操作仅仅可以本人操作",currentAction.getOriginalUserLoginName());
        }
        User current = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        StringBuffer sb = new StringBuffer();
        for (String guid : guids) {
            UserAgentDTO ua = BeanHelper.copyProperties(userAgentDmn.getByGuid(guid),UserAgentDTO.class);
            UserDTO agent = BeanHelper.copyProperties(userDmn.getByGuid(ua.getAgentGuid()),UserDTO.class);
            UserDTO client = BeanHelper.copyProperties(userDmn.getByGuid(ua.getClientGuid()),UserDTO.class);
            if (!current.getGuid().equals(ua.getClientGuid())) {
                throw new BusinessException("用户[{0}]的代理人只能由本人删除", client.getUserName());
            }
            sb.append("删除了用户[").append(client.getUserName()).append("]的代理人[").append(agent.getUserName()).append("]");
            // Like the list add, the result text grows with each record and ends up describing all
            // deletions.
            currentAction.setResult(sb.toString());
        }
        delete(guids);
    }

    @Override
    public List<UserAgentDTO> findAgentsOfClient(CurrentAction currentAction) {
        // While acting for another user, an empty list is returned instead of the client's agents.
        if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
            return Collections.EMPTY_LIST;
        }
        User client = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        // Passes false as onlyAvailable, the same flag value used by the guid-based and runas
        // lookups.
        List<UserAgent> userAgents = findAgentsOfClient(client.getGuid(), false);
        return this.convertToVo(userAgents);
    }

    @Override
    public List<UserAgentDTO> findAgentsOfClientByGuid(String clientGuid) {
        User client = userDmn.getByGuid(clientGuid);
        List<UserAgent> userAgents = findAgentsOfClient(client.getGuid(), false);
        return this.convertToVo(userAgents);
    }

    @Override
    public List<UserAgent> findAgentsOfClientByLoginname(String loginname, Boolean onlyAvailable) {
        User client = userDmn.loadUserByLoginName(loginname);
        return findAgentsOfClient(client.getGuid(), onlyAvailable);
    }

    @Override
    public List<UserAgent> findAgentsOfClient(String clientGuid, Boolean onlyAvailable) {
        List<UserAgent> userAgents = userAgentDmn.findByClientGuid(clientGuid, onlyAvailable);
        // A null or empty result from the domain layer is replaced by a new mutable list, so
        // callers never receive null.
        if (CollectionUtils.isEmpty(userAgents)) {
            userAgents = new ArrayList<>();
        }

        return userAgents;
    }

    @Override
    public List<UserAgentDTO> findClientsOfAgent(CurrentAction currentAction) {
        if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
            return Collections.EMPTY_LIST;
        }
        User agent = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(agent.getGuid(), false);
        return this.convertToVo(userAgents);
    }

    @Override
    public List<UserAgent> findClientsOfAgentByLoginname(String loginname, Boolean onlyAvailable) {
        User agent = userDmn.loadUserByLoginName(loginname);
        return findClientsOfAgent(agent, onlyAvailable);
    }

    @Override
    public List<UserAgent> findClientsOfAgent(User agent, Boolean onlyAvailable) {
        List<UserAgent> userAgents = userAgentDmn.findByAgentGuid(agent.getGuid(), onlyAvailable);
        // Only null is replaced here; an empty list from the domain layer is returned as it is.
        if (userAgents == null) {
            userAgents = new ArrayList<>();
        }
        return userAgents;
    }

    @Override
    public boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname) {
        User grantor = userDmn.getUserByLoginName(grantorLoginname);
        User agent = userDmn.getUserByLoginName(agentLoginname);
        // Uses the null-returning user lookup so that an unknown login name on either side gives
        // false rather than an exception.
        if (grantor == null || agent == null) {
            return false;
        }
        return userAgentDmn.getByClientGuidAndAgentGuid(grantor.getGuid(), agent.getGuid(), false) == null ? false : true;
    }

    /**
     * Gathers every client and agent guid, removes duplicates and loads those users in a single
     * findByGuids call before the per-record mapping; e.g. records for client A with agents B and
     * C load only A, B and C.
     */
    @Override
    public List<UserAgentDTO> convertToVo(List<UserAgent> userAgents) {
        if (CollectionUtils.isNotEmpty(userAgents)) {
            List<String> userGuids = new ArrayList<>();
            userGuids.addAll(BeanHelper.copyPropertyToList(userAgents, String.class, "clientGuid"));
            userGuids.addAll(BeanHelper.copyPropertyToList(userAgents, String.class, "agentGuid"));
            BeanUtil.removeDuplicate(userGuids);
            List<User> users = userDmn.findByGuids(userGuids);
            return convertToVo(userAgents, users);

        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<UserAgentDTO> convertToVo(List<UserAgent> userAgents, Collection<? extends User> users) {
        List<UserAgentDTO> userAgentDTOs = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(userAgents)) {
            // The user collection is required only when there are records to map; name fields stay
            // unset for any guid that has no matching user.
            Objects.requireNonNull(users, "指定用户集合不可为空");
            for (UserAgent userAgent : userAgents) {
                UserAgentDTO userAgentDTO = BeanHelper.copyProperties(userAgent, UserAgentDTO.class);
                User agent = BeanUtil.find(users, "guid", userAgentDTO.getAgentGuid());
                if (agent != null) {
                    userAgentDTO.setAgentName(agent.getUserName());
                    userAgentDTO.setAgentLoginName(agent.getLoginName());
                }
                User client = BeanUtil.find(users, "guid", userAgentDTO.getClientGuid());
                if (client != null) {
                    userAgentDTO.setClientName(client.getUserName());
                    userAgentDTO.setClientLoginName(client.getLoginName());
                }
                userAgentDTOs.add(userAgentDTO);
            }
            return userAgentDTOs;
        } else {
            return userAgentDTOs;
        }
    }

    @Override
    public UserAgentDTO getAgentInfo(String guid) {
        UserAgentEntity userAgent = userAgentDmn.getByGuid(guid);
        UserAgentDTO userAgentDTO = new UserAgentDTO();
        User user = userDmn.getByGuid(userAgent.getAgentGuid());
        userAgentDTO.setAgentName(user.getUserName());
        userAgentDTO.setBeginTime(userAgent.getBeginTime());
        userAgentDTO.setEndTime(userAgent.getEndTime());
        userAgentDTO.setGuid(guid);
        return userAgentDTO;
    }

    @Override
    public void modifyAgentTime(Date beginTime, Date endTime, String guid) {
        // Applies the same validation and end-of-day extension as the list add, e.g. an end at
        // 00:00:00 is stored as 23:59:59 of that day.
        if (endTime != null) {
            if (beginTime != null && endTime.before(beginTime)) {
                throw new BusinessException("代理开始时间必须要早于代理结束时间！");
            } else {
                // 代理结束时间为结束日期的23:59:59
                Calendar cal = Calendar.getInstance();
                cal.setTime(endTime);
                cal.add(Calendar.DATE, +1);
                cal.add(Calendar.SECOND, -1);
                endTime = cal.getTime();
            }
        }
        // Loads, changes and saves the existing record, so both times are replaced outright, and a
        // null argument clears that bound.
        UserAgentEntity old = userAgentDmn.getByGuid(guid);
        old.setBeginTime(beginTime);
        old.setEndTime(endTime);
        userAgentDmn.save(old);
    }

    @Override
    public Page getAgentPrepare(CurrentAction currentAction,Integer pageIndex, Integer pageSize, String searchContent) {
        // While acting for another user, an empty page is returned.
        if(StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())){
            return new PageImpl(Collections.EMPTY_LIST);
        }
        User client = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        return prepareAgent(pageIndex, pageSize,client.getGuid(), client.getRealmGuid(), searchContent);
    }

    @Override
    public Page prepareUserAgent(Integer pageIndex, Integer pageSize, String clientGuid, String searchContent) {
        return prepareAgent(pageIndex, pageSize, clientGuid, null, searchContent);
    }

    /**
     * When no realm is given, it is taken from the client. The client's own guid plus the guids of
     * its existing agents are collected into one set and passed to pageUsersOfRealms together with
     * the realm and the search text.
     */
    Page prepareAgent(Integer pageIndex, Integer pageSize, String clientGuid, String realmGuid, String searchContent) {
        if(StringUtils.isEmpty(realmGuid)) {
            User client = userDmn.loadByGuid(clientGuid);
            realmGuid = client.getRealmGuid();
        }
        Set<String> agentGuidExists = new HashSet<>(Arrays.asList(clientGuid));
        agentGuidExists.addAll(userAgentDmn.getAgentGuidByClientGuid(clientGuid));
        return userDmn.pageUsersOfRealms(pageIndex,pageSize, null,null, realmGuid, searchContent, agentGuidExists);
    }

    /**
     * Builds a signature from user names: just the current identity when not acting, otherwise the
     * original user's name, AGENT_STR, then the current identity, e.g. original A acting as B
     * gives "A 代 B". A null CurrentAction throws BusinessException.
     */
    @Override
    public String getSign(CurrentAction currentAction) {
        if(currentAction!=null){
            String agentUserLoginName = currentAction.getCurrentUserLoginName();
            User agent = userDmn.loadUserByLoginName(agentUserLoginName);
            StringBuffer sb = new StringBuffer(agent.getUserName());
            String userLoginName = currentAction.getOriginalUserLoginName();
            if(StringUtils.isNotBlank(userLoginName)){
                // 实际登录的代理人在前，当前身份（委托人）在后
                User original = userDmn.loadUserByLoginName(userLoginName);
                sb.insert(0, original.getUserName() + AGENT_STR);
            }
            return sb.toString();
        }else{
            throw new BusinessException("无法获取到用户登录信息,不能签名!");
        }
    }

}
