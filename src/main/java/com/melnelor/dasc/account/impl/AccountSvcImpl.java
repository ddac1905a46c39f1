package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.AccountSvc;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.account.impl.jpa.RealmManagerRepo;
import com.melnelor.dasc.account.impl.jpa.PushDataEntity;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import javax.transaction.Transactional;

@Service
@Transactional
public class AccountSvcImpl implements AccountSvc {

    @Autowired
    RealmManagerRepo realmManagerRepo;

    // #3 Start

    @Override
    public boolean checkUserPublicRoleAuthority(String loginName) {
        return realmManagerRepo.countPublicRolesManagers(loginName) > 0;
    }

    // #4 Organisations

    @Override
    public SimpleUserDTO getChargeLeader(String orgGuid) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<Org> listChargeOrgs(String userGuid) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void hangupOrg(List<String> guids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void recoverOrg(List<String> guids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void deleteOrg(List<String> guids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void changeOrgSortUp(String orgGuid, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void changeOrgSortDown(String orgGuid, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<Role> listRolesByOrg(String orgGuid) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public Page<Role> prepareRolesCanAddToOrg(Integer pageIndex, Integer pageSize, String searchContent, String orgGuid) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void addStationRolesToOrg(String orgGuid, List<String> roleGuids) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void deleteStationRolesFromOrg(String orgGuid, List<String> roleGuids) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void chanegOrgRoleSortNoUp(String orgGuid, String roleGuid) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void chanegOrgRoleSortNoDown(String orgGuid, String roleGuid) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<Org> getUserUnit(String userGuid) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<Map<String, Object>> listExtOrgTree(String realmGuid, String orgGuid, int type) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    // #5 Users

    @Override
    public User addUser(UserVO user) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public User decryptAndAddUser(UserDTO user, CurrentAction currentAction) throws Exception {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public int cleanExpiredRejectedRegistrations() {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void deleteUserFromOrgs(String userGuid) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public User modifyUser(UserDTO user, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void registrationsAudit(UserDTO user, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void dimissionUser(List<String> userGuids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void hangupUser(List<String> userGuids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void recoverUser(List<String> userGuids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public Map<String, Object> getUserDetail(String guid) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void decryptPwdAndChangePwd(PwdChangeDTO pwdChangeDTO, boolean byAdmin, CurrentAction currentAction) throws Exception {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void transferOutUser(String userGuid, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void transferInUser(String userGuid, String realmGuid, List<String> orgGuids) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public List<SimpleUserDTO> listUsersWhitOutSendingAuthCode() {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void disableAuthCode(List<String> userGuids) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    @Override
    public void enableAuthCode(List<String> userGuids) {
        throw new UnsupportedOperationException("issue #5: Users");
    }

    // #6 Org users and station roles

    @Override
    public Page<SimpleUserDTO> pageUsersCanAddToOrg(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String orgGuid, String searchContent) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public void addUsersToOrg(String orgGuid, List<String> userGuids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public void addUsersToOrg(String orgGuid, List<String> userGuids) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public String orgUserModifyPrepare(String realmGuid) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public void deleteOrgUsers(Collection<String> guids, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public List<Role> listStationRolesByOrgUser(String orgGuid, String userGuid) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public void addStationRole(String orgGuid, String userGuid, List<String> roleGuids) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public void deleteStationRoles(String orgGuid, String userGuid, List<String> roleGuids) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid, String searchContent) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public List<User> listUserByOrg(String orgGuid, int level) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    @Override
    public List<Org> listOrgsByUserGuidContainOrgRelationship(String userGuid) {
        throw new UnsupportedOperationException("issue #6: Org users and station roles");
    }

    // #7 Secret keys and pushed sync data

    @Override
    public Map<String, Object> getUserWithSecretByLoginName(String loginName) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public List<ExtendedInfoDTO> listUserSecretKeys(String userGuid) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public Map<String, Object> prepareSecretKeys() {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public void addUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public ExtendedInfoDTO getUserSecretKey(String secretKeyGuid) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public void modifyUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public void deleteUserSecretKeys(Collection<String> secretKeyGuids) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public List<ExtendedInfoDTO> listCurrentUserSecretKeys(String userGuid) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public PushDataEntity addPushData(JSONObject jsonObject) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public void delPushData(String guid) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public List<PushDataEntity> syncPushDataList() {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    @Override
    public PushDataEntity syncPushDataByGuid(String guid) {
        throw new UnsupportedOperationException("issue #7: Secret keys and pushed sync data");
    }

    // #9 Roles and user agents

    @Override
    public Map<String, Object> getCurrentUserWithNotification(CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #9: Roles and user agents");
    }
}
