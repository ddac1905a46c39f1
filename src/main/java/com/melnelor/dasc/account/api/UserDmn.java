/*
 * Declares the user domain store on GenericDmn keyed by Integer id: login-name lookups in throwing
 * and null-returning forms, batch fetch by guid, realm-scoped and realmless paging, option lists
 * for forms and search bars, a filtered search and unlocking.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;

public interface UserDmn extends GenericDmn<UserEntity, Integer> {
    /** 不存在时抛出BusinessException */
    User loadUserByLoginName(String loginName);

    /** 不存在时返回null */
    User getUserByLoginName(String loginName);

    List<User> getUserByGuids(Collection<String> guids);

    /**
     * Null or empty excludeGuids selects the query without exclusions.
     */
    Page<User> pageUsersOfRealms(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String realmGuid, String searchContent, Collection<String> excludeGuids);

    boolean exists(User user);

    List<UserDTO> getAllUsers();

    SimpleUserDTO getSimpleInfo(String loginName);

    Map<String, Object> prepare();

    /** JSON文本 */
    String prepareSearchBar();

    /**
     * In the implementation pageIndex is one-based, and a pageSize of zero or less returns every
     * match in one page.
     */
    Page<User> searchUser(int pageIndex, int pageSize, Integer state, Integer isLocked, String condition, List<String> realmGuids, Sort sort, CurrentAction currentAction);

    void unlockUser(String userGuid);

    Page<User> pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, int userType, String condition);
}
