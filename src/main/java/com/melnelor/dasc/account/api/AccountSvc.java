/*
 * Declares the account service contract on top of AccountPubService, grouped by the section
 * comments into organization membership and station roles, organizations, users, per-user secret
 * keys and pushed data. Operations on organizations and users often also receive a CurrentAction.
 * Paged queries return Spring Data Page objects, built from either a Pageable or separate index,
 * size and sort arguments.
 */
package com.melnelor.dasc.account.api;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.account.impl.UserVO;
import com.melnelor.dasc.account.impl.jpa.PushDataEntity;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dcc.security.api.account.AccountPubService;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface AccountSvc extends AccountPubService {
    // 机构人员（岗位）
    Page<SimpleUserDTO> pageUsersCanAddToOrg(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String orgGuid, String searchContent);

    /**
     * Overloaded: this form also receives the CurrentAction, while the next one takes only the
     * organization guid and user guids.
     */
    void addUsersToOrg(String orgGuid, List<String> userGuids, CurrentAction currentAction);

    void addUsersToOrg(String orgGuid, List<String> userGuids);

    /** JSON文本 */
    String orgUserModifyPrepare(String realmGuid);

    void deleteOrgUsers(Collection<String> guids, CurrentAction currentAction);

    /**
     * Station roles are addressed by the pair of organization guid and user guid, as in the add,
     * delete and prepare methods that follow.
     */
    List<Role> listStationRolesByOrgUser(String orgGuid, String userGuid);

    void addStationRole(String orgGuid, String userGuid, List<String> roleGuids);

    void deleteStationRoles(String orgGuid, String userGuid, List<String> roleGuids);

    /**
     * Takes a Spring Pageable, unlike the Integer index and size used by pageUsersCanAddToOrg and
     * prepareRolesCanAddToOrg.
     */
    Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid, String searchContent);

    List<User> listUserByOrg(String orgGuid, int level);

    List<Org> listOrgsByUserGuidContainOrgRelationship(String userGuid);

    // 机构
    SimpleUserDTO getChargeLeader(String orgGuid);

    List<Org> listChargeOrgs(String userGuid);

    /**
     * Suspending, recovering and deleting each take a list of guids, so one call can act on
     * several organizations.
     */
    void hangupOrg(List<String> guids, CurrentAction currentAction);

    void recoverOrg(List<String> guids, CurrentAction currentAction);

    void deleteOrg(List<String> guids, CurrentAction currentAction);

    /**
     * Reordering moves one organization per call, identified by its guid.
     */
    void changeOrgSortUp(String orgGuid, CurrentAction currentAction);

    void changeOrgSortDown(String orgGuid, CurrentAction currentAction);

    List<Role> listRolesByOrg(String orgGuid);

    Page<Role> prepareRolesCanAddToOrg(Integer pageIndex, Integer pageSize, String searchContent, String orgGuid);

    void addStationRolesToOrg(String orgGuid, List<String> roleGuids);

    void deleteStationRolesFromOrg(String orgGuid, List<String> roleGuids);

    void chanegOrgRoleSortNoUp(String orgGuid, String roleGuid);

    void chanegOrgRoleSortNoDown(String orgGuid, String roleGuid);

    List<Org> getUserUnit(String userGuid);

    /** 机构及其人员的节点：guid、name、loginName、id、parentId、dataType、sortNo */
    List<Map<String, Object>> listExtOrgTree(String realmGuid, String orgGuid, int type);

    // 用户
    User addUser(UserVO user);

    /**
     * Declares a checked Exception, so callers must catch or rethrow it; decryptPwdAndChangePwd
     * does the same.
     */
    User decryptAndAddUser(UserDTO user, CurrentAction currentAction) throws Exception;

    /** 删除的用户数 */
    int cleanExpiredRejectedRegistrations();

    void deleteUserFromOrgs(String userGuid);

    User modifyUser(UserDTO user, CurrentAction currentAction);

    void registrationsAudit(UserDTO user, CurrentAction currentAction);

    void dimissionUser(List<String> userGuids, CurrentAction currentAction);

    void hangupUser(List<String> userGuids, CurrentAction currentAction);

    void recoverUser(List<String> userGuids, CurrentAction currentAction);

    Map<String, Object> getUserDetail(String guid);

    void decryptPwdAndChangePwd(PwdChangeDTO pwdChangeDTO, boolean byAdmin, CurrentAction currentAction) throws Exception;

    void transferOutUser(String userGuid, CurrentAction currentAction);

    /**
     * Unlike transferOutUser, this takes a target realm and organization guids but no
     * CurrentAction.
     */
    void transferInUser(String userGuid, String realmGuid, List<String> orgGuids);

    List<SimpleUserDTO> listUsersWhitOutSendingAuthCode();

    Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid);

    void disableAuthCode(List<String> userGuids);

    void enableAuthCode(List<String> userGuids);

    Map<String, Object> getCurrentUserWithNotification(CurrentAction currentAction);

    Map<String, Object> getUserWithSecretByLoginName(String loginName);

    boolean checkUserPublicRoleAuthority(String loginName);

    // 秘钥
    List<ExtendedInfoDTO> listUserSecretKeys(String userGuid);

    Map<String, Object> prepareSecretKeys();

    void addUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO);

    ExtendedInfoDTO getUserSecretKey(String secretKeyGuid);

    void modifyUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO);

    void deleteUserSecretKeys(Collection<String> secretKeyGuids);

    List<ExtendedInfoDTO> listCurrentUserSecretKeys(String userGuid);

    // 推送的数据
    PushDataEntity addPushData(JSONObject jsonObject);

    void delPushData(String guid);

    List<PushDataEntity> syncPushDataList();

    PushDataEntity syncPushDataByGuid(String guid);
}
