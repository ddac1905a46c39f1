/*
 * Implements account administration over users, organisations, org-user memberships, station roles
 * per org and per member, per-user secret keys, and a queue of pushed user and org records. Most
 * methods load through a domain object or repository, check state and throw BusinessException on a
 * violation, save, and write a readable result line into the caller's CurrentAction. User writes
 * in add, modifyUser, decryptPwdAndChangePwd and changeState also send a JSON copy to SyncUserSvc
 * through sync. The class is transactional, so an exception thrown partway through a list rolls
 * back work done for earlier items in that call. syncPushDataByGuid replays a queued push through
 * these same public methods.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.SqlUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.SyncUserSvc;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRoleRepo;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dasc.account.impl.jpa.OrgUserRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRoleRepo;
import com.melnelor.dasc.account.impl.jpa.PushDataEntity;
import com.melnelor.dasc.account.impl.jpa.PushDataRepo;
import com.melnelor.dasc.account.impl.jpa.RealmManagerRepo;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoEntity;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoRepo;
import com.melnelor.dasc.util.PwdUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgChangedEvent;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.transaction.Transactional;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class AccountSvcImpl implements AccountSvc {

    @Autowired
    RealmManagerRepo realmManagerRepo;
    @Autowired
    OrgUserDmn orgUserDmn;
    @Autowired
    OrgRoleDmn orgRoleDmn;
    @Autowired
    OrgSvc orgSvc;
    @Autowired
    OrgUserRoleRepo orgUserRoleRepo;
    @Autowired
    ExtendedInfoRepo extendedInfoRepo;
    @Autowired
    PushDataRepo pushDataRepo;
    @Autowired
    UserDmn userDmn;
    @Autowired
    UserAgentSvc userAgentSvc;
    @Autowired
    OrgDmn orgDmn;
    @Autowired
    UserRepo userRepo;
    @Autowired
    OrgUserRepo orgUserRepo;
    @Autowired
    RealmDmn realmDmn;
    @Autowired
    PwdUtil pwdUtil;
    @Autowired
    GenericDao genericDao;
    @Autowired
    CacheManager cacheManager;
    @Autowired
    SyncUserSvc syncUserSvc;
    @Autowired
    RealtimeStrategySvc realtimeStrategySvc;
    /**
     * Defaults to 30 when the property is unset; cleanExpiredRejectedRegistrations measures its
     * cutoff against it.
     */
    @Value("${dist.dasc.registration.rejectedKeepDays:30}")
    int rejectedKeepDays;
    @Autowired
    OrgRepo orgRepo;
    @Autowired
    OrgRoleRepo orgRoleRepo;
    @Autowired
    RoleDmn roleDmn;
    @Autowired
    ApplicationEventPublisher applicationEventPublisher;

    @Override
    public boolean checkUserPublicRoleAuthority(String loginName) {
        // True when the repository counts at least one public-roles manager entry for this login
        // name.
        return realmManagerRepo.countPublicRolesManagers(loginName) > 0;
    }

    @Override
    public SimpleUserDTO getChargeLeader(String orgGuid) {
        // Goes from the org to its charge-leader guid, then to the user, then copies that user
        // into a SimpleUserDTO.
        return BeanHelper.copyProperties(userDmn.getByGuid(orgDmn.loadByGuid(orgGuid).getChargeLeaderGuid()), SimpleUserDTO.class);
    }

    @Override
    public List<Org> listChargeOrgs(String userGuid) {
        // Excludes orgs in state 3 and sorts by sortNo, then by id.
        return orgRepo.findByChargeLeaderGuidAndStateNot(userGuid, 3, PageUtil.getSort("sortNo", "id"));
    }

    @Override
    public void hangupOrg(List<String> guids, CurrentAction currentAction) {
        // Each guid goes to orgSvc.hangupOrg in list order; the result lists the guids as they
        // were passed in.
        guids.forEach(orgSvc::hangupOrg);
        currentAction.setResult("挂起机构" + guids);
    }

    /** 挂起的机构及其挂起的下级机构恢复正常；上级机构须正常 */
    @Override
    public void recoverOrg(List<String> guids, CurrentAction currentAction) {
        for (String guid : guids) {
            OrgEntity org = orgDmn.loadByGuid(guid);
            OrgEntity parent = orgDmn.getByGuid(org.getParentGuid());
            // The org itself must be in state 2, which the message calls hung up.
            if (!Integer.valueOf(2).equals(org.getState())) {
                throw new BusinessException("机构[{0}]不是挂起状态，不能恢复", org.getOrgName());
            }
            // A missing parent, as for a root org, skips this check; a parent that exists must be
            // in state 1.
            if (parent != null && !Integer.valueOf(1).equals(parent.getState())) {
                throw new BusinessException("机构[{0}]的上级机构不是正常状态，不能恢复", org.getOrgName());
            }
            // Each org this call returns is set to state 1 and saved one at a time, with an
            // OrgChangedEvent per org so listeners see every change.
            for (Org child : orgSvc.listChildren(guid, 0, 0, true, 2)) {
                child.setState(1);
                orgDmn.save(child);
                applicationEventPublisher.publishEvent(new OrgChangedEvent(child));
            }
        }
        currentAction.setResult("恢复机构" + guids);
    }

    @Override
    public void deleteOrg(List<String> guids, CurrentAction currentAction) {
        // The shared currentAction goes to orgSvc for each org; this method sets no result of its
        // own.
        guids.forEach(guid -> orgSvc.deleteOrg(guid, currentAction));
    }

    @Override
    public void changeOrgSortUp(String orgGuid, CurrentAction currentAction) {
        orgDmn.changeSortUp(orgGuid);
        currentAction.setResult("上调机构[" + orgGuid + "]的排序");
    }

    @Override
    public void changeOrgSortDown(String orgGuid, CurrentAction currentAction) {
        orgDmn.changeSortDown(orgGuid);
        currentAction.setResult("下调机构[" + orgGuid + "]的排序");
    }

    @Override
    public List<Role> listRolesByOrg(String orgGuid) {
        return orgRoleDmn.getRolesByOrg(orgGuid);
    }

    @Override
    public Page<Role> prepareRolesCanAddToOrg(Integer pageIndex, Integer pageSize, String searchContent, String orgGuid) {
        // A blank search becomes "" before the query; the realm comes from the org, so only roles
        // the query finds for that realm are offered.
        return orgRoleRepo.findRolesCanAddToOrg(orgGuid, orgSvc.getRealmGuidByOrgGuid(orgGuid),
                StringUtil.isBlank(searchContent) ? "" : searchContent, PageUtil.getPageRequest(pageIndex, pageSize));
    }

    /** 只能添加本域或公共的岗位角色，排在机构已有岗位之后 */
    @Override
    public void addStationRolesToOrg(String orgGuid, List<String> roleGuids) {
        String realmGuid = orgSvc.getRealmGuidByOrgGuid(orgGuid);
        // Starts from the highest existing sortNo among the org's roles, ignoring nulls, or from 0
        // when there is none; with existing 3, 5 and null, two new roles get 6 and 7.
        int sortNo = orgRoleDmn.getByOrgGuid(orgGuid).stream().map(OrgRoleEntity::getSortNo).filter(Objects::nonNull).max(Integer::compare).orElse(0);
        for (String roleGuid : roleGuids) {
            RoleEntity role = roleDmn.loadByGuid(roleGuid);
            // Because && binds tighter than ||, this rejects any role whose type is not 2, and
            // also any role that has a realm other than the org's; a role with no realm passes.
            if (!Integer.valueOf(2).equals(role.getRoleType()) || role.getRealmGuid() != null && !role.getRealmGuid().equals(realmGuid)) {
                throw new BusinessException("角色[{0}]不是本域或公共的岗位角色，不能添加到机构", role.getRoleName());
            }
            OrgRoleEntity orgRole = (OrgRoleEntity) orgRoleDmn.add(orgGuid, roleGuid);
            // Only a row without a sortNo takes the next number, so a row that comes back already
            // numbered keeps its place.
            if (orgRole.getSortNo() == null) {
                orgRole.setSortNo(++sortNo);
                orgRoleDmn.save(orgRole);
            }
        }
    }

    /** 同时收回机构人员的这些岗位角色 */
    @Override
    public void deleteStationRolesFromOrg(String orgGuid, List<String> roleGuids) {
        // Removes the org-role links and also every member's assignment of those roles in this
        // org, so no member keeps a role the org no longer has.
        orgRoleDmn.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
        orgUserRoleRepo.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
    }

    @Override
    public void chanegOrgRoleSortNoUp(String orgGuid, String roleGuid) {
        // Resolves the org-role link first because sorting works on the link's guid, not on the
        // role guid.
        orgRoleDmn.changeSortUp(orgRoleDmn.load(orgGuid, roleGuid).getGuid());
    }

    @Override
    public void chanegOrgRoleSortNoDown(String orgGuid, String roleGuid) {
        orgRoleDmn.changeSortDown(orgRoleDmn.load(orgGuid, roleGuid).getGuid());
    }

    /** 用户所在机构的所属单位 */
    @Override
    public List<Org> getUserUnit(String userGuid) {
        // Collects the orgGuid of each of the user's memberships and asks orgSvc for the units of
        // those orgs.
        return orgSvc.listUnitByGuids(BeanHelper.copyPropertyToList(orgUserDmn.listByUserGuid(userGuid), String.class, "orgGuid"));
    }

    /** 机构行（id为"0_"+id），其后type 1为机构人员行、type 2为机构岗位行；orgGuid、realmGuid为空时为全部机构 */
    @Override
    public List<Map<String, Object>> listExtOrgTree(String realmGuid, String orgGuid, int type) {
        // orgGuid takes precedence over realmGuid; a lookup of an unknown orgGuid can yield null,
        // which the loop below treats as empty.
        Tree<Org, String> tree = StringUtil.isNotBlank(orgGuid) ? orgDmn.treeAll().get(orgGuid)
                : StringUtil.isNotBlank(realmGuid) ? orgSvc.treeByRealmGuid(realmGuid) : orgDmn.treeAll();
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Integer> ids = new HashMap<>();
        // Maps each org guid to its numeric id so ext rows can name their parent org row.
        for (Org org : tree == null ? new ArrayList<Org>() : tree.toDatas()) {
            ids.put(org.getGuid(), org.getId());
            // Org row ids get the prefix "0_"; an org with no parentId hangs under "1", so the org
            // with id 5 becomes "0_5" and its children point to "0_5".
            rows.add(extRow(org.getGuid(), org.getOrgName(), "", "0_" + org.getId(),
                    org.getParentId() == null ? "1" : "0_" + org.getParentId(), "org", org.getSortNo()));
        }
        // With no orgs, or a type other than 1 or 2, only the org rows are returned.
        if (ids.isEmpty() || type != 1 && type != 2) {
            return rows;
        }
        List<String> orgGuids = new ArrayList<>(ids.keySet());
        for (Object ext : type == 1 ? orgUserDmn.listOrgUserExts(orgGuids) : orgRoleDmn.getOrgRoleExts(orgGuids)) {
            Object[] r = (Object[]) ext;
            // Ext rows have a null id and point at their org row; a user in org id 12 gets
            // parentId "0_12". Only user rows carry a login name, taken from r[3].
            rows.add(extRow(r[1], r[2], type == 1 ? r[3] : "", null, "0_" + ids.get(r[0]), type == 1 ? "user" : "role", (Integer) r[r.length - 1]));
        }
        return rows;
    }

    private static Map<String, Object> extRow(Object guid, Object name, Object loginName, String id, String parentId, String dataType, Integer sortNo) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("guid", guid);
        row.put("name", name);
        row.put("loginName", loginName);
        row.put("id", id);
        row.put("parentId", parentId);
        row.put("dataType", dataType);
        // A missing sortNo is reported as -1; the LinkedHashMap keeps the keys in insertion order
        // for output.
        row.put("sortNo", sortNo == null ? -1 : sortNo);
        return row;
    }

    @Override
    public User addUser(UserVO user) {
        // The password passes to add as plaintext and is hashed there; the caller gets the
        // UserDmnImpl.strip result, not the saved entity.
        return UserDmnImpl.strip(add(user, user.getLoginPwd()));
    }

    @Override
    public User decryptAndAddUser(UserDTO user, CurrentAction currentAction) throws Exception {
        // Here the password arrives encrypted and is decrypted with pwdUtil before add hashes it
        // and syncs the plaintext.
        UserEntity added = add(user, pwdUtil.decrypt(user.getLoginPwd()));
        currentAction.setResult("新增用户[" + added.getUserName() + "]:登录名[" + added.getLoginName() + "]");
        return UserDmnImpl.strip(added);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int cleanExpiredRejectedRegistrations() {
        // Picks users in state 7 whose auditTime is older than now minus rejectedKeepDays; with
        // 30, a user audited 31 days ago is removed and one audited 29 days ago is kept.
        List<UserEntity> users = genericDao.query(UserEntity.class, "from UserEntity where state = 7 and auditTime < ?1", DateUtils.addDays(new Date(), -rejectedKeepDays));
        for (UserEntity user : users) {
            userRepo.delete(user);
            // Evicts the "user" cache by login name so cached lookups do not return a deleted
            // user.
            cacheManager.getCache("user").evict(user.getLoginName());
        }
        return users.size();
    }

    @Override
    public void deleteUserFromOrgs(String userGuid) {
        // Removes the user's memberships and station-role rows in every org; the user record
        // itself is left as it is.
        orgUserRepo.deleteByUserGuid(userGuid);
        orgUserRoleRepo.deleteByUserGuid(userGuid);
    }

    @Override
    public User modifyUser(UserDTO user, CurrentAction currentAction) {
        String guid = user.getGuid();
        // With no guid but a login name, the guid comes from a login-name lookup; if that finds
        // nothing, guid stays null and loadUser throws.
        if (StringUtil.isBlank(guid) && StringUtil.isNotBlank(user.getLoginName())) {
            User cached = userDmn.getUserByLoginName(user.getLoginName());
            guid = cached == null ? null : cached.getGuid();
        }
        UserEntity entity = loadUser(guid);
        // A null login name means no change; any other value must match the stored one.
        if (user.getLoginName() != null && !user.getLoginName().equals(entity.getLoginName())) {
            throw new BusinessException("登录名不可修改");
        }
        // Passes the user's own guid so the user's current number does not count as a clash.
        checkMobilephone(user.getMobilephone(), entity.getGuid());
        BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(user);
        BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(entity);
        // Only these properties are copied, and a null source value is skipped, so a partial
        // update keeps existing values but cannot clear a field to null.
        List<String> properties = new ArrayList<>(Arrays.asList("userName", "mobilephone", "email", "jobNumber", "remark", "inStaff", "sortNo", "reservedStr1"));
        if (user instanceof UserVO) {
            properties.add("userType"); // 只能通过管理员的表单修改，不能通过/u/modify
        }
        for (String property : properties) {
            if (from.getPropertyValue(property) != null) {
                to.setPropertyValue(property, from.getPropertyValue(property));
            }
        }
        entity = userDmn.save(entity);
        // Synced without a password, so the external copy receives no loginPwd.
        sync(entity, null);
        currentAction.setResult("修改用户[" + entity.getUserName() + "]:标识[" + entity.getGuid() + "]");
        return UserDmnImpl.strip(entity);
    }

    @Override
    public void registrationsAudit(UserDTO user, CurrentAction currentAction) {
        UserEntity entity = loadUser(user.getGuid());
        // Only a user in state 0 can be audited; any other state is rejected with its state name.
        if (!Integer.valueOf(0).equals(entity.getState())) {
            throw new BusinessException("只有待审核的用户才能审核，用户[{0}]的状态为[{1}]", entity.getUserName(), UserDmnImpl.stateName(entity.getState()));
        }
        // A requested state of 1 approves; anything else, including null, sets 7, and auditTime
        // starts the clock for cleanExpiredRejectedRegistrations.
        entity.setState(Integer.valueOf(1).equals(user.getState()) ? 1 : 7);
        entity.setAuditTime(new Date());
        userDmn.save(entity);
        currentAction.setResult("审核用户[" + entity.getUserName() + "]:" + UserDmnImpl.stateName(entity.getState()));
    }

    @Override
    public void dimissionUser(List<String> userGuids, CurrentAction currentAction) {
        // Allowed only from states 1 or 2; changeState also publishes UserLeftEvent and deletes
        // the synced copy for state 3.
        changeState(userGuids, currentAction, 3, "离职", 1, 2);
        // When the strategy asks for it, station-role rows are removed as well; memberships stay
        // in either case.
        if (realtimeStrategySvc.getDeleteRelationsWhenUserDimission()) {
            userGuids.forEach(orgUserRoleRepo::deleteByUserGuid);
        }
    }

    @Override
    public void hangupUser(List<String> userGuids, CurrentAction currentAction) {
        // Only users in state 1 can move to state 2.
        changeState(userGuids, currentAction, 2, "挂起", 1);
    }

    @Override
    public void recoverUser(List<String> userGuids, CurrentAction currentAction) {
        // Moves users from state 2 or 3 back to state 1.
        changeState(userGuids, currentAction, 1, "恢复", 2, 3);
    }

    @Override
    public Map<String, Object> getUserDetail(String guid) {
        // Combines the stripped user JSON with the user's orgs, ordered by membership sortNo.
        JSONObject detail = (JSONObject) JSON.toJSON(UserDmnImpl.strip(loadUser(guid)));
        detail.put("orgs", BeanHelper.copyProperties(genericDao.query(OrgEntity.class,
                "select o from OrgEntity o, OrgUserEntity ou where ou.orgGuid = o.guid and ou.userGuid = ?1 order by ou.sortNo", guid), OrgDTO.class));
        return detail;
    }

    @Override
    public void decryptPwdAndChangePwd(PwdChangeDTO pwdChangeDTO, boolean byAdmin, CurrentAction currentAction) throws Exception {
        UserEntity user = loadUser(pwdChangeDTO.getUserGuid());
        // The admin path skips the old-password check; otherwise the hash of the decrypted old
        // password must equal the stored hash.
        if (!byAdmin && !StringUtil.equals(pwdUtil.sha(pwdUtil.decrypt(pwdChangeDTO.getOldPwd())), user.getLoginPwd())) {
            throw new BusinessException("原密码不正确");
        }
        String pwd = pwdUtil.decrypt(pwdChangeDTO.getNewPwd());
        // The complexity check runs on the plaintext before it is hashed and stored.
        realtimeStrategySvc.checkPasswordComplexity(pwd);
        user.setLoginPwd(pwdUtil.sha(pwd));
        // The new plaintext goes to sync so the external copy receives the new password.
        sync(userDmn.save(user), pwd);
        currentAction.setResult("修改用户[" + user.getUserName() + "]的密码");
    }

    @Override
    public void transferOutUser(String userGuid, CurrentAction currentAction) {
        UserEntity user = loadUser(userGuid);
        String realmGuid = user.getRealmGuid();
        // Clears the realm and drops all memberships; the result line keeps the former realm guid
        // for the record.
        user.setRealmGuid(null);
        userDmn.save(user);
        deleteUserFromOrgs(userGuid);
        currentAction.setResult("[" + user.getUserName() + "]:标识[" + userGuid + "]调离域[" + realmGuid + "]");
    }

    @Override
    public void transferInUser(String userGuid, String realmGuid, List<String> orgGuids) {
        UserEntity user = loadUser(userGuid);
        // Only a user with no realm can be transferred in.
        if (StringUtil.isNotBlank(user.getRealmGuid())) {
            throw new BusinessException("用户[{0}]已属于域[{1}]", user.getUserName(), user.getRealmGuid());
        }
        realmDmn.loadByGuid(realmGuid);
        user.setRealmGuid(realmGuid);
        userDmn.save(user);
        // A null orgGuids list only sets the realm, with no memberships.
        for (String orgGuid : orgGuids == null ? new ArrayList<String>() : orgGuids) {
            // Each org must belong to the target realm; a failure here also rolls back the realm
            // change saved above.
            if (!realmGuid.equals(orgSvc.getRealmGuidByOrgGuid(orgGuid))) {
                throw new BusinessException("机构[{0}]不属于域[{1}]", orgGuid, realmGuid);
            }
            addUsersToOrg(orgGuid, Arrays.asList(userGuid));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SimpleUserDTO> listUsersWhitOutSendingAuthCode() {
        // Lists users whose sendAuthCode is explicitly false, ordered by sortNo.
        return BeanHelper.copyProperties(genericDao.query(UserEntity.class, "from UserEntity where sendAuthCode = false order by sortNo"), SimpleUserDTO.class);
    }

    @Override
    public Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid) {
        // A blank search matches everything with "%"; otherwise the text is trimmed, escaped for
        // LIKE and wrapped, so " ab " becomes "%ab%".
        String search = StringUtil.isBlank(searchContent) ? "%" : "%" + SqlUtil.escapeParam(searchContent.trim()) + "%";
        // pageIndex is 1-based and converted to 0-based, clamped at 0: index 1 and index 0 both
        // read the first page. Only state-1 users whose sendAuthCode is null or true are listed.
        return PageUtil.convertPage(genericDao.query(Math.max(pageIndex - 1, 0), pageSize, UserEntity.class, "from UserEntity where realmGuid = ?1 and state = 1"
                + " and (sendAuthCode is null or sendAuthCode = true) and (lower(loginName) like ?2 or lower(userName) like ?2) order by sortNo", realmGuid, search), SimpleUserDTO.class);
    }

    @Override
    public void disableAuthCode(List<String> userGuids) {
        setSendAuthCode(userGuids, false);
    }

    @Override
    public void enableAuthCode(List<String> userGuids) {
        setSendAuthCode(userGuids, true);
    }

    private UserEntity add(UserDTO user, String pwd) {
        if (StringUtil.isBlank(user.getLoginName()) || StringUtil.isBlank(user.getUserName())) {
            throw new BusinessException("登录名和用户名不能为空");
        }
        // Login names must be unique regardless of case.
        if (userRepo.getByLoginNameIgnoreCase(user.getLoginName()) != null) {
            throw new BusinessException("登录名[{0}]已存在", user.getLoginName());
        }
        checkMobilephone(user.getMobilephone(), null);
        // id is excluded from the copy so the store assigns a new one.
        UserEntity entity = BeanHelper.copyProperties(user, UserEntity.class, "id");
        // New users start in state 1, unlocked, with auth codes enabled and userType 2 unless one
        // is given.
        entity.setState(1);
        entity.setIsLocked(0);
        entity.setSendAuthCode(true);
        entity.setUserType(user.getUserType() == null ? 2 : user.getUserType());
        entity.setLoginPwd(pwdUtil.sha(pwd));
        // Both the login password and the sign password are stored only as pwdUtil.sha hashes.
        entity.setSignPwd(pwdUtil.sha(user.getSignPwd()));
        entity = userDmn.save(entity);
        // The plaintext goes to sync here, once, while it is still known.
        sync(entity, pwd);
        return entity;
    }

    private void checkMobilephone(String mobilephone, String guid) {
        // A blank number skips the check; a null guid (new user) checks all users, otherwise that
        // guid is excluded.
        if (StringUtil.isNotBlank(mobilephone)
                && !(guid == null ? userRepo.findByMobilephone(mobilephone) : userRepo.findByMobilephoneAndGuidNot(mobilephone, guid)).isEmpty()) {
            throw new BusinessException("手机号[{0}]已被其他用户使用", mobilephone);
        }
    }

    /** 同步到LDAP：用户属性，loginPwd为明文密码（没有时不带） */
    private void sync(UserEntity user, String pwd) {
        JSONObject json = (JSONObject) JSON.toJSON(user);
        // Both hashed fields are removed so no stored hash is sent; only a plaintext loginPwd is
        // put back when one is given.
        json.remove("signPwd");
        json.remove("loginPwd");
        if (pwd != null) {
            json.put("loginPwd", pwd);
        }
        syncUserSvc.sync(json);
    }

    /** 用户实体本身（UserDmn读出的是不含密码的副本） */
    private UserEntity loadUser(String guid) {
        // A blank guid fails without a query.
        UserEntity user = StringUtil.isBlank(guid) ? null : userRepo.getByGuid(guid);
        if (user == null) {
            throw new BusinessException("guid=[{0}]的用户不存在", guid);
        }
        return user;
    }

    /**
     * from lists the states a user may leave; the three user state methods pass 1 and 2, 1, or 2
     * and 3.
     */
    private void changeState(List<String> userGuids, CurrentAction currentAction, int state, String action, Integer... from) {
        StringBuilder buffer = new StringBuilder();
        for (String guid : userGuids) {
            UserEntity user = loadUser(guid);
            // Users already in the target state are skipped silently and do not appear in the
            // result text.
            if (Integer.valueOf(state).equals(user.getState())) {
                continue;
            }
            String before = UserDmnImpl.stateName(user.getState());
            // Integer equality against the allowed states; a null state never matches and is
            // rejected.
            if (!Arrays.asList(from).contains(user.getState())) {
                throw new BusinessException("用户[{0}]的状态为[{1}]，不能{2}", user.getUserName(), before, action);
            }
            user.setState(state);
            userDmn.save(user);
            // Leaving (state 3) also publishes UserLeftEvent and removes the synced copy by login
            // name.
            if (state == 3) {
                applicationEventPublisher.publishEvent(new UserLeftEvent(user));
                syncUserSvc.delete(user.getLoginName());
            }
            // Appends one segment per changed user giving name, guid, action and the state name
            // before the change.
            buffer.append("[").append(user.getUserName()).append("]:标识[").append(guid).append("]").append(action).append("前的状态为[").append(before).append("];");
        }
        currentAction.setResult(buffer.toString());
    }

    private void setSendAuthCode(List<String> userGuids, boolean send) {
        for (String guid : userGuids) {
            // Each guid is loaded first, so an unknown guid throws and rolls back the earlier
            // changes.
            UserEntity user = loadUser(guid);
            user.setSendAuthCode(send);
            userDmn.save(user);
        }
    }

    @Override
    public Page<SimpleUserDTO> pageUsersCanAddToOrg(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String orgGuid, String searchContent) {
        // Users who are already members are passed in for exclusion; the realm comes from the org.
        Page<User> users = userDmn.pageUsersOfRealms(pageIndex, pageSize, sortProperties, direction, orgSvc.getRealmGuidByOrgGuid(orgGuid),
                searchContent, orgUserDmn.listUserGuidsByOrgGuid(orgGuid));
        return PageUtil.convertPage(users, SimpleUserDTO.class);
    }

    @Override
    public void addUsersToOrg(String orgGuid, List<String> userGuids, CurrentAction currentAction) {
        // The names list holds only users newly added, not ones who were already members.
        List<String> names = addOrgUsers(orgGuid, userGuids);
        currentAction.setResult("向机构[" + orgDmn.loadByGuid(orgGuid).getShortName() + "]添加用户" + names);
    }

    @Override
    public void addUsersToOrg(String orgGuid, List<String> userGuids) {
        addOrgUsers(orgGuid, userGuids);
    }

    @Override
    public String orgUserModifyPrepare(String realmGuid) {
        // Builds the JSON text by hand around the list; DisableCircularReferenceDetect writes
        // repeated objects in full instead of fastjson $ref references.
        return "{\"orgs\":" + JSON.toJSONString(orgSvc.listOrgsOfRealm(realmGuid, "", 0, 0, false), SerializerFeature.DisableCircularReferenceDetect) + "}";
    }

    @Override
    public void deleteOrgUsers(Collection<String> guids, CurrentAction currentAction) {
        StringBuilder result = new StringBuilder("删除机构用户");
        for (String guid : guids) {
            OrgUserEntity orgUser = orgUserDmn.loadByGuid(guid);
            // The member's station roles in this org are removed before the membership row itself.
            orgUserRoleRepo.deleteByOrgGuidAndUserGuid(orgUser.getOrgGuid(), orgUser.getUserGuid());
            orgUserDmn.delete(orgUser);
            // User and org names are loaded after the delete only for the result text; an unknown
            // user or org guid would throw here.
            result.append("[").append(userDmn.loadByGuid(orgUser.getUserGuid()).getUserName()).append("@")
                    .append(orgDmn.loadByGuid(orgUser.getOrgGuid()).getShortName()).append("]");
        }
        currentAction.setResult(result.toString());
    }

    @Override
    public List<Role> listStationRolesByOrgUser(String orgGuid, String userGuid) {
        return orgUserRoleRepo.findRoles(orgGuid, userGuid);
    }

    @Override
    public void addStationRole(String orgGuid, String userGuid, List<String> roleGuids) {
        // The user must already be a member of the org.
        if (orgUserDmn.count(orgGuid, userGuid) == 0) {
            throw new BusinessException("用户[{0}]不在机构[{1}]中", userGuid, orgGuid);
        }
        for (String roleGuid : roleGuids) {
            // Loaded only to require that the role is linked to the org; the value is unused.
            orgRoleDmn.load(orgGuid, roleGuid);
            // Roles the member already holds are skipped, so repeating a call adds nothing.
            if (orgUserRoleRepo.countByOrgGuidAndUserGuidAndRoleGuid(orgGuid, userGuid, roleGuid) == 0) {
                OrgUserRoleEntity orgUserRole = new OrgUserRoleEntity();
                orgUserRole.setOrgGuid(orgGuid);
                orgUserRole.setUserGuid(userGuid);
                orgUserRole.setRoleGuid(roleGuid);
                orgUserRoleRepo.save(orgUserRole);
            }
        }
    }

    @Override
    public void deleteStationRoles(String orgGuid, String userGuid, List<String> roleGuids) {
        orgUserRoleRepo.deleteByOrgGuidAndUserGuidAndRoleGuidIn(orgGuid, userGuid, roleGuids);
    }

    @Override
    public Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid, String searchContent) {
        // A null search becomes "" before the repository query.
        return orgUserRoleRepo.pageRolesCanAdd(realmGuid, orgGuid, userGuid, searchContent == null ? "" : searchContent, pageable);
    }

    @Override
    public List<User> listUserByOrg(String orgGuid, int level) {
        // Level 1 means only this org; any other level asks orgSvc for children with depth level -
        // 1, with 0 staying 0, so level 3 passes 2.
        List<String> orgGuids = level == 1 ? Arrays.asList(orgGuid)
                : BeanHelper.copyPropertyToList(orgSvc.listChildren(orgGuid, level == 0 ? 0 : level - 1, 0, true), String.class, "guid");
        // The LinkedHashSet drops users who belong to several of the orgs and keeps first-seen
        // order.
        Set<String> userGuids = new LinkedHashSet<>();
        for (String guid : orgGuids) {
            userGuids.addAll(orgUserDmn.listUserGuidsByOrgGuid(guid));
        }
        List<User> users = new ArrayList<>();
        for (String guid : userGuids) {
            users.add(userDmn.loadByGuid(guid));
        }
        return users;
    }

    @Override
    public List<Org> listOrgsByUserGuidContainOrgRelationship(String userGuid) {
        List<Org> orgs = new ArrayList<>();
        for (OrgUser orgUser : orgUserDmn.<OrgUser>listByUserGuid(userGuid)) {
            // Each membership becomes an OrgVO carrying the membership guid, manager flag and
            // membership sortNo.
            OrgVO org = BeanHelper.copyProperties(orgDmn.loadByGuid(orgUser.getOrgGuid()), OrgVO.class);
            org.setOrgUserGuid(orgUser.getGuid());
            org.setIsManager(orgUser.getIsManager());
            org.setOrgUserSortNo(orgUser.getSortNo());
            orgs.add(org);
        }
        return orgs;
    }

    /** 为尚未在机构中的用户在机构最后一个岗位之后新建岗位；返回这些用户的姓名 */
    private List<String> addOrgUsers(String orgGuid, List<String> userGuids) {
        OrgEntity org = orgDmn.loadByGuid(orgGuid);
        // Only an org in state 1 accepts new members.
        if (!Objects.equals(org.getState(), 1)) {
            throw new BusinessException("只有正常机构才允许添加用户");
        }
        List<OrgUser> stations = orgUserDmn.listByOrgGuid(orgGuid);
        // Takes the sortNo of the last row from listByOrgGuid as the current highest; if the last
        // is 4, new members get 5, 6 and so on, and a null or empty list starts from 0.
        Integer last = stations.isEmpty() ? null : stations.get(stations.size() - 1).getSortNo();
        int sortNo = last == null ? 0 : last;
        List<String> names = new ArrayList<>();
        for (String userGuid : userGuids) {
            // The user is loaded even when already a member, so an unknown user guid fails here.
            String name = userDmn.loadByGuid(userGuid).getUserName();
            OrgUserEntity orgUser = new OrgUserEntity();
            orgUser.setOrgGuid(orgGuid);
            orgUser.setUserGuid(userGuid);
            // Existing memberships are skipped and take no sortNo.
            if (!orgUserDmn.exists(orgUser)) {
                orgUser.setIsManager(false);
                orgUser.setSortNo(++sortNo);
                orgUserDmn.add(orgUser);
                names.add(name);
            }
        }
        return names;
    }

    @Override
    public Map<String, Object> getUserWithSecretByLoginName(String loginName) {
        User user = userDmn.loadUserByLoginName(loginName);
        JSONObject info = (JSONObject) JSON.toJSON(user);
        // The user JSON gains a "secretKeys" entry holding that user's keys.
        info.put("secretKeys", listUserSecretKeys(user.getGuid()));
        return info;
    }

    @Override
    public List<ExtendedInfoDTO> listUserSecretKeys(String userGuid) {
        return BeanHelper.copyProperties(extendedInfoRepo.findByOwnerGuidAndInfoType(userGuid, SECRET_KEY), ExtendedInfoDTO.class);
    }

    @Override
    public Map<String, Object> prepareSecretKeys() {
        // JSONObject(true) keeps insertion order, so the empty template lists its fields in this
        // order.
        return new JSONObject(true).fluentPut("infoType", SECRET_KEY).fluentPut("name", "").fluentPut("value", "").fluentPut("remark", "");
    }

    @Override
    public void addUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO) {
        // Loaded only to require that the user exists; the value is unused.
        userDmn.loadByGuid(userGuid);
        // The guid is left out of the copy so the save creates a new row.
        ExtendedInfoEntity key = BeanHelper.copyProperties(extendedInfoDTO, ExtendedInfoEntity.class, "guid");
        key.setOwnerGuid(userGuid);
        key.setInfoType(SECRET_KEY);
        checkSecretKeyName(key);
        extendedInfoRepo.save(key);
    }

    @Override
    public ExtendedInfoDTO getUserSecretKey(String secretKeyGuid) {
        return BeanHelper.copyProperties(loadSecretKey(secretKeyGuid), ExtendedInfoDTO.class);
    }

    @Override
    public void modifyUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO) {
        ExtendedInfoEntity key = loadSecretKey(extendedInfoDTO.getGuid());
        // A key owned by another user cannot be changed through this user's guid.
        if (!key.getOwnerGuid().equals(userGuid)) {
            throw new BusinessException("秘钥[{0}]不属于该用户", key.getName());
        }
        // Only name, value and remark change; owner and info type stay as stored.
        key.setName(extendedInfoDTO.getName());
        key.setValue(extendedInfoDTO.getValue());
        key.setRemark(extendedInfoDTO.getRemark());
        checkSecretKeyName(key);
        extendedInfoRepo.save(key);
    }

    @Override
    public void deleteUserSecretKeys(Collection<String> secretKeyGuids) {
        for (ExtendedInfoEntity key : extendedInfoRepo.findByGuidIn(secretKeyGuids)) {
            // Guids of other info types are ignored silently, as are guids that match no row.
            if (SECRET_KEY.equals(key.getInfoType())) {
                extendedInfoRepo.delete(key);
            }
        }
    }

    @Override
    public List<ExtendedInfoDTO> listCurrentUserSecretKeys(String userGuid) {
        return listUserSecretKeys(userGuid);
    }

    @Override
    public PushDataEntity addPushData(JSONObject jsonObject) {
        String dataType = jsonObject.getString("dataType");
        JSONObject data = jsonObject.getJSONObject("data");
        // Rejects a missing data object, or a dataType other than "user" or "org".
        if (!"user".equals(dataType) && !"org".equals(dataType) || data == null) {
            throw new BusinessException("推送数据须含data，dataType须为user或org：{0}", jsonObject.toJSONString());
        }
        PushDataEntity pushData = new PushDataEntity();
        pushData.setDataType(dataType);
        pushData.setContent(data.toJSONString());
        // State 0 marks the item as pending, which is what syncPushDataList selects.
        pushData.setState(0);
        pushData.setCreateTime(new Date());
        return pushDataRepo.save(pushData);
    }

    @Override
    public void delPushData(String guid) {
        pushDataRepo.delete(loadPushData(guid));
    }

    @Override
    public List<PushDataEntity> syncPushDataList() {
        // Pending items come oldest first, with id breaking ties in creation time.
        return pushDataRepo.findByStateOrderByCreateTimeAscIdAsc(0);
    }

    /** 按推送项的状态执行一项同步，同/users/push、/orgs/push */
    @Override
    public PushDataEntity syncPushDataByGuid(String guid) {
        PushDataEntity pushData = loadPushData(guid);
        // A fresh CurrentAction is used, and the result text written into it is not kept anywhere.
        CurrentAction currentAction = new CurrentAction();
        if ("user".equals(pushData.getDataType())) {
            UserVO vo = JSON.parseObject(pushData.getContent(), UserVO.class);
            // A missing state becomes 0, which matches no branch, so the item is only marked as
            // synced.
            int state = vo.getState() == null ? 0 : vo.getState();
            if (state == 1) {
                // Whether the user already exists decides between modify and add.
                boolean exists = userDmn.exists(vo);
                User user = exists ? modifyUser(vo, currentAction) : addUser(vo);
                if (StringUtil.isNotBlank(vo.getOrgGuid())) {
                    // For an existing user, all memberships and station roles are dropped first,
                    // so the user ends up in the pushed org only.
                    if (exists) {
                        deleteUserFromOrgs(user.getGuid());
                    }
                    addUsersToOrg(vo.getOrgGuid(), Arrays.asList(user.getGuid()));
                }
            } else if (state == 2) {
                hangupUser(Arrays.asList(vo.getGuid()), currentAction);
            } else if (state >= 3 && state <= 6) {
                dimissionUser(Arrays.asList(vo.getGuid()), currentAction);
            }
        } else {
            OrgDTO org = JSON.parseObject(pushData.getContent(), OrgDTO.class);
            int state = org.getState() == null ? 0 : org.getState();
            // Org state 1 modifies an existing org or adds a new one; state 2 hangs it up and
            // state 3 deletes it.
            if (state == 1 && orgDmn.exists(org)) {
                orgDmn.modify(org, currentAction);
            } else if (state == 1) {
                orgDmn.add(org);
            } else if (state == 2) {
                hangupOrg(Arrays.asList(org.getGuid()), currentAction);
            } else if (state == 3) {
                deleteOrg(Arrays.asList(org.getGuid()), currentAction);
            }
        }
        // The item is set to state 1 whichever branch ran, including none; loadPushData does not
        // check state, so a synced item can be replayed.
        pushData.setState(1);
        pushData.setSyncTime(new Date());
        return pushDataRepo.save(pushData);
    }

    /**
     * Info type that separates secret keys from other ExtendedInfo rows in the shared repository.
     */
    private static final String SECRET_KEY = "secretKey";

    private ExtendedInfoEntity loadSecretKey(String guid) {
        ExtendedInfoEntity key = extendedInfoRepo.findByGuid(guid);
        // A guid belonging to a non-secret info row is reported as missing.
        if (key == null || !SECRET_KEY.equals(key.getInfoType())) {
            throw new BusinessException("guid=[{0}]的秘钥不存在", guid);
        }
        return key;
    }

    /** 秘钥名称必填，同一用户下不重名 */
    private void checkSecretKeyName(ExtendedInfoEntity key) {
        if (StringUtil.isBlank(key.getName())) {
            throw new BusinessException("秘钥名称不能为空");
        }
        for (ExtendedInfoEntity other : extendedInfoRepo.findByOwnerGuidAndInfoType(key.getOwnerGuid(), SECRET_KEY)) {
            // The identity test skips the key itself: inside one transaction the query returns the
            // same managed instance loaded for modify, while a new key never matches.
            if (other != key && key.getName().equals(other.getName())) {
                throw new BusinessException("秘钥名称[{0}]已存在", key.getName());
            }
        }
    }

    private PushDataEntity loadPushData(String guid) {
        PushDataEntity pushData = pushDataRepo.findByGuid(guid);
        if (pushData == null) {
            throw new BusinessException("guid=[{0}]的推送数据不存在", guid);
        }
        return pushData;
    }

    @Override
    public Map<String, Object> getCurrentUserWithNotification(CurrentAction currentAction) {
        Map<String, Object> result = new HashMap<>();
        // The user comes from the current login name; sign and identities come from UserAgentSvc.
        result.put("user", BeanHelper.copyProperties(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()), SimpleUserDTO.class));
        result.put("sign", userAgentSvc.getSign(currentAction));
        result.put("identities", userAgentSvc.getIdentities(currentAction));
        return result;
    }
}
