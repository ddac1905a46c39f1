/*
 * Declares storage for organization-to-role links keyed by the guid pair, with role lookups per
 * organization, paged roles that can be added to an organization, bulk removal by role guids and
 * lookup from roles back to organizations.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface OrgRoleDmn extends GenericDmn<OrgRoleEntity, Integer> {
    OrgRoleEntity get(String orgGuid, String roleGuid);

    OrgRoleEntity load(String orgGuid, String roleGuid);

    OrgRole add(String orgGuid, String roleGuid);

    OrgRole add(OrgRole ore);

    List<Role> getRolesByOrg(String orgGuid);

    List<OrgRoleEntity> getByOrgGuid(String orgGuid);

    Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageRequest);

    Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageRequest);

    /**
     * Returns the count of removed links as a Long.
     */
    Long deleteByOrgGuidAndRoleGuidIn(String orgGuid, List<String> roleGuids);

    List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes);

    /**
     * Raw List return, so callers get no element type checking.
     */
    List getOrgRoleExts(List<String> orgGuids);
}
