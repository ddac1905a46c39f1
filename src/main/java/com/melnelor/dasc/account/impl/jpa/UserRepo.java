/*
 * Spring Data JPA repository for UserEntity rows, keyed by an Integer id and also looked up by
 * guid. Methods without @Query have their queries derived by Spring Data from the method name. The
 * rest run explicit JPQL. Those queries treat state 1 as the active users for realm lookups,
 * searches and login passwords, state 2 as what findHangUp returns, and state 3 as what findLeft
 * returns.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface UserRepo extends GuidCrudRepository<UserEntity, Integer> {

  UserEntity getByGuid(String guid);

  @Query("select u from UserEntity u where u.guid in ?1")
  List getByGuids(Collection<String> guids);

  @Query("select u from UserEntity u where u.id in ?1")
  List listUserByIds(Collection<Integer> ids);

  @Query("Select u from UserEntity u where u.loginName  = ?1")
  UserEntity getByLoginName(String loginName);

  /**
   * Excludes only state 3, so state 2 users appear here and also in findNoNormal.
   */
  @Query("Select u from UserEntity u where u.state<>3 order by sortNo")
  List findNormal();


  @Query("Select u from UserEntity u where u.state in (2,3) order by sortNo")
  List findNoNormal();

  @Query("Select u from UserEntity u where u.state = 2 order by sortNo")
  List findHangUp();

  @Query("Select u from UserEntity u where u.state = 3 order by sortNo")
  List findLeft();

  List findByMobilephone(String mobilephone);

  /**
   * 按照状态查询所有用户确认是否存在
   *
   * @param state
   * @return
   */
  List findByState(int state);

  /**
   * 根据用户Code来获取用户
   *
   * @param remark 用户Code
   * @return
   */
  UserEntity findByRemark(String remark);


  /**
   * 根据手机号查询,判断是否存在,去除当前用户
   *
   * @param mobilephone
   * @param guid        用户guid
   * @return
   */
  List findByMobilephoneAndGuidNot(String mobilephone, String guid);


  @Override
  Page findAll(Pageable pageable);

  /**
   * 查询不包含指定用户且符合用户状态的用户集合
   *
   * @param guids
   * @param state
   * @return List<UserEntity>
   */
  List findByGuidNotInAndState(List<String> guids, int state);

  /**
   * The list, paged and excluding overloads all keep only state 1 users whose realmGuid equals the
   * argument.
   */
  @Query("Select u from UserEntity u where u.realmGuid = ?1 and u.state =1")
  List findByRealmGuid(String realmGuid);

  @Query("Select u from UserEntity u where u.realmGuid = ?1 and u.state =1")
  Page findByRealmGuid(String realmGuid, Pageable pageable);

  @Query("Select u from UserEntity u where u.realmGuid = ?1 and u.state =1 and u.guid not in ?2")
  Page findByRealmGuid(String realmGuid, Collection<String> guids, Pageable pageable);

  /**
   * The %?2% pattern wraps the search text in wildcards on both sides. Any % or _ inside the text
   * also acts as a wildcard.
   */
  @Query("SELECT u FROM UserEntity u where u.realmGuid = ?1 and u.state = 1 and (u.userName like %?2% or u.loginName like %?2%)")
  Page searchUsersInRealms(String realmGuid, String userName, Pageable pageable);

  @Query("SELECT u FROM UserEntity u where u.realmGuid = ?1 and u.state = 1 and (u.userName like %?2% or u.loginName like %?2%) and u.guid not in ?3")
  Page searchUsersInRealms(String realmGuid, String userName, Collection<String> guids, Pageable pageable);

  /**
   * Yields null when no state 1 user has this login name. The sign password lookup below applies
   * no state filter.
   */
  @Query("SELECT u.loginPwd from UserEntity u where u.state = 1 and u.loginName = ?1")
  String findLoginPwdByLoginName(String loginName);

  @Query("SELECT u.signPwd FROM UserEntity u WHERE u.loginName = ?1")
  String findSignPwdByLoginName(String loginName);

  /**
   * Here "without realm" means a realmGuid that is null or has length 0.
   */
  @Query("SELECT u FROM UserEntity u where u.userType = ?1 and (u.realmGuid is null or length(u.realmGuid) < 1 )")
  Page pageUsersWithoutRealm(Integer userType, Pageable pageable);

  /**
   * Only the columns are lowercased, so callers must pass the query already in lowercase for
   * case-insensitive matching.
   */
  @Query("SELECT u FROM UserEntity u where u.userType = ?1 and (lower(u.userName) like %?2% or lower(u.loginName) like %?2% ) and (u.realmGuid is null or length(u.realmGuid) < 1 )")
  Page pageUsersWithoutRealm(Integer userType, String query, Pageable pageable);

  @Query("SELECT u FROM UserEntity u where lower(u.loginName) = lower(?1) ")
  User getByLoginNameIgnoreCase(String loginName);

  /**
   * In JPQL AND binds tighter than OR, so each flag turns on only its own alternative. For
   * example, flags (false, true, false) match a case-insensitive login name or an equal email.
   * More than one matching row fails the single-result return.
   */
  @Query("SELECT u FROM UserEntity u where lower(u.loginName) = lower(?1) or true = ?2 and u.mobilephone = ?1 or true = ?3 and u.email = ?1 or true = ?4 and u.jobNumber = ?1")
  User getUserFuzzilyIgnoreCase(String userName, boolean matchMobilephone, boolean matchEmail, boolean matchJobNumber);

  @Query("SELECT u FROM UserEntity u where u.loginName= ?1 or true = ?2 and u.mobilephone = ?1 or true = ?3 and u.email = ?1 or true = ?4 and u.jobNumber = ?1")
  List<User> getUserFuzzily(String userName, boolean matchMobilephone, boolean matchEmail, boolean matchJobNumber);

  /**
   * The parentheses group every match alternative before the guid <> ?5 check excludes the given
   * user.
   */
  @Query("SELECT u FROM UserEntity u where (u.loginName= ?1 or true = ?2 and u.mobilephone = ?1 or true = ?3 and u.email = ?1 or true = ?4 and u.jobNumber = ?1) and u.guid <> ?5")
  List<User> getOtherUserFuzzily(String userName, boolean matchMobilephone, boolean matchEmail, boolean matchJobNumber,String guid);
}
