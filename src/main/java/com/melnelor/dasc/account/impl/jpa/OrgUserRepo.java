/*
 * Spring Data JPA repository for org-user membership rows, each of which pairs an org GUID with a
 * user GUID. Queries that mention UserEntity join the two tables on the user GUID, so a membership
 * is only returned when its user row exists. Queries run either from the method name or from the
 * JPQL given. Some return memberships, some return the distinct users behind them, and some return
 * bare columns.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface OrgUserRepo extends GuidCrudRepository<OrgUserEntity, Integer> {

    /**
     * Removes every membership of one user. A derived delete first loads the matching rows and
     * then removes them one by one, so it needs a transaction, and this annotation opens one when
     * the caller has none.
     */
    @Transactional
    void deleteByUserGuid(String userGuid);

    @Transactional
    void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    List<OrgUser> findByOrgGuidIn(List<String> orgGuids, Sort sort);

    /**
     * ?1 is matched against the joined user's state, not against a membership column.
     */
    @Query("select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.state in ?1")
    List<OrgUser> findByUserStateIn(List<Integer> userStates, Sort sort);

    @Query("select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and ou.orgGuid in ?1 and u.state in ?2")
    List<OrgUser> findByOrgGuidInAndUserStateIn(List<String> orgGuids, List<Integer> userStates, Sort sort);

    List findByUserGuid(String userGuid, Sort sort);

    List<OrgUser> findByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    /**
     * Returns 0 when the user is not in the org, and more than 1 if the pair is stored twice.
     */
    @Query("select count(ou) from OrgUserEntity ou where ou.orgGuid = ?1 and ou.userGuid = ?2")
    long countByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    /**
     * Memberships in realm ?1 whose org offers role ?2 through an OrgRoleEntity row, but where no
     * OrgUserRoleEntity row gives that user role ?2 in that org yet.
     */
    @Query("select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.realmGuid = ?1"
            + " and exists (select o.id from OrgRoleEntity o where o.orgGuid = ou.orgGuid and o.roleGuid = ?2)"
            + " and not exists (select our.id from OrgUserRoleEntity our where our.orgGuid = ou.orgGuid and our.userGuid = ou.userGuid and our.roleGuid = ?2)")
    Page<OrgUser> prepareStationUserMemberByPage(String realmGuid, String roleGuid, Pageable pageable);

    /**
     * Same filter, plus a case-insensitive substring match of ?3 on userName or loginName. For
     * example, ?3 "Li" matches loginName "oliver".
     */
    @Query("select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.realmGuid = ?1"
            + " and exists (select o.id from OrgRoleEntity o where o.orgGuid = ou.orgGuid and o.roleGuid = ?2)"
            + " and not exists (select our.id from OrgUserRoleEntity our where our.orgGuid = ou.orgGuid and our.userGuid = ou.userGuid and our.roleGuid = ?2)"
            + " and (lower(u.userName) like lower(concat('%', ?3, '%')) or lower(u.loginName) like lower(concat('%', ?3, '%')))")
    Page<OrgUser> prepareStationUserMemberByPage(String realmGuid, String roleGuid, String searchContent, Pageable pageable);

    /**
     * Member GUIDs of one org, in ascending sortNo order.
     */
    @Query("select ou.userGuid from OrgUserEntity ou where ou.orgGuid = ?1 order by ou.sortNo")
    List<String> findUserGuidsByOrgGuid(String orgGuid);

    /**
     * Each element is an Object[] of orgGuid, user guid, userName, loginName and sortNo. Rows are
     * grouped by org and follow member order within each org.
     */
    @Query("select ou.orgGuid, u.guid, u.userName, u.loginName, ou.sortNo from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and ou.orgGuid in ?1 order by ou.orgGuid, ou.sortNo")
    List findOrgUserExts(List<String> orgGuids);

    /**
     * distinct collapses a user who belongs to several of the given orgs into one row.
     */
    @Query("select distinct u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1")
    Page<User> findUsersByOrgGuidIn(List<String> orgGuids, Pageable pageable);

    @Query("select distinct u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1")
    List<User> findUsersByOrgGuidIn(List<String> orgGuids);

    @Query("select distinct u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1 order by u.sortNo")
    List<User> findUsersByOrgGuidInWithSort(List<String> orgGuids);
}
