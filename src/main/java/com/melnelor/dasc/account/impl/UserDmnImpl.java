/*
 * Stores users through UserRepo and returns copies made without loginPwd and signPwd, except
 * save's result and getSimpleInfo, which copies into SimpleUserDTO. Writes go through
 * UserCache.save, and login-name lookups read from UserCache. Paged queries pick a repository
 * method by whether search text and exclusions are present, while searchUser builds a JPQL query
 * with numbered parameters run by GenericDao. Fixed code-and-name lists for states, user types,
 * locks and staff status feed the form and search-bar option methods.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.type.BaseType;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.SqlUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.UserCache;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserDmnImpl extends GenericDmnImpl<UserEntity, Integer> implements UserDmn {

    /** 不出服务的属性 */
    static final String[] PWDS = {"loginPwd", "signPwd"};
    /**
     * Code-to-name pairs for user states; stateName maps codes through this list.
     */
    static final List<BaseType> STATES = Arrays.asList(new BaseType(0, "待审核"), new BaseType(1, "正常"), new BaseType(2, "已挂起"),
            new BaseType(3, "已离职"), new BaseType(7, "注册被拒绝"));
    static final List<BaseType> USER_TYPES = Arrays.asList(new BaseType(1, "管理员"), new BaseType(2, "普通用户"));
    static final List<BaseType> LOCKS = Arrays.asList(new BaseType(0, "未锁定"), new BaseType(1, "已锁定"));
    static final List<BaseType> IN_STAFF = Arrays.asList(new BaseType(0, "不在编"), new BaseType(1, "在编"));

    @Autowired
    UserRepo userRepo;
    @Autowired
    UserCache userCache;
    @Autowired
    GenericDao genericDao;

    @Override
    public String getEntityName() {
        return "用户";
    }

    public GuidCrudRepository<UserEntity, Integer> getRepository() {
        return userRepo;
    }

    /** 不含密码的副本 */
    static UserDTO strip(User user) {
        return BeanHelper.copyProperties(user, UserDTO.class, PWDS);
    }

    @SuppressWarnings("unchecked")
    static Page<User> strip(Page<?> page) {
        return new PageImpl<>(BeanHelper.copyProperties(page.getContent(), UserDTO.class, PWDS), page.getPageable(), page.getTotalElements());
    }

    static String stateName(Integer state) {
        // Unknown codes fall back to the number as text, and a null state to the text null.
        // Example: 3 gives its listed name, 5 gives "5".
        return STATES.stream().filter(t -> state != null && t.getType() == state).map(BaseType::getName).findFirst().orElse(String.valueOf(state));
    }

    @Override
    public UserEntity save(UserEntity user) {
        // Every save, including unlockUser's, goes through UserCache rather than the repository,
        // and returns the cache's result cast to UserEntity.
        return (UserEntity) userCache.save(user);
    }

    /** 不含密码的副本 */
    @Override
    public UserEntity getByGuid(String guid) {
        // Callers that need the password fields, exists and unlockUser, call super.getByGuid
        // instead.
        return BeanHelper.copyProperties(super.getByGuid(guid), UserEntity.class, PWDS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List findAll() {
        // Sorted by sortNo; getAllUsers returns this raw List as it is.
        return BeanHelper.copyProperties(userRepo.findAll(PageUtil.getSort("sortNo")), UserDTO.class, PWDS);
    }

    @Override
    public User loadUserByLoginName(String loginName) {
        // Builds on getUserByLoginName, so a blank name also ends in the not-found exception.
        User user = getUserByLoginName(loginName);
        if (user == null) {
            throw new BusinessException("登录名为[{0}]的用户不存在", loginName);
        }
        return user;
    }

    @Override
    public User getUserByLoginName(String loginName) {
        // A blank name returns null without touching the cache.
        return StringUtil.isBlank(loginName) ? null : strip(userCache.getByLoginName(loginName));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getUserByGuids(Collection<String> guids) {
        // Null or empty input returns a new empty list without a query.
        return guids == null || guids.isEmpty() ? new ArrayList<>() : BeanHelper.copyProperties(userRepo.getByGuids(guids), UserDTO.class, PWDS);
    }

    @Override
    public Page<User> pageUsersOfRealms(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String realmGuid, String searchContent, Collection<String> excludeGuids) {
        // With no sort properties, orders by sortNo; otherwise the direction is parsed
        // case-insensitively, falling back to ascending when null or unrecognised. Example: "desc"
        // with {userName} sorts by userName descending.
        Sort sort = sortProperties == null || sortProperties.isEmpty() ? PageUtil.getSort("sortNo")
                : PageUtil.getSort(Sort.Direction.fromOptionalString(direction).orElse(Sort.Direction.ASC), sortProperties.toArray(new String[0]));
        Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize, sort);
        boolean all = excludeGuids == null || excludeGuids.isEmpty();
        Page page;
        // Four repository queries: blank search text uses findByRealmGuid, other text
        // searchUsersInRealms, each with or without the exclusion argument.
        if (StringUtil.isBlank(searchContent)) {
            page = all ? userRepo.findByRealmGuid(realmGuid, pageable) : userRepo.findByRealmGuid(realmGuid, excludeGuids, pageable);
        } else {
            page = all ? userRepo.searchUsersInRealms(realmGuid, searchContent, pageable) : userRepo.searchUsersInRealms(realmGuid, searchContent, excludeGuids, pageable);
        }
        return strip(page);
    }

    @Override
    public boolean exists(User user) {
        // Uses the unstripped super lookup; a null user counts as not existing.
        return user != null && super.getByGuid(user.getGuid()) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<UserDTO> getAllUsers() {
        return findAll();
    }

    @Override
    public SimpleUserDTO getSimpleInfo(String loginName) {
        // Copies the cached user without naming password properties to skip, so SimpleUserDTO's
        // own properties decide what is carried.
        return BeanHelper.copyProperties(userCache.getByLoginName(loginName), SimpleUserDTO.class);
    }

    @Override
    public Map<String, Object> prepare() {
        // LinkedHashMap keeps the keys in insertion order for callers and serialisers.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("userTypes", USER_TYPES);
        result.put("inStaff", IN_STAFF);
        result.put("states", STATES);
        result.put("isLocked", LOCKS);
        return result;
    }

    @Override
    public String prepareSearchBar() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("states", STATES);
        result.put("isLocked", LOCKS);
        return JSON.toJSONString(result);
    }

    @Override
    public Page<User> searchUser(int pageIndex, int pageSize, Integer state, Integer isLocked, String condition, List<String> realmGuids, Sort sort, CurrentAction currentAction) {
        // where 1=1 lets every later filter start with " and ".
        StringBuilder jpql = new StringBuilder("from UserEntity where 1=1");
        List<Object> args = new ArrayList<>();
        // The search text passes through SqlUtil.escapeParam and is split on spaces; each word
        // becomes one positional parameter.
        String[] words = StringUtil.split(SqlUtil.escapeParam(condition), " ");
        if (words.length > 0) {
            jpql.append(" and (");
            for (String word : words) {
                // Wrapped in % for substring matching. Example: "li 138" gives ?1 = %li% and ?2 =
                // %138%, each tried against login name, user name, job number and mobile phone,
                // all joined by or.
                args.add("%" + word + "%");
                // The parameter number equals the list size after adding, so placeholders stay
                // aligned with args for every later filter.
                int i = args.size();
                jpql.append("lower(loginName) like ?").append(i).append(" or lower(userName) like ?").append(i)
                        .append(" or lower(jobNumber) like ?").append(i).append(" or mobilephone like ?").append(i).append(" or ");
            }
            // Removes the trailing " or " (four characters) left by the loop, then closes the
            // group.
            jpql.delete(jpql.length() - 4, jpql.length()).append(")");
        }
        if (realmGuids != null && !realmGuids.isEmpty()) {
            // The whole list binds to one parameter for the in clause.
            args.add(realmGuids);
            jpql.append(" and realmGuid in ?").append(args.size());
        }
        if (state != null) {
            args.add(state);
            jpql.append(" and state = ?").append(args.size());
        }
        if (isLocked != null) {
            args.add(isLocked);
            jpql.append(" and isLocked = ?").append(args.size());
        }
        jpql.append(" order by sortNo");
        // pageIndex is reduced by one and floored at zero, so 0 and 1 both give the first page. A
        // pageSize of zero or less runs the unpaged query and wraps all rows in a single page.
        return strip(pageSize > 0 ? genericDao.query(Math.max(pageIndex - 1, 0), pageSize, UserEntity.class, jpql.toString(), args.toArray())
                : new PageImpl<>(genericDao.query(UserEntity.class, jpql.toString(), args.toArray())));
    }

    @Override
    public void unlockUser(String userGuid) {
        // Uses super.getByGuid, not the override, which returns a copy without the password
        // properties.
        UserEntity user = super.getByGuid(userGuid);
        if (user == null) {
            throw new BusinessException("guid=[{0}]的用户不存在", userGuid);
        }
        // 0 is the unlocked code in LOCKS.
        user.setIsLocked(0);
        save(user);
    }

    @Override
    public Page<User> pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, int userType, String condition) {
        Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize, PageUtil.getSort("sortNo"));
        // The search text is trimmed and lower-cased before reaching the repository; blank text
        // uses the overload without it.
        return strip(StringUtil.isBlank(condition) ? userRepo.pageUsersWithoutRealm(userType, pageable)
                : userRepo.pageUsersWithoutRealm(userType, condition.trim().toLowerCase(), pageable));
    }
}
