/*
 * Declares the domain operations on org-user membership rows (OrgUserEntity keyed by Integer),
 * layered over the generic operations of GenericDmn. Memberships are looked up by org guid, user
 * guid or both, filtered by user state, sorted, paged and converted to OrgUserDTO. AccountSvcImpl
 * uses exists to skip duplicates, count to require membership, and listUserGuidsByOrgGuid to
 * exclude current members.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public interface OrgUserDmn extends GenericDmn<OrgUserEntity, Integer> {
    String prepare(String orgGuid);

    OrgUser add(OrgUser dto);

    OrgUser modify(OrgUser dto);

    /**
     * AccountSvcImpl.addOrgUsers reads the last element's sortNo as the highest one in the org, so
     * the order of this list matters.
     */
    List<OrgUser> listByOrgGuid(String orgGuid);

    List<OrgUser> listByOrgGuids(List<String> orgGuids);

    List<OrgUser> listByOrgGuids(List<String> orgGuids, Sort sort);

    List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates);

    List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates, Sort sort);

    <T extends OrgUser> List<T> listByUserGuid(String userGuid);

    void upStationSort(String orgUserGuid);

    void downStationSort(String orgUserGuid);

    boolean exists(OrgUser orgUser);

    Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable, String realmGuid, String roleGuid, String searchContent);

    long count(String guid, String userGuid);

    boolean setManager(String userGuid, String orgGuid, boolean isManager);

    User getUserOfOrgUser(String orgUserGuid);

    OrgUser getOrgUser(String userGuid, String orgGuid);

    List<OrgUser> getOrgUsers(String userGuid, String orgGuid);

    OrgUser updateOrgUser(OrgUser dto);

    void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

    List<String> listUserGuidsByOrgGuid(String orgGuid);

    /**
     * Raw list: AccountSvcImpl casts each element to Object[] and reads the org guid at 0, row
     * guid at 1, name at 2, login name at 3, and an Integer sortNo in the last slot.
     */
    List listOrgUserExts(List<String> orgGuids);

    Page<User> pageUsersByOrgGuidIn(Pageable pageable, List<String> orgGuids);

    List<User> listUsersByOrgGuidIn(List<String> orgGuids);

    List<User> listUsersByOrgGuidInWithSort(List<String> orgGuids);

    OrgUserDTO convertOrgUser2DTO(OrgUser orgUser);

    List<OrgUserDTO> convertOrgUser2DTO(List<OrgUser> orgUsers);
}
