/*
 * Repository for roles, combining derived lookups by name, realm, type and parent with JPQL for
 * prefix counts, name searches and realm-less roles.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RoleRepo extends GuidCrudRepository<RoleEntity, Integer> {

    List<Role> findByRoleName(String roleName, Sort sort);

    List<Role> findByRoleNameIn(List<String> roleNames, Sort sort);

    /**
     * Expects at most one role with that name, and returns null when there is none.
     */
    Role findOneByRoleName(String roleName);

    /**
     * Unlike findByRealmGuidInAndRoleTypeIn below, this also returns roles that have no realm.
     */
    @Query("select r from RoleEntity r where (r.realmGuid in ?1 or r.realmGuid is null) and r.roleType in ?2")
    List<Role> getRolesByRealmGuidAndRoleType(List<String> realmGuids, List<Integer> roleTypes, Sort sort);

    List<Role> findByRealmGuidInAndRoleTypeIn(List<String> realmGuids, List<Integer> roleTypes, Sort sort);

    Page<RoleEntity> findByParentGuidAndRoleTypeIn(String parentGuid, List<Integer> roleTypes, Pageable pageable);

    int countByRealmGuid(String realmGuid);

    /**
     * Prefix match, e.g. "abc" counts abc and abcd but not xabc; a % or _ in the prefix acts as a
     * wildcard.
     */
    @Query("select count(r) from RoleEntity r where r.roleName like concat(?1, '%')")
    long countByRoleNamePrefix(String prefix);

    // 使用命名参数：guids为空列表时序号参数会出现空缺，Hibernate不接受
    @Query("select r from RoleEntity r where r.roleType = :roleType and r.guid not in :guids and r.realmGuid = :realmGuid"
            + " and lower(r.roleName) like lower(concat('%', :searchContent, '%'))")
    Page<Role> findByRoleTypeAndGuidNotInAndRealmGuid(@Param("roleType") int roleType, @Param("guids") List<String> guids,
            @Param("realmGuid") String realmGuid, @Param("searchContent") String searchContent, Pageable pageable);

    Page<Role> findByRoleTypeAndRealmGuid(int roleType, String realmGuid, Pageable pageable);

    /**
     * The search text comes last so this overload differs from the derived method above, and it
     * matches a case-insensitive substring of roleName.
     */
    @Query("select r from RoleEntity r where r.roleType = ?1 and r.realmGuid = ?2 and lower(r.roleName) like lower(concat('%', ?3, '%'))")
    Page<Role> findByRoleTypeAndRealmGuid(int roleType, String realmGuid, Pageable pageable, String searchContent);

    /**
     * Roles without a realm, ordered by sortNo and then by name.
     */
    @Query("select r from RoleEntity r where r.realmGuid is null and r.roleType in ?1 order by r.sortNo, r.roleName")
    List<Role> findPublic(List<Integer> roleTypes);
}
