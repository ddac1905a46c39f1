/*
 * Repository for organization-to-role links, mixing derived queries with JPQL that joins
 * OrgRoleEntity to RoleEntity or OrgEntity by GUID. It lists an organization's roles, pages
 * through roleType 2 roles not yet linked, removes links in bulk and maps roles back to
 * organizations.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface OrgRoleRepo extends GuidCrudRepository<OrgRoleEntity, Integer> {

    List<OrgRoleEntity> findByOrgGuidAndRoleGuid(String orgGuid, String roleGuid);

    List<OrgRoleEntity> findByOrgGuid(String orgGuid, Sort sort);

    /**
     * Ordered by the link's sortNo, then by id so that ties come out in a stable order.
     */
    @Query("select r from RoleEntity r, OrgRoleEntity o where o.roleGuid = r.guid and o.orgGuid = ?1 order by o.sortNo, o.id")
    List<Role> getRolesByOrgGuid(String orgGuid);

    /**
     * The subquery excludes roles already linked to the organization, and only roleType 2 roles
     * are offered.
     */
    @Query("select r from RoleEntity r where r.roleType = 2 and r.guid not in (select o.roleGuid from OrgRoleEntity o where o.orgGuid = ?1)")
    Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageable);

    /**
     * Same as above, plus a case-insensitive substring match on roleName, e.g. "adm" matches
     * "Admin".
     */
    @Query("select r from RoleEntity r where r.roleType = 2 and r.guid not in (select o.roleGuid from OrgRoleEntity o where o.orgGuid = ?1)"
            + " and lower(r.roleName) like lower(concat('%', ?2, '%'))")
    Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageable);

    /** 属于该域或公共的、机构尚未设置的岗位角色，按名称查询 */
    @Query("select r from RoleEntity r where r.roleType = 2 and (r.realmGuid = ?2 or r.realmGuid is null)"
            + " and r.guid not in (select o.roleGuid from OrgRoleEntity o where o.orgGuid = ?1)"
            + " and lower(r.roleName) like lower(concat('%', ?3, '%')) order by r.sortNo, r.id")
    Page<Role> findRolesCanAddToOrg(String orgGuid, String realmGuid, String searchContent, Pageable pageable);

    /**
     * Returns the number of deleted links.
     */
    @Transactional
    Long deleteByOrgGuidAndRoleGuidIn(String orgGuid, List<String> roleGuids);

    /**
     * Distinct, because an organization linked to several of the given roles would otherwise
     * appear once per link.
     */
    @Query("select distinct g from OrgEntity g, OrgRoleEntity o where o.orgGuid = g.guid and o.roleGuid in ?1 and g.orgType in ?2 order by g.sortNo")
    List<Org> findOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes);

    /**
     * Untyped list of Object[] rows (orgGuid, roleGuid, roleName, sortNo), grouped by organization
     * and then sorted by sortNo.
     */
    @Query("select o.orgGuid, r.guid, r.roleName, o.sortNo from OrgRoleEntity o, RoleEntity r where o.roleGuid = r.guid and o.orgGuid in ?1 order by o.orgGuid, o.sortNo")
    List findByOrgRoleExts(List<String> orgGuids);
}
