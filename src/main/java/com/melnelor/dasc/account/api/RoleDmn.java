/*
 * Declares the role domain store on GenericDmn keyed by Integer id: whole-table list and tree
 * views, data for the add and modify forms, copying a role into another realm, and many filtered
 * queries by realm, type, name, parent and exclusion lists, in both list and Page forms.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface RoleDmn extends GenericDmn<RoleEntity, Integer> {
    List<Role> listAll();

    Tree<Role, String> treeAll();

    /**
     * Returns a raw Map, as prepareAdd does, so callers must cast its values.
     */
    Map prepareModify(String guid);

    Map prepareAdd(String realmGuid, String parentGuid, List<Integer> roleTypes);

    Role add(Role role);

    /**
     * Takes the source role and the guid of the realm that receives the copy.
     */
    Role duplicate(Role role, String newRealmGuid);

    Role modify(Role dto);

    /**
     * Raw List return with no element type, as in listByTypes.
     */
    List listAvailableRolesByOrg(String orgGuid);

    List<Role> listByNameAndRolesAndTypes(String roleName, Collection<String> withinRoleGuid, List<Integer> roleTypes);

    List<Role> listByRolesAndTypes(Collection<String> roleGuids, Collection<String> withinRoleGuids, List<Integer> roleTypes);

    /**
     * Paging here uses primitive int index and size, whereas the pageTypesAndRealmGuid forms take
     * a Pageable.
     */
    Page<Role> pageAll(int pageIndex, int pageSize);

    Page<Role> pageByTypes(int pageIndex, int pageSize, List<Integer> roleTypes);

    List<Role> listByName(String roleName);

    List<Role> listByNames(List<String> roleNames);

    Page<Role> pageSearch(int pageIndex, int pageSize, Integer type, String condition, Collection<String> realmGuids);

    List<Role> listRoleChildPrepare(List<String> roleGuids, List<Integer> roleTypes);

    List<RoleDTO> listByRealmGuids(List<String> realmGuids);

    /**
     * includePubRole is a boxed Boolean, so null is a possible argument distinct from false.
     */
    List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> roleTypes, Boolean includePubRole);

    Page<Role> pageByRealmsAndTypes(int pageIndex, int pageSize, List<String> realmGuids, List<Integer> roleTypes);

    List listByTypes(List<Integer> roleTypes);

    Role getParent(String guid);

    int countByRealmGuid(String guid);

    List<Role> listDirectChildren(String roleGuid, List<Integer> roleTypes);

    List<Role> listByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid, List<Integer> roleTypes, List<String> roleGuids);

    long countByRoleNamePrefix(String newNamePrefix);

    /**
     * Each pageTypesAndRealmGuid variant exists with and without a searchContent argument.
     */
    Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, int roleType, List<String> existedRoleGuids, String searchContent);

    Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, int roleType, List<String> existedRoleGuids);

    Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType);

    Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType, String searchContent);

    List<Role> listByMutexType(List<Integer> mutexTypes);

    List<Role> listPublicRoles(List<Integer> roleTypes);

    /**
     * Overloaded to accept either a role guid or the Role itself.
     */
    String genBasicMessageOfModify(String roleGuid);

    String genBasicMessageOfModify(Role role);

    String getRoleNameChain(Role role, boolean showSelf);

    List<Role> listByParentGuidInAndRoleTypeIn(Collection<String> roleGuids, List<Integer> roleTypes);

    List<String> getRoleNamesByParentRole(Role role);
}
