/*
 * Manages a user's memberships in orgs and their order inside an org by sortNo. List methods pick
 * a repository query based on which filters are null, and default to ascending sortNo.
 * upStationSort and downStationSort load the whole org in that order, find the member's neighbour,
 * and then either swap sort numbers or shift a run of them up by one. A UserLeftEvent listener can
 * delete all memberships of the departing user. DTO conversion adds the user name and login name
 * fetched through UserDmn.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.common.CollectionHelper;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserLeftEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class OrgUserDmnImpl extends GenericDmnImpl<OrgUserEntity, Integer> implements OrgUserDmn {

    @Autowired
    UserDmn userDmn;
    @Autowired
    OrgUserRepo orgUserRepo;

    @Autowired
    RealtimeStrategySvc realtimeStrategySvc;

    @EventListener
    void onUserLeft(UserLeftEvent event) {
        // Deletion happens only while the strategy flag is true; otherwise memberships of a
        // departed user remain. The event source must be a User or the cast fails.
        if (realtimeStrategySvc.getDeleteRelationsWhenUserDimission()) {
            orgUserRepo.deleteByUserGuid(((User) event.getSource()).getGuid());
        }
    }


    /**
     * Ascending sortNo is shared by every list method without a Sort argument, and the up/down
     * moves depend on this order to find neighbours.
     */
    private Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "sortNo");

    @Override
    public String getEntityName() {
        return "机构用户";
    }

    public GuidCrudRepository<OrgUserEntity, Integer> getRepository() {
        return orgUserRepo;
    }

    @Override
    public String prepare(String orgGuid) {
        return "";
    }

    @Override
    public OrgUser add(OrgUser dto) {
        // An OrgUserEntity is saved as is. Any other OrgUser is first copied into a new entity,
        // because the repository stores only entities.
        return super.save((dto instanceof OrgUserEntity) ? ((OrgUserEntity) dto)
                : BeanHelper.copyProperties(dto, OrgUserEntity.class));
    }

    @Override
    public OrgUser modify(OrgUser dto) {
        // Only isManager and sortNo are taken from dto; the stored record is found by dto's guid.
        OrgUserEntity orgUser = loadByGuid(dto.getGuid());
        orgUser.setIsManager(dto.getIsManager());
        orgUser.setSortNo(dto.getSortNo());
        return save(orgUser);
    }


    @Override
    public List<OrgUser> listByOrgGuid(String orgGuid) {
        // A blank orgGuid returns every membership in default order; otherwise the single guid is
        // wrapped in a list.
        return StringUtil.isBlank(orgGuid) ? findAll(defaultSort) : listByOrgGuids(Arrays.asList(orgGuid));
    }

    @Override
    public List<OrgUser> listByOrgGuids(List<String> orgGuids) {
        return orgUserRepo.findByOrgGuidIn(orgGuids, defaultSort);
    }

    @Override
    public List<OrgUser> listByOrgGuids(List<String> orgGuids, Sort sort) {
        return orgUserRepo.findByOrgGuidIn(orgGuids, sort);
    }

    @Override
    public List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates) {
        return listByOrgGuidsAndUserStates(orgGuids, userStates, defaultSort);
    }

    @Override
    public List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates, Sort sort) {
        // Null means no filter on that dimension. For example, orgGuids null and userStates [1]
        // runs findByUserStateIn. An empty list is not treated as null and goes to the repository
        // as is.
        if (orgGuids == null) {
            if (userStates == null) {
                return findAll(sort);
            } else {
                return orgUserRepo.findByUserStateIn(userStates, sort);
            }
        }
        if (userStates == null) {
            return orgUserRepo.findByOrgGuidIn(orgGuids, sort);
        }
        return orgUserRepo.findByOrgGuidInAndUserStateIn(orgGuids, userStates, sort);
    }

    @Override
    public <T extends OrgUser> List<T> listByUserGuid(String userGuid) {
        return orgUserRepo.findByUserGuid(userGuid, defaultSort);
    }

    /**
     * 获取与该机构用户处于同一机构下的所有机构用户
     *
     * @param orgUserGuid
     * @return
     */
    List<OrgUser> listColleagueInSameOrg(String orgUserGuid) {
        // The record must exist, since its org guid is read without a null check. Colleagues come
        // back in ascending sortNo, including the member itself.
        OrgUserEntity s = orgUserRepo.findByGuid(orgUserGuid);
        return listByOrgGuid(s.getOrgGuid());
    }


    /**
     * 对机构用户进行上移标准行号排序
     * 1、当前机构用户上一条机构用户的标准行号与当前机构用户的标准行号相同，则上一条机构用户及本人之后的机构用户的标准行号各自增1
     * 2、否则交换本人与上个机构用户的排序号即可。
     *
     * @param orgUserGuid
     */
    @Override
    public void upStationSort(String orgUserGuid) {
        List<OrgUser> colleagues = listColleagueInSameOrg(orgUserGuid);
        OrgUserEntity himself = null;
        if (CollectionUtils.isNotEmpty(colleagues)) {
            int position = 0;
            // Stops at the first guid match. If no colleague matches, position stays 0 and the
            // method returns without changes.
            for (int i = position; i < colleagues.size(); i++) {
                himself = (OrgUserEntity) colleagues.get(i);
                if (StringUtils.equals(orgUserGuid, himself.getGuid())) {
                    position = i;
                    break;
                }
            }

            // 已经是第一个了 就不处理了
            if (position == 0) {
                return;
            }

            OrgUserEntity upperStation = (OrgUserEntity) colleagues.get(position - 1);
            // Distinct numbers are swapped. For example, sortNos [1,2,3] with the third member
            // moved up becomes [1,3,2] in list positions.
            if (!upperStation.getSortNo().equals(himself.getSortNo())) {
                swapStationSort(upperStation, himself);
                return;
            }

            // With equal numbers, raising the upper neighbour and everyone after the member by one
            // leaves the member below them. For example, [1,2,2,3] moving index 2 gives 1,3,2,4,
            // so the member now sorts before its neighbour.
            upperStation.setSortNo(upperStation.getSortNo() + 1);
            save(upperStation);
            for (int i = position + 1; i < colleagues.size(); i++) {
                OrgUserEntity ou = (OrgUserEntity) colleagues.get(i);
                ou.setSortNo(ou.getSortNo() + 1);
                save(ou);
            }
        }
    }

    /**
     * 对机构用户进行下移标准行号排序
     * 1、如果下一条机构用户的标准行号与本人的标准行号相同，则本人及下一条之后的机构用户的标准行号各自增1
     * 2、否则交换本人与下个机构用户的排序号即可。
     *
     * @param orgUserGuid
     */
    @Override
    public void downStationSort(String orgUserGuid) {
        List<OrgUser> colleagues = listColleagueInSameOrg(orgUserGuid);
        OrgUserEntity himself = null;
        if (CollectionUtils.isNotEmpty(colleagues)) {
            int position = 0;
            for (int i = position; i < colleagues.size(); i++) {
                himself = (OrgUserEntity) colleagues.get(i);
                if (StringUtils.equals(orgUserGuid, himself.getGuid())) {
                    position = i;
                    break;
                }
            }

            // 已经是最后一个了 就不处理了
            if (position == colleagues.size() - 1) {
                return;
            }

            OrgUserEntity downStation = (OrgUserEntity) colleagues.get(position + 1);
            // Distinct numbers are swapped with the next member, the mirror of upStationSort.
            if (!downStation.getSortNo().equals(himself.getSortNo())) {
                swapStationSort(downStation, himself);
                return;
            }

            // With equal numbers, the member and everyone after its neighbour go up by one while
            // the neighbour stays. For example, [1,2,2,3] moving index 1 gives 1,3,2,4.
            himself.setSortNo(himself.getSortNo() + 1);
            save(himself);
            for (int i = position + 2; i < colleagues.size(); i++) {
                OrgUserEntity ou = (OrgUserEntity) colleagues.get(i);
                ou.setSortNo(ou.getSortNo() + 1);
                save(ou);
            }
        }
    }

    /**
     * 判断机构下是否已经添加该用户
     */
    @Override
    public boolean exists(OrgUser orgUser) {

        // True when at least one record joins this org and user.
        long count = orgUserRepo.countByOrgGuidAndUserGuid(orgUser.getOrgGuid(), orgUser.getUserGuid());
        if (count > 0) {
            return true;
        }

        return false;
    }

    /**
     * 分页查询岗位待选（可添加的）用户列表
     *
     * @param pageable      分页参数
     * @param realmGuid     域标识
     * @param roleGuid      岗位标识
     * @param searchContent 查询内容
     * @return
     */
    @Override
    public Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable, String realmGuid, String roleGuid, String searchContent) {
        // A blank search term selects the repository overload without the search argument.
        if (StringUtils.isBlank(searchContent)) {
            return orgUserRepo.prepareStationUserMemberByPage(realmGuid, roleGuid, pageable);
        } else {
            return orgUserRepo.prepareStationUserMemberByPage(realmGuid, roleGuid, searchContent, pageable);
        }
    }

    @Override
    public long count(String guid, String userGuid) {
        return orgUserRepo.countByOrgGuidAndUserGuid(guid, userGuid);
    }

    void swapStationSort(OrgUserEntity ou1, OrgUserEntity ou2) {
        // Each entity takes the other's number, then both are saved; for example, 2 and 5 become 5
        // and 2.
        Integer temp = ou1.getSortNo();
        ou1.setSortNo(ou2.getSortNo());
        ou2.setSortNo(temp);
        save(ou1);
        save(ou2);
    }

    @Override
    public boolean setManager(String userGuid, String orgGuid, boolean isManager) {
        // Returns false and changes nothing when the user is not in the org; otherwise only the
        // manager flag is changed and saved.
        OrgUserEntity orgUser = (OrgUserEntity) getOrgUser(userGuid, orgGuid);
        if (orgUser == null) {
            return false;
        }
        orgUser.setIsManager(isManager);
        save(orgUser);

        return true;
    }

    @Override
    public User getUserOfOrgUser(String orgUserGuid) {
        OrgUser orgUser = this.loadByGuid(orgUserGuid);
        return userDmn.loadByGuid(orgUser.getUserGuid());
    }

    @Override
    public OrgUser getOrgUser(String userGuid, String orgGuid) {
        // The arguments are passed to the repository as (orgGuid, userGuid), reversed from this
        // method's signature. The result is the first match, or null for a null or empty list.
        List<OrgUser> orgUsers = orgUserRepo.findByOrgGuidAndUserGuid(orgGuid, userGuid);
        if (orgUsers == null || orgUsers.size() == 0) {
            return null;
        }
        return orgUsers.get(0);
    }

    @Override
    public List<OrgUser> getOrgUsers(String userGuid, String orgGuid) {
        return orgUserRepo.findByOrgGuidAndUserGuid(orgGuid, userGuid);
    }

    @Override
    public OrgUser updateOrgUser(OrgUser dto) {
        String canUpdatedField[] = {"isManager", "sortNo"};
        // Finds the record by org and user first and falls back to dto's guid. Only isManager and
        // sortNo are copied.
        OrgUserEntity orgUser = (OrgUserEntity) getOrgUser(dto.getUserGuid(), dto.getOrgGuid());
        if (orgUser == null) {
            orgUser = loadByGuid(dto.getGuid());
        }
        for (String fieldString : canUpdatedField) {
            try {
                // A failure on one field is logged and skipped, so the other field is still
                // applied and the record is still saved.
                BeanUtil.updateEntity(orgUser, dto, fieldString);
            } catch (IllegalArgumentException e) {
                logger.error(String.format("设置属性%s失败,出现了参数异常。", fieldString), e);
            } catch (IllegalAccessException e) {
                logger.error(String.format("设置属性%s失败,出现了无法访问的属性", fieldString), e);
            } catch (Exception e) {
                logger.error(String.format("设置属性%s失败,出现了异常", fieldString), e);

            }
        }
        return save(orgUser);
    }


    @Override
    public void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid) {
        orgUserRepo.deleteByOrgGuidAndUserGuid(orgGuid, userGuid);
    }

    @Override
    public List<String> listUserGuidsByOrgGuid(String orgGuid) {
        return orgUserRepo.findUserGuidsByOrgGuid(orgGuid);
    }

    @Override
    public List listOrgUserExts(List<String> orgGuids) {
        List orgUsers = new ArrayList();
        // Splits orgGuids into sublists with CollectionHelper.separate, queries each one, and
        // concatenates the results in sublist order.
        List<List<String>> orgGuidLists = CollectionHelper.separate(orgGuids);
        for (List<String> orgGuidList : orgGuidLists) {
            orgUsers.addAll(orgUserRepo.findOrgUserExts(orgGuidList));
        }

        return orgUsers;
    }

    @Override
    public Page<User> pageUsersByOrgGuidIn(Pageable pageable, List<String> orgGuids) {
        return orgUserRepo.findUsersByOrgGuidIn(orgGuids, pageable);
    }

    @Override
    public List<User> listUsersByOrgGuidIn(List<String> orgGuids) {
        return orgUserRepo.findUsersByOrgGuidIn(orgGuids);
    }

    @Override
    public List<User> listUsersByOrgGuidInWithSort(List<String> orgGuids) {
        return orgUserRepo.findUsersByOrgGuidInWithSort(orgGuids);
    }

    @Override
    public OrgUserDTO convertOrgUser2DTO(OrgUser orgUser) {
        OrgUserDTO dto = null;
        // A null input gives null. Otherwise the user is loaded to fill in the name and login name
        // that the copied properties lack.
        if (orgUser != null) {
            dto = BeanHelper.copyProperties(orgUser, OrgUserDTO.class);
            User user = userDmn.loadByGuid(dto.getUserGuid());
            dto.setUserName(user.getUserName());
            dto.setUserLoginName(user.getLoginName());
        }
        return dto;
    }

    @Override
    public List<OrgUserDTO> convertOrgUser2DTO(List<OrgUser> orgUsers) {
        List<OrgUserDTO> dtos = null;
        // A null or empty list gives null, not an empty list; each element is converted by the
        // single-item overload.
        if (!CollectionUtils.isEmpty(orgUsers)) {
            dtos = new ArrayList<OrgUserDTO>();
            for (OrgUser orgUser : orgUsers) {
                dtos.add(convertOrgUser2DTO(orgUser));
            }
            return dtos;
        } else {
            return dtos;
        }
    }

}
