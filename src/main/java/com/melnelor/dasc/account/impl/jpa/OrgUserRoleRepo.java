/*
 * Repository for per-organization user role grants. It counts a grant to test whether it exists,
 * deletes grants by organization, user or role set, and lists a user's roles joined from
 * RoleEntity.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface OrgUserRoleRepo extends GuidCrudRepository<OrgUserRoleEntity, Integer> {

    /**
     * A count above zero means that user already holds that role in that organization.
     */
    long countByOrgGuidAndUserGuidAndRoleGuid(String orgGuid, String userGuid, String roleGuid);

    /**
     * Derived delete methods load the matching entities and remove them, so each one runs inside
     * the transaction declared on it.
     */
    @Transactional
    void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    @Transactional
    void deleteByUserGuid(String userGuid);

    @Transactional
    void deleteByOrgGuidAndRoleGuidIn(String orgGuid, Collection<String> roleGuids);

    @Transactional
    void deleteByOrgGuidAndUserGuidAndRoleGuidIn(String orgGuid, String userGuid, Collection<String> roleGuids);

    /**
     * Ordered by the role's own sortNo, not by any per-organization order.
     */
    @Query("select r from RoleEntity r, OrgUserRoleEntity our where our.roleGuid = r.guid and our.orgGuid = ?1 and our.userGuid = ?2 order by r.sortNo")
    List<Role> findRoles(String orgGuid, String userGuid);

    /** 机构中属于该域或公共的、用户在该机构尚未拥有的岗位角色，按名称查询 */
    @Query("select r from RoleEntity r, OrgRoleEntity o where o.roleGuid = r.guid and o.orgGuid = ?2 and (r.realmGuid = ?1 or r.realmGuid is null)"
            + " and r.guid not in (select our.roleGuid from OrgUserRoleEntity our where our.orgGuid = ?2 and our.userGuid = ?3)"
            + " and lower(r.roleName) like lower(concat('%', ?4, '%')) order by o.sortNo, o.id")
    Page<Role> pageRolesCanAdd(String realmGuid, String orgGuid, String userGuid, String searchContent, Pageable pageable);
}
