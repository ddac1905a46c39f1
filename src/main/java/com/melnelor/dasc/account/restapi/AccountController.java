/*
 * Serves the account REST API: users, organizations, user-to-organization memberships (stations),
 * station roles, realms, user secret keys and pushed sync data. Each handler binds request
 * parameters or a JSON body, hands them to one of the injected domain or service beans, and wraps
 * the outcome with BaseController's success overloads to form the returned String. The controller
 * keeps no request state of its own, so all persistence and business rules sit behind the injected
 * collaborators. The push and sync endpoints reuse other handlers by calling them directly on this
 * instance, so those inner calls run inside the outer request's transaction.
 */
package com.melnelor.dasc.account.restapi;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.AccountAction;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.UserVO;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.AccountPubService;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "用户、机构、岗位、角色接口")
@RestController
@Transactional
public class AccountController extends BaseController {
    /**
     * Only a few read and prepare handlers log, all at info level; the write paths below log
     * nothing here.
     */
    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The injected beans are the controller's only collaborators, and no field is reassigned after
     * injection, so the same instances are shared by all concurrent requests.
     */
    @Autowired
    OrgDmn orgDmn;
    @Autowired
    OrgSvc orgSvc;
    @Autowired
    UserDmn userDmn;
    @Autowired
    OrgUserDmn orgUserDmn;
    @Autowired
    AccountSvc accountSvc;
    @Autowired
    RealmManagerDmn realmManagerDmn;
    @Autowired
    OrgRoleDmn orgRoleDmn;
    @Autowired
    private AccountAction accountAction;
    @Autowired
    private RealtimeStrategySvc realtimeStrategySvc;

    @Autowired
    AccountPubService accountPubService;

    /**
     * String.matches must match the whole input, so this is true only for one or more ASCII
     * digits: "042" gives true, while "" and "4a" both give false.
     */
    boolean isNumeric(String num) {
        return num.matches("[0-9]+");
    }

    @ApiOperation(value = "查询岗位，可以按照机构查询或者查询所有岗位")
    @RequestMapping(value = ("/orgUsers/list"), method = RequestMethod.GET)
    public String getStations(@ApiParam("可选项，如果传入该参数表示查询所有的岗位，如果传入了一个机构的guid那么就查询该机构下面的所有岗位。") @RequestParam(required = false) String orgGuid,
                              @ApiParam("用户状态，可选项，如果传入该参数表示查询指定的用户状态（多个状态使用半角逗号','分隔），否则查询所有的用户状态") @RequestParam(required = false) String userStates) {
        // A blank orgGuid or blank userStates is passed as null rather than as an empty list, so
        // the lookup receives no value for that filter instead of a filter that matches nothing. A
        // userStates value such as "1,2" is passed as a comma-separated list of integers.
        List<OrgUser> orgUsers = orgUserDmn.listByOrgGuidsAndUserStates(StringUtil.isBlank(orgGuid) ? null : Arrays.asList(orgGuid),  StringUtil.isBlank(userStates) ? null : CollectionUtil.string2IntegerList(userStates, ","));
        // The stored OrgUser records are converted to OrgUserDTO before being returned, so callers
        // never receive the persistence objects themselves.
        List<OrgUserDTO> dtos = orgUserDmn.convertOrgUser2DTO(orgUsers);
        return super.success(dtos);
    }

    @ApiOperation(value = "获取指定的机构用户对应的用户")
    @RequestMapping(value = ("/orgUsers/get"), method = RequestMethod.GET)
    public String getUserOfOrgUser(@ApiParam("机构用户标识") @RequestParam String guid) {
        // This uses the single-object form of the same conversion that getStations applies to a
        // list.
        return super.success(orgUserDmn.convertOrgUser2DTO(orgUserDmn.getByGuid(guid)));
    }

    @ApiOperation(value = "获取机构用户添加的准备数据", response = Result.class)
    @RequestMapping(value = "/orgUsers/addPrepare", method = RequestMethod.GET)
    public String prepareAddOrgUsers(@ApiParam("机构编码") @RequestParam(name = "orgGuid") String orgGuid,
                                     @ApiParam(value = "页码，从1开始。", required = true) @RequestParam Integer pageIndex,
                                     @ApiParam(value = "页面大小", required = true) @RequestParam Integer pageSize,
                                     @ApiParam(value = "排序字段,数组方式传递", required = false) @RequestParam(required = false) Set<String> sortProperties,
                                     @ApiParam(value = "排序方向,默认不传的话是按照ASC方式排序,传递DESC时按照DESC排序", required = false) @RequestParam(required = false) String direction,
                                     @ApiParam("查询内容") @RequestParam(required = false) String searchContent) {
        // The raw 1-based page index, size, sort fields and direction go to the service unchanged,
        // and the service builds the paging request; prepareStationRole below builds it in the
        // controller instead.
        return super.success(accountSvc.pageUsersCanAddToOrg(pageIndex, pageSize, sortProperties, direction, orgGuid, searchContent));
    }

    @ApiOperation(value = "添加用户到机构中", response = Result.class)
    @RequestMapping(value = "/orgUsers/add", method = RequestMethod.POST)
    public String addOrgUsers(@ApiParam("orgGuid机构的guid") @RequestParam String orgGuid,
                              @ApiParam("用户Guid的集和，js数组") @RequestBody List<String> userGuids,
                              CurrentAction currentAction) {
        // The CurrentAction describing the caller travels with the call. addUser and updateUser
        // use a two-argument addUsersToOrg that takes no caller context.
        accountSvc.addUsersToOrg(orgGuid, userGuids, currentAction);
        return super.success();
    }

    @ApiOperation("修改用户在机构中的特有属性信息")
    @RequestMapping(value = ("/orgUsers/modify"), method = RequestMethod.POST)
    public String modifyOrgUser(@ApiParam("要修改的岗位对象序列化字符串，一般是修改岗位的岗位角色。") @RequestBody  OrgUserEntity orgUser) {
        // The JSON body binds directly to the JPA entity OrgUserEntity, not to a DTO, and the
        // result of modify is returned as the response payload.
        return super.success(orgUserDmn.modify(orgUser));

    }

    @ApiOperation("获取修改用户在机构中的特有信息时所需准备数据（指定域下的所有机构）")
    @RequestMapping(value = ("/orgUsers/modifyPrepare"), method = RequestMethod.GET)
    public String prepareModifyOrgUser(@ApiParam("域的guid") @RequestParam String realmGuid) {
        return super.success(accountSvc.orgUserModifyPrepare(realmGuid),true);
    }

    @RequestMapping(value = ("/orgUsers/up"), method = RequestMethod.POST)
    @ApiOperation("上调用户在机构中的排序号")
    public String upOrgUserSort(@ApiParam("岗位的Guid") @RequestParam String guid){
        // Moving a station's position is fully delegated; this handler does no lookup or
        // validation of the guid first.
        orgUserDmn.upStationSort(guid);
        return success();
    }

    @RequestMapping(value = ("/orgUsers/down"), method = RequestMethod.POST)
    @ApiOperation("下调用户在机构中的排序号")
    public String downOrgUserSort(@ApiParam("岗位的Guid") @RequestParam String guid){
        orgUserDmn.downStationSort(guid);
        return success();
    }

    @ApiOperation("删除机构下的某个用户，可以支持批量删除")
    @RequestMapping(value = ("/orgUsers/delete"), method = RequestMethod.POST)
    public String deleteOrgUsers(@ApiParam("岗位对应的guid数组。") @RequestBody Collection<String> guids,
                                 CurrentAction currentAction) {
        // One call handles the whole batch of station guids, so within this request's transaction
        // the batch is removed together or rolled back together.
        accountSvc.deleteOrgUsers(guids,currentAction);
        return success();
    }

    @ApiOperation("获取人员在机构中承担的角色")
    @RequestMapping(value = ("/orgUsers/listRolesByOrgUser"), method = RequestMethod.GET)
    public String listRolesByOrgUser(@ApiParam("机构的Guid") @RequestParam String orgGuid,
                                     @ApiParam("用户的Guid") @RequestParam String userGuid) {
        // A station is identified here by the pair of organization and user guids rather than by a
        // station guid.
        return success(accountSvc.listStationRolesByOrgUser(orgGuid, userGuid));
    }

    @ApiOperation("为机构用户添加岗位角色")
    @RequestMapping(value = ("/orgUsers/addStationRole"), method = RequestMethod.POST)
    public String addStationRole(@ApiParam("机构的Guid") @RequestParam String orgGuid,
                                 @ApiParam("用户的Guid") @RequestParam String userGuid,
                                 @ApiParam("角色Guid数组") @RequestBody List<String> roleGuids) {
        // addStationRole and deleteStationRole take the same orgGuid and userGuid pair that
        // listRolesByOrgUser uses, with role guids supplied in the body.
        accountSvc.addStationRole(orgGuid, userGuid, roleGuids);
        return success();
    }

    @ApiOperation("为机构用户删除岗位角色")
    @RequestMapping(value = ("/orgUsers/deleteStationRole"), method = RequestMethod.POST)
    public String deleteStationRole(@ApiParam("机构的Guid") @RequestParam String orgGuid,
                                    @ApiParam("用户的Guid") @RequestParam String userGuid,
                                    @ApiParam("角色Guid数组") @RequestBody List<String> roleGuids) {
        accountSvc.deleteStationRoles(orgGuid, userGuid, roleGuids);
        return success();
    }

    @ApiOperation("查询可以添加到机构用户的岗位角色")
    @RequestMapping(value = ("/orgUsers/prepareStationRole"), method = RequestMethod.GET)
    public String prepareStationRole(@ApiParam(value = "页码，从1开始。", required = true) @RequestParam Integer pageIndex,
                                     @ApiParam(value = "页面大小", required = true) @RequestParam Integer pageSize,
                                     @ApiParam("域的Guid，用户过滤当前域和公共域的角色") @RequestParam String realmGuid,
                                     @ApiParam("机构的Guid") @RequestParam String orgGuid,
                                     @ApiParam("用户的Guid") @RequestParam String userGuid,
                                     @ApiParam("搜索条件") @RequestParam(required = false) String searchContent) {
        // The Pageable is built here from the 1-based pageIndex and pageSize before the realm,
        // organization, user and search filters are passed along.
        Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize);
        return success(accountSvc.prepareStationRole(pageable, realmGuid,orgGuid, userGuid, searchContent));
    }

    @ApiOperation("根据机构查询所属人员")
    @RequestMapping(value = ("/orgUsers/listUsers"), method = RequestMethod.GET)
    public String getUserByOrgGuid(@ApiParam("机构标识") @RequestParam String orgGuid,
                                   @ApiParam("查询深度，0代表所有级别。eg.level=1代表查询当前部门下的用户信息。level=2代表查询当前部门和其子部门下的用户信息") @RequestParam int level,
                                   @ApiParam("eg. 指定返回guid和loginName可以传入retrieveProoperties=guid,loginName") @RequestParam(required = false) List<String> retrieveProoperties) {
        // The users found for the organization are converted to UserDTO with the property names
        // loginPwd and signPwd handed to the conversion, and retrieveProoperties is then given to
        // success to limit which properties are written out.
        return success(BeanHelper.convertList(accountSvc.listUserByOrg(orgGuid, level), UserDTO.class, true, "loginPwd", "signPwd"), retrieveProoperties);
    }

    @ApiOperation("获取用户所在的机构,直接机构")
    @RequestMapping(value = ("/orgUsers/listOrgs"), method = RequestMethod.GET)
    public String getOrgsByUserGuid(@ApiParam("用户的Guid") @RequestParam(name = "userGuid") String userGuid) {
        // Only the userGuid is needed; the service returns the user's organizations together with
        // their organization relationships.
        return success(accountSvc.listOrgsByUserGuidContainOrgRelationship(userGuid));
    }

    @ApiOperation(value = "准备新建、修改机构所需的数据")
    @RequestMapping(value = ("/realmOrgs/prepare"), method = RequestMethod.GET)
    public String orgRealmsPrepare(@ApiParam("非必须，如果为空代表获取所有的机构元数据，如果传入了一个OrgGuid，代表获取非对应的机构下面的其余Org") @RequestParam(required = false) String orgGuid,
                                   @ApiParam("域的Guid") @RequestParam String realmGuid,
                                   @ApiParam("要添加的单位类型") @RequestParam(required = false) Integer orgType,
                                   @ApiParam("要添加的父机构") @RequestParam(required = false) String parentGuid) {
        logger.info("准备维护数据");
        // orgGuid, orgType and parentGuid are optional and may arrive as null; they are passed
        // through unchanged with the required realmGuid.
        return super.success(orgSvc.prepare(realmGuid, orgGuid, orgType, parentGuid), true);
    }

    @ApiOperation(value = "根据机构标识获取分管领导")
    @RequestMapping(value = ("/orgs/{orgGuid}/charge-leader"), method = RequestMethod.GET)
    public String getChargeLeader(@ApiParam("机构的Guid") @PathVariable(name = "orgGuid") String orgGuid) {
        // The organization guid comes from the URL path rather than from a query parameter.
        return success(accountSvc.getChargeLeader(orgGuid));
    }

    @ApiOperation(value = "根据用户标识获取分管机构列表")
    @RequestMapping(value = ("/users/{userGuid}/charge-orgs"), method = RequestMethod.GET)
    public String listChargeOrgs(@ApiParam("用户的Guid") @PathVariable(name = "userGuid") String userGuid) {
        return success(accountSvc.listChargeOrgs(userGuid));
    }

    @ApiOperation(value = "推送机构接口")
    @RequestMapping(value = ("/orgs/push"), method = RequestMethod.POST)
    public String orgPush(@ApiParam("接收机构的对象") @RequestBody List<OrgDTO> orgs, CurrentAction currentAction) {
        // Each pushed organization is routed by its state code. State 1 updates the organization
        // if orgDmn.exists finds it and adds it otherwise, 2 suspends it, 3 deletes it, and any
        // other code is ignored. For example, a body of [{state:1, new org}, {state:3, guid:"g"}]
        // calls addOrg and then deleteOrg(["g"]). Null entries are skipped, and a null or empty
        // list returns success without doing anything.
        if(CollectionUtil.isNotEmpty(orgs)) {
            for(OrgDTO org:orgs) {
                if(org!=null) {
                    if(org.getState() == 1) {
                        if(orgDmn.exists(org)) {
                            // The responses from the delegated handlers are discarded; the push
                            // returns a single success for the whole batch.
                            updateOrg(org,currentAction);
                        }else {
                            // addOrg takes no CurrentAction, so a pushed new organization is added
                            // without the caller context that the update, hangup and delete
                            // branches pass on.
                            addOrg(org);
                        }
                    }else if(org.getState() == 2) {
                        // The single guid is wrapped in a one-element list so the batch hangup
                        // endpoint can be reused for one organization.
                        orgHangup(Arrays.asList(org.getGuid()),currentAction);
                    }else if(org.getState() == 3) {
                        deleteOrg(Arrays.asList(org.getGuid()),currentAction);
                    }
                }
            }
        }
        return success();
    }

    @ApiOperation("机构挂起")
    @RequestMapping(value = ("/orgs/hangup"), method = RequestMethod.POST)
    public String orgHangup(@ApiParam("被挂起机构的Guid") @RequestBody  List<String> guids, CurrentAction currentAction) {
        // Suspension and recovery are separate calls on accountSvc, and the same list of guids is
        // accepted by orgRecover to undo a hangup.
        accountSvc.hangupOrg(guids,currentAction);
        return success();
    }

    @ApiOperation("机构恢复")
    @RequestMapping(value = ("/orgs/recover"), method = RequestMethod.POST)
    public String orgRecover(@ApiParam("被挂起机构的Guid") @RequestBody  List<String> guids, CurrentAction currentAction) {
        accountSvc.recoverOrg(guids,currentAction);
        return success();
    }
    
    @ApiOperation("添加新的机构")
    @RequestMapping(value = ("/orgs/add"), method = RequestMethod.POST)
    public String addOrg(@ApiParam(value="新增的Org对象序列化字符串")@RequestBody  OrgDTO org) {
        // The saved result from orgDmn.add is returned to the caller, unlike the hangup and delete
        // handlers, which return an empty success.
        return super.success(orgDmn.add(org));
    }
    
    @ApiOperation("更新机构信息")
    @RequestMapping(value = ("/orgs/modify"), method = RequestMethod.POST)
    public String updateOrg(@ApiParam("要修改Org对象序列化字符串")@RequestBody  OrgDTO org, CurrentAction currentAction) {
        // Unlike addOrg, modification passes the caller context through to orgDmn.
        return super.success(orgDmn.modify(org, currentAction));
    }

    @ApiOperation("撤销机构")
    @RequestMapping(value = ("/orgs/delete"), method = RequestMethod.POST)
    public String deleteOrg(@ApiParam("org的id或者Guid，除Dap使用dubbo之外，其餘的都使用guid方式调用") @RequestBody List<String> guids, CurrentAction currentAction) {
        // Deletion goes through accountSvc, not orgDmn, and takes a list so that orgPush can reuse
        // it for one guid.
        accountSvc.deleteOrg(guids,currentAction);
        return success();
    }

    @ApiOperation("上调机构的排序号")
    @PostMapping("/orgs/changeSortUp")
    public String changeOrgSortUp(@ApiParam("被上调机构的Guid") @RequestParam String orgGuid, CurrentAction currentAction) {
        // Only the organization guid is sent; finding its neighbour and swapping positions is left
        // to the service.
        accountSvc.changeOrgSortUp(orgGuid, currentAction);
        return success();
    }

    @ApiOperation("下调机构的排序号")
    @PostMapping("/orgs/changeSortDown")
    public String changeOrgSortDown(@ApiParam("被下调机构的Guid") @RequestParam String orgGuid, CurrentAction currentAction) {
        accountSvc.changeOrgSortDown(orgGuid, currentAction);
        return success();
    }

    @RequestMapping(value = "/realmOrgs/addOrgOfRealm", method = RequestMethod.POST)
    @ApiOperation(value = "添加Org到域中", response = RealmDTO.class)
    public String addOrgOfRealm(@ApiParam("域的guid") @RequestParam String realmGuid,
                                @ApiParam("机构DTO") @RequestBody OrgDTO org, CurrentAction currentAction) {
        // The realm guid from the query and the organization from the body are passed to
        // accountAction, with null in the second position.
        return success(accountAction.addOrg(realmGuid, null, org, currentAction));
    }

    @RequestMapping(value = ("/realmOrgs/listOrgs"), method = RequestMethod.GET)
    @ApiOperation(value = "查询域中的机构", response = OrgDTO.class)
    public String getOrgsOfRealm(@ApiParam("域的guid") @RequestParam String realmGuid,
                                 @ApiParam("机构类型，默认为0即查询全部机构") @RequestParam(required = false) Integer orgType,
                                 @ApiParam("机构的状态") @RequestParam(required = false) Integer orgState) {
        Object obj = null;
        // A missing orgType becomes 0, which the parameter description gives as "all organization
        // types", so the query always receives a concrete number.
        orgType = orgType == null ? 0 : orgType;
        // The choice of listOrgsOfRealm overload depends only on whether orgState was supplied.
        // Without it, the overload that has no state argument is used, so no state filter is
        // passed.
        if (orgState == null) {
            obj = BeanHelper.copyProperties(
                    orgSvc.listOrgsOfRealm(realmGuid, null, 0, orgType,true), OrgDTO.class);
        } else {
            obj = BeanHelper.copyProperties(
                    orgSvc.listOrgsOfRealm(realmGuid, null, 0, orgType, true, orgState), OrgDTO.class);
        }
        return success(obj);
    }

    @RequestMapping(value = ("/realmOrgs/listOrgChildren"), method = RequestMethod.GET)
    @ApiOperation(value = "通过Parent查询域相关的下级机构。这里面没有传入域的Guid，因为我们可以在后端获取机构对于的域", response = RealmDTO.class)
    public String listOrgChildren(@ApiParam("父级机构Guid") @RequestParam String parentGuid,
                                  @ApiParam("查询级别，默认为全部0") @RequestParam(required = false) Integer childLevel,
                                  @ApiParam("查询Org的类型，默认为全部类型") @RequestParam(required = false) Integer orgType,
                                  @ApiParam("是否包含本身，默认不包含") @RequestParam(required = false) Boolean containSelf) {
        // childLevel, orgType and containSelf are optional boxed values and are forwarded as null
        // when absent. The realm is not a parameter here because the service works it out from the
        // parent organization.
        return success(BeanHelper.copyProperties((orgSvc.listOrgChildrenOfRealms(parentGuid, childLevel, orgType, containSelf)), OrgDTO.class));
    }

    @ApiOperation("获取Org")
    @RequestMapping(value = ("/orgs/get"), method = RequestMethod.GET)
    public String getOrg(@ApiParam("org的Guid") @RequestParam String guid) {
        logger.info("获取部门信息[guids={}]", guid);
        // The stored organization is copied property by property into an OrgDTO before it is
        // returned.
        return success(BeanHelper.copyProperties(orgDmn.getByGuid(guid), OrgDTO.class));
    }

    @ApiOperation("获取所有部门")
    @RequestMapping(value = ("/orgs/list"), method = RequestMethod.GET)
    public String listAllOrg(@ApiParam("数组类型，指定返回的属性，如果为null则不过滤；如果传递空集合则不返回数据；其余情况，不管是哪一级别的属性想要返回则必须要在这个集合中声明。eg. 指定返回guid和orgName可以传入retrieveProoperties=guid,orgName") @RequestParam(required = false) List<String> retrieveProoperties) {
        // Only organizations returned by listNotRevoke are included, and retrieveProoperties is
        // passed to success to narrow the fields written out.
        return success(orgDmn.listNotRevoke(), retrieveProoperties);
    }

    @ApiOperation("获取所有一级机构")
    @RequestMapping(value = ("/orgs/getRoot"), method = RequestMethod.GET)
    public String getRootOrgs(@ApiParam("数组类型，指定返回的属性，如果为null则不过滤；如果传递空集合则不返回数据；其余情况，不管是哪一级别的属性想要返回则必须要在这个集合中声明。eg. 指定返回guid和orgName可以传入retrieveProoperties=guid,orgName") @RequestParam(required = false) List<String> retrieveProoperties) {
        return success(orgDmn.getRootOrgs(), retrieveProoperties);
    }

    @ApiOperation("查询当前机构下的岗位角色")
    @RequestMapping(value = ("/orgs/listStationRoles"), method = RequestMethod.GET)
    public String getRolesByOrg(@ApiParam("机构的唯一标识") @RequestParam String orgGuid) {
        // The roles found for the organization are copied into RoleDTO instances before they are
        // returned.
        return success(BeanHelper.copyProperties(accountSvc.listRolesByOrg(orgGuid), RoleDTO.class));
    }

    @ApiOperation("查询可以被添加到当前机构的角色")
    @RequestMapping(value = ("/orgs/prepareRoles"), method = RequestMethod.GET)
    public String prepareRolesCanAddToOrg(@ApiParam("页码") @RequestParam Integer pageIndex, @ApiParam("页面大小") @RequestParam Integer pageSize,
                                          @ApiParam("搜索内容") @RequestParam(required = false) String searchContent, @ApiParam("机构的唯一标识") @RequestParam String orgGuid) {
        // The service returns a page, and BeanUtil.convertPage converts its content to RoleDTO
        // before it is returned.
        return success(BeanUtil.convertPage(accountSvc.prepareRolesCanAddToOrg(pageIndex, pageSize, searchContent, orgGuid), RoleDTO.class));
    }

    @ApiOperation("查询可以被添加到当前机构的角色")
    @RequestMapping(value = ("/orgs/addStationRoles"), method = RequestMethod.POST)
    public String addStationRolesToOrg(@ApiParam("机构的唯一标识") @RequestParam String orgGuid,
                                       @ApiParam("被设置到机构的岗位角色集合") @RequestBody List<String> roleGuids) {
        // The role guids in the body are attached to the organization in one service call.
        accountSvc.addStationRolesToOrg(orgGuid,roleGuids);
        return success();
    }

    @ApiOperation("查询可以被添加到当前机构的角色")
    @RequestMapping(value = ("/orgs/deleteStationRoles"), method = RequestMethod.POST)
    public String deleteStationRolesFromOrg(@ApiParam("机构的唯一标识") @RequestParam String orgGuid,
                                            @ApiParam("被设置到机构的岗位角色集合") @RequestBody List<String> roleGuids) {
        // This mirrors addStationRolesToOrg, with the same organization guid and role-guid list.
        accountSvc.deleteStationRolesFromOrg(orgGuid, roleGuids);
        return success();
    }

    @ApiOperation("上调角色再某个机构中的排序")
    @RequestMapping(value = ("/orgs/changeStationRoleSortUp"), method = RequestMethod.POST)
    public String chanegOrgRoleSortNoUp(@ApiParam("机构对象的Guid")@RequestParam String orgGuid,
                                      @ApiParam("角色对象的Guid") @RequestParam String roleGuid) {
        // The role's position is changed relative to this organization only, which is why both
        // guids are required.
        accountSvc.chanegOrgRoleSortNoUp(orgGuid, roleGuid);
        return success();
    }

    @ApiOperation("上调角色再某个机构中的排序")
    @RequestMapping(value = ("/orgs/chanegOrgRoleSortNoDown"), method = RequestMethod.POST)
    public String chanegOrgRoleSortNoDown(@ApiParam("机构对象的Guid") @RequestParam String orgGuid,
                                          @ApiParam("角色对象的Guid") @RequestParam String roleGuid) {
        // This is the downward counterpart of chanegOrgRoleSortNoUp, with the same pair of guids.
        accountSvc.chanegOrgRoleSortNoDown(orgGuid, roleGuid);
        return success();
    }
    
    @ApiOperation("获取用户的组织单位")
    @RequestMapping(value = ("/orgs/unit/{userId}"), method = RequestMethod.GET)
    public String getUserUnit(@ApiParam("userId是用户的Guid") @PathVariable String userId) {
        // The user's guid comes from the path variable named userId.
        return success(accountSvc.getUserUnit(userId));
    }

    @ApiOperation("通过parentGuid获取它的下级,可递归获取，不按域查询")
    @RequestMapping(value = ("/orgs/listChildren"), method = RequestMethod.GET)
    public String getOrgsOfOrg(@ApiParam("org的Guid,其餘的都使用guid方式调用，非必须，如果没有传入该参数代表获取根目录下的children。") @RequestParam(required = false) String orgGuid,
                               @ApiParam("childrenLevel=1只查询下一级 ，childrenLevel=2 查询下2级,childrenLevel=0查询所有下级") @RequestParam int childrenLevel,
                               @ApiParam("是否包含自己") @RequestParam boolean containSelf,
                               @ApiParam("eg. 指定返回guid和orgName可以传入retrieveProoperties=guid,orgName") @RequestParam(required = false) List<String> retrieveProoperties) {
        // Per the parameter descriptions, a missing orgGuid starts from the root and childrenLevel
        // counts how many levels to descend: 1 for direct children, 2 for two levels, 0 for all.
        // The fixed third argument and containSelf go to listChildren unchanged, and the results
        // are copied to OrgDTO before the retrieveProoperties filter is applied.
        return success(BeanHelper.copyProperties((orgSvc.listChildren(orgGuid, childrenLevel, 0,containSelf)), OrgDTO.class), retrieveProoperties);
    }

    @ApiOperation("用户元数据准备")
    @RequestMapping(value = ("/users/prepare"), method = RequestMethod.GET)
    public String userPrepare() {
        logger.info("准备用户维护数据");
        // This returns the prepared user metadata from userDmn with no input from the request.
        return super.success(userDmn.prepare());
    }
    
    @RequestMapping(value = ("/userSync"), method = RequestMethod.GET)
    public String userSyncGet() {
        // The GET form of /userSync returns every user from userDmn.findAll with no paging or
        // filtering.
        return success(userDmn.findAll());
    }

    @RequestMapping(value = ("/userSync"), method = RequestMethod.POST)
    public String userSyncAdd(@RequestBody Map<String, String> map) {
        // The flat string map is turned into a UserVO, and the call then goes straight to addUser,
        // so a synced user whose map includes orgGuid is also placed in that organization.
        UserVO user = BeanUtil.map2Entity(map, UserVO.class);
        return addUser(user);
    }

    @RequestMapping(value = ("/userSync"), method = RequestMethod.PUT)
    public String userSyncModify(@RequestBody  Map<String, String> map, CurrentAction currentAction) {
        UserVO user = BeanUtil.map2Entity(map, UserVO.class);
        // The payload from updateUser is discarded and a plain success is returned instead.
        updateUser(user, currentAction);
        return success();
    }

    @RequestMapping(value = ("/userSync/{identity}"), method = RequestMethod.DELETE)
    public String userSyncDelete(@PathVariable String identity, CurrentAction currentAction) {
        // A DELETE on /userSync/{identity} is treated as a dimission of that one user, not a
        // physical removal.
        return dimissionUser(Arrays.asList(identity), currentAction);
    }

    @RequestMapping(value = ("/users/push"), method = RequestMethod.POST)
    @ApiOperation("接收推送过来的用户数据")
    public String pushUserData(@ApiParam("用户的添加对象序列化字符串")@RequestBody List<UserVO> vos, CurrentAction currentAction) {
        // Each pushed user is routed by its state code. State 1 updates the user if userDmn.exists
        // finds it and adds it otherwise, 2 suspends the user, codes 3 to 6 all call
        // dimissionUser, and any other code is ignored. For example, states [1 (new), 4] add the
        // first user and dimission the second. Null entries are skipped, and the whole batch
        // shares this request's transaction.
        if(CollectionUtil.isNotEmpty(vos)) {
            for(UserVO vo:vos) {
                if(vo!=null) {
                    if(vo.getState() == 1) {
                        if(userDmn.exists(vo)) {
                            updateUser(vo,currentAction);
                        }else {
                            addUser(vo);
                        }
                    }else if(vo.getState() == 2) {
                        hangupUser(Arrays.asList(vo.getGuid()),currentAction);
                    }else if(vo.getState() == 3) {
                        dimissionUser(Arrays.asList(vo.getGuid()),currentAction);
                    }else if(vo.getState() == 4) {
                        dimissionUser(Arrays.asList(vo.getGuid()),currentAction);
                    }else if(vo.getState() == 5) {
                        dimissionUser(Arrays.asList(vo.getGuid()),currentAction);
                    }else if(vo.getState() == 6) {
                        dimissionUser(Arrays.asList(vo.getGuid()),currentAction);
                    }
                }
            }
        }
        return success();
    }
    
    @ApiOperation("用户添加")
    @RequestMapping(value = ("/users/add"), method = RequestMethod.POST)
    public String addUser(@ApiParam("用户的添加对象序列化字符串")@RequestBody UserVO vo) {
        // The user must be created first, because adding them to an organization needs the guid
        // produced by addUser.
        User user = accountSvc.addUser(vo);
        // Organization membership is added only when orgGuid is non-blank; otherwise the user is
        // created without joining any organization.
        if(vo!=null&&StringUtils.isNotBlank(vo.getOrgGuid())) {
            accountSvc.addUsersToOrg(vo.getOrgGuid(), Arrays.asList(user.getGuid()));
        }
        return super.success(user);
    }
    
    @ApiOperation(value = "删除注册被拒绝后超过期限的用户", response = Result.class)
    @RequestMapping(value = "/registrations/rejected/clean", method = RequestMethod.POST)
    public String cleanExpiredRejectedRegistrations() {
        // Nothing is passed in, and the value returned by the service is sent back as the payload.
        return super.success(accountSvc.cleanExpiredRejectedRegistrations());
    }
    
    @ApiOperation(value = "用户修改", response = Result.class)
    @RequestMapping(value = "/users/modify", method = RequestMethod.POST)
    public String updateUser(@ApiParam("用户的修改对象序列化字符串") @RequestBody UserVO user, CurrentAction currentAction) {
        // When orgGuid is given, all of the user's existing organization memberships are deleted
        // before the single new one is added. Swapping these two calls would remove the membership
        // that was just added. With a blank orgGuid, memberships are left as they are and only the
        // profile is modified.
        if(user!=null&&StringUtils.isNotBlank(user.getOrgGuid())) {
            accountSvc.deleteUserFromOrgs(user.getGuid());
            accountSvc.addUsersToOrg(user.getOrgGuid(), Arrays.asList(user.getGuid()));
        }
        // modifyUser runs after the membership changes, inside the same transaction.
        return super.success(accountSvc.modifyUser(user, currentAction));
    }
    
    @ApiOperation(value = "注册审核", response = Result.class)
    @RequestMapping(value = "/users/registrations/audit", method = RequestMethod.POST)
    public String registrationsAudit(@ApiParam("用户的审核对象序列化字符串") @RequestBody UserDTO user, CurrentAction currentAction) {
        // The audit decision arrives as a UserDTO in the body and is applied along with the caller
        // context.
        accountSvc.registrationsAudit(user, currentAction);
        return super.success();
    }
    
    @ApiOperation(value = "用户删除，离职处理", response = Result.class)
    @RequestMapping(value = "/users/delete", method = RequestMethod.POST)
    public String dimissionUser(@ApiParam("用户的guid") @RequestBody List<String> userGuids, CurrentAction currentAction) {
        // The /users/delete path calls dimissionUser, and recoverUser below takes the same guid
        // list to undo it.
        accountSvc.dimissionUser(userGuids, currentAction);
        return super.success();
    }

    @RequestMapping(value = ("/users/hangup"), method = RequestMethod.POST)
    @ApiOperation("用户挂起")
    public String hangupUser(@ApiParam("用户的guid") @RequestBody List<String> userGuids, CurrentAction currentAction) {
        // A suspension can be reversed with recoverUser, which accepts the same list of guids.
        accountSvc.hangupUser(userGuids, currentAction);
        return super.success();
    }
    
    @ApiOperation(value = "离职、挂起用户恢复", response = Result.class)
    @RequestMapping(value = "/users/recover", method = RequestMethod.POST)
    public String recoverUser(@ApiParam("用户的guid") @RequestBody List<String> userGuids, CurrentAction currentAction) {
        // One endpoint restores users from both the dimissed and the suspended state.
        accountSvc.recoverUser(userGuids, currentAction);
        return super.success();
    }
    
    @ApiOperation("查询用户信息")
    @RequestMapping(value = ("/users/get"), method = RequestMethod.GET)
    public String getUserInfo(@ApiParam("用户的Id或者guid") @RequestParam String guid) {
        // The userDmn result is returned as-is, without the DTO conversion that getUserByOrgGuid
        // applies.
        return super.success(userDmn.getByGuid(guid));
    }

    @ApiOperation("获取用户详细信息")
    @RequestMapping(value = ("/users/getDetail"), method = RequestMethod.GET)
    public String getUserDetail(@ApiParam("用户guid") @RequestParam String guid,
                                @ApiParam("eg. 指定返回guid和userName可以传入retrieveProoperties=guid,userName") @RequestParam(required = false) List<String> retrieveProoperties) {
        // The detail view from accountSvc can be narrowed with retrieveProoperties, as in the list
        // endpoints.
        return success(accountSvc.getUserDetail(guid), retrieveProoperties);
    }

    @ApiOperation("获取用户列表")
    @RequestMapping(value = ("/users/list"), method = RequestMethod.GET)
    public String getAllUsers(@ApiParam("数组类型，指定返回的属性，如果为null则不过滤；如果传递空集合则不返回数据；其余情况，不管是哪一级别的属性想要返回则必须要在这个集合中声明。eg. 想要过滤") @RequestParam(required = false) List<String> retrieveProoperties) {
        return success(userDmn.getAllUsers(), retrieveProoperties);
    }

    @ApiOperation("修改密码准备对象")
    @RequestMapping(value = ("/users/preparePwd"), method = RequestMethod.GET)
    public String changePwdPrepare(@ApiParam("用户的Guid") @RequestParam String userGuid) {
        // No data is loaded: this returns a new PwdChangeDTO with only userGuid set, to be filled
        // in by the client and sent to changePwd.
        PwdChangeDTO pwd = new PwdChangeDTO();
        pwd.setUserGuid(userGuid);
        return success(pwd);
    }

    @ApiOperation("修改密码准备安全策略值")
    @RequestMapping(value = ("/users/prepareConfig"), method = RequestMethod.GET)
    public String changePwdPrepareConfig() {
        // The password complexity settings are read from realtimeStrategySvc so the client can
        // check a new password against them.
        return success(realtimeStrategySvc.getPasswordComplexityCheck(), true);
    }

    @ApiOperation("管理员修改密码")
    @RequestMapping(value = ("/users/changePwd"), method = RequestMethod.POST)
    public String changePwdByAdmin(@ApiParam("密码修改传输对象")@RequestBody PwdChangeDTO pwdChangeDTO, @ApiIgnore CurrentAction currentAction) throws Exception {
        // The true flag selects the administrator path, so the target is whatever userGuid the
        // body names. The self-service changePwd passes false.
        accountSvc.decryptPwdAndChangePwd(pwdChangeDTO,true,currentAction);
        return success();
    }

    @ApiOperation(value = "分页搜索用户")
    @RequestMapping(value = ("/users/searchByState"), method = {RequestMethod.GET,RequestMethod.POST})
    public String searchUser(@ApiParam("用户状态") @RequestParam(required = false) Integer state,
                             @ApiParam("页码，从1开始") @RequestParam int pageIndex,
                             @ApiParam("该页的数据条数") @RequestParam int pageSize,
                             @ApiParam("用户锁定状态") @RequestParam(required = false) Integer isLocked,
                             @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition,
                             @ApiParam("被查询的域，必须指定否则没法搜索") @RequestParam String realmGuid,
                             CurrentAction currentAction) {
        // The single realmGuid is wrapped in a one-element list, null is passed for the next
        // filter, and the page content is converted to SimpleUserDTO. state and isLocked may be
        // null.
        return success(PageUtil.convertPage(userDmn.searchUser(pageIndex, pageSize, state, isLocked, condition, Arrays.asList(realmGuid), null, currentAction), SimpleUserDTO.class));
    }

    @ApiOperation(value = "管理员解锁用户")
    @RequestMapping(value = ("/users/unlock"), method = RequestMethod.POST)
    public String unlockUser(@RequestParam String userGuid) {
        // Only the userGuid is needed; no caller context is passed.
        userDmn.unlockUser(userGuid);
        return success();
    }

    @RequestMapping(value = "/users/transferOut", method = RequestMethod.POST)
    @ApiOperation(value = "调离，把人从域中删除，同时删除所有与被调离人员相关的orgUser信息    ·")
    public String transferOutUser(@ApiParam("被调离人员的guid") @RequestParam String userGuid, CurrentAction currentAction) {
        // Per its description, this removes the user from the realm and deletes all of that user's
        // station records in one service call.
        accountSvc.transferOutUser(userGuid, currentAction);
        return success();
    }

    @RequestMapping(value = "/users/transferIn", method = RequestMethod.POST)
    @ApiOperation(value = "调入")
    public String transferInUser(@ApiParam("被调入人员的guid") @RequestParam String userGuid,
                                 @ApiParam("新的域Guid") @RequestParam String realmGuid,
                                 @ApiParam("新域下面的某个机构，可选") @RequestBody(required = false) List<String> orgGuids) {
        // The body of organization guids is optional, so orgGuids is null when the request has no
        // body, and the user then moves only into the new realm.
        accountSvc.transferInUser(userGuid, realmGuid, orgGuids);
        return success();
    }

    @RequestMapping("/users/listUsersWithoutRealm")
    @ApiOperation(value = "分页查询游离状态的用户")
    public String pageUsersWithoutRealm(@ApiParam("页码，从1开始") @RequestParam Integer pageIndex,
                                      @ApiParam("该页的数据条数") @RequestParam Integer pageSize,
                                      @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition) {
        // The users found are paged with the fixed code 2 passed alongside the search condition,
        // and the content is converted to SimpleUserDTO.
        return success(PageUtil.convertPage(userDmn.pageUsersWithoutRealm(pageIndex, pageSize, 2, condition), SimpleUserDTO.class));
    }
    @RequestMapping(value = "/users/prepareSearchBar", method = RequestMethod.GET)
    public String prepareUserSearchBar(){
        // This returns the search-bar setup data from userDmn with no input from the request.
        return success(userDmn.prepareSearchBar(), true);
    }

    @RequestMapping(value = "/users/getUsersWithoutSendingAuthCode", method = RequestMethod.GET)
    @ApiOperation(value="获取登陆时不发送验证码的人")
    public String getUsersWithoutSendingAuthCode() {
        // This lists the users whose login currently skips the verification code, as toggled by
        // disableAuthCode and enableAuthCode.
        return success(accountSvc.listUsersWhitOutSendingAuthCode());
    }

    @RequestMapping(value = "/users/prepareWithOutSendingAuthCode", method = RequestMethod.GET)
    @ApiOperation(value="获取可以被设置登陆不发送验证码的人")
    public String prepareUsersWithOutSendingAuthCode(@ApiParam("页码") @RequestParam Integer pageIndex,
                                                     @ApiParam("页面大小") @RequestParam Integer pageSize,
                                                     @ApiParam("搜索内容") @RequestParam(required = false) String searchContent,
                                                     @ApiParam("域的Guid") @RequestParam String realmGuid) {
        // Candidates are paged within one realm and can be filtered by searchContent.
        return success(accountSvc.prepareUsersWithOutSendingAuthCode(pageIndex, pageSize, searchContent, realmGuid));
    }

    @ApiOperation(value = "设置用户登陆不发送验证码")
    @RequestMapping(value = ("/users/disableAuthCode"), method = RequestMethod.POST)
    public String disableAuthCode(@ApiParam("用户Guid") @RequestBody List<String> userGuids){
        // The whole list of user guids is handled in one call; enableAuthCode reverses it.
        accountSvc.disableAuthCode(userGuids);
        return success();
    }

    @ApiOperation(value = "设置用户登陆需要送验证码")
    @RequestMapping(value = ("/users/enableAuthCode"), method = RequestMethod.POST)
    public String enableAuthCode(@ApiParam("用户Guid") @RequestBody List<String> userGuids){
        accountSvc.enableAuthCode(userGuids);
        return success();
    }

    @ApiOperation(value = "查看用户的秘钥")
    @RequestMapping(value = ("/users/listUserSecretKeys"), method = RequestMethod.GET)
    public String listUserSecretKeys(@ApiParam("用户的Guid") @RequestParam String userGuid) {
        // The administrator form takes a userGuid. The /u/secretKeys endpoint below lists keys for
        // the logged-in user instead.
        return success(accountSvc.listUserSecretKeys(userGuid));
    }

    @ApiOperation(value = "添加/修改秘钥元数据准备")
    @RequestMapping(value = ("/users/prepareAddSecretKeys"), method = RequestMethod.GET)
    public String prepareAddSecretKeys() {
        return super.success(accountSvc.prepareSecretKeys());
    }

    @ApiOperation(value = "添加用户的秘钥")
    @RequestMapping(value = ("/users/addUserSecretKeys"), method = RequestMethod.POST)
    public String addUserSecretKeys(@ApiParam("用户的Guid") @RequestParam String userGuid,
                                    @ApiParam("被添加的秘钥") @RequestBody ExtendedInfoDTO extendedInfoDTO) {
        // The key is attached to the user named in the request; the /u/ variant resolves the guid
        // from the login instead.
        accountSvc.addUserSecretKeys(userGuid, extendedInfoDTO);
        return success();
    }

    @ApiOperation(value = "修改获取秘钥信息")
    @RequestMapping(value = ("/users/modifyUserSecretKeys/get"), method = RequestMethod.GET)
    public String getUserSecretKey(@ApiParam("用户的guid") @RequestParam String secretKeyGuid) {
        // The lookup is by the secret key's own guid, even though the parameter description calls
        // it the user's guid.
        return success(accountSvc.getUserSecretKey(secretKeyGuid));
    }

    @ApiOperation(value = "修改用户的秘钥")
    @RequestMapping(value = ("/users/modifyUserSecretKeys"), method = RequestMethod.POST)
    public String modifyUserSecretKeys(@ApiParam("用户的Guid") @RequestParam String userGuid,
                                       @ApiParam("用户密钥对象") @RequestBody ExtendedInfoDTO extendedInfoDTO) {
        // Both the owning user's guid and the key object are passed, so the service receives the
        // owner alongside the key.
        accountSvc.modifyUserSecretKeys(userGuid, extendedInfoDTO);
        return success();
    }

    @ApiOperation(value = "删除用户的秘钥")
    @RequestMapping(value = ("/users/deleteUserSecretKeys"), method = RequestMethod.POST)
    public String deleteUserSecretKeys(@ApiParam("被删除密钥的Guid") @RequestBody Collection<String> secretKeyGuids) {
        // Keys are deleted by their own guids, with no user guid involved.
        accountSvc.deleteUserSecretKeys(secretKeyGuids);
        return success();
    }

    @ApiOperation("普通用户修改密码")
    @RequestMapping(value = ("/u/changePwd"), method = RequestMethod.POST)
    public String changePwd(@ApiIgnore CurrentAction currentAction,@ApiParam("密码修改传输对象")@RequestBody PwdChangeDTO pwdChangeDTO) throws Exception {
        // The user is loaded from the session login name and its guid overwrites any userGuid in
        // the body, so this endpoint only changes the caller's own password. The false flag marks
        // the non-administrator path.
        User user = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        pwdChangeDTO.setUserGuid(user.getGuid());
        accountSvc.decryptPwdAndChangePwd(pwdChangeDTO,false,currentAction);
        return success();
    }

    @ApiOperation(value = "用户修改个人信息", response = Result.class)
    @RequestMapping(value = ("/u/modify"), method = RequestMethod.POST)
    public String updateUserBySelf(@ApiIgnore CurrentAction currentAction, @ApiParam("用户的修改对象序列化字符串")@RequestBody UserDTO user) {
        // The loginName in the body must equal the session login name or a BusinessException is
        // thrown. StringUtils.equals treats two nulls as equal, so a missing name on both sides
        // passes the check.
        if(!StringUtils.equals(currentAction.getCurrentUserLoginName(), user.getLoginName())) {
            throw new BusinessException("所修改的用户并不是登录用户本身。");
        }
        return success(accountSvc.modifyUser(user, currentAction));
    }

    @ApiOperation(value = "查询当前用户简要信息")
    @RequestMapping(value = ("/u/simpleInfo"), method = RequestMethod.GET)
    public String getCurrentUserWithNotification(@ApiIgnore CurrentAction currentAction) {
        // The current user is identified entirely by the CurrentAction; there are no request
        // parameters.
        return success(accountSvc.getCurrentUserWithNotification(currentAction));
    }

    @ApiOperation(value = "获取用户简介信息，包含用户名，登录名，状态，是否被锁定，是否在编，工号等信息，guid")
    @RequestMapping(value = ("/users/getUserByLoginName"), method = RequestMethod.GET)
    public String getUserSimpleInfo(@ApiParam("用户登录名") @RequestParam String loginName) {
        // The lookup is by login name, and userDmn returns the short summary.
        return success(userDmn.getSimpleInfo(loginName));
    }

    @ApiOperation("查询当前用户信息")
    @RequestMapping(value = ("/u/info"), method = RequestMethod.GET)
    public String getCurrentUserInfo(@ApiIgnore CurrentAction currentAction) {
        logger.info("获取当前用户信息[userloginName = {}]",currentAction.getCurrentUserLoginName());
        // The user is looked up by the session login name, and the service returns it together
        // with its secret information.
        return success(accountSvc.getUserWithSecretByLoginName(currentAction.getCurrentUserLoginName()));
    }

    @ApiOperation("查询当前用户的密钥信息")
    @RequestMapping(value = ("u/secretKeys"), method = RequestMethod.GET)
    public String getCurrentUserSecretKeys(@ApiIgnore CurrentAction currentAction) {
        logger.info("获取当前用户秘钥[userloginName = {}]",currentAction.getCurrentUserLoginName());
        // The current user's guid is found from the session login name, and only that user's keys
        // are listed.
        return success(accountSvc.listCurrentUserSecretKeys(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()).getGuid()));
    }

    @ApiOperation(value = "给当前用户添加秘钥")
    @RequestMapping(value = "u/addUserSecretKeys", method = RequestMethod.POST)
    public String currentAddUserSecretKeys(@ApiIgnore CurrentAction currentAction, @ApiParam("被添加的秘钥") @RequestBody ExtendedInfoDTO extendedInfoDTO) {
        // The target guid comes from the session rather than the request, so keys are always added
        // to the logged-in user.
        accountSvc.addUserSecretKeys(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()).getGuid(), extendedInfoDTO);
        return success();
    }

    @ApiOperation(value = "修改当前用户秘钥")
    @RequestMapping(value = "u/modifyUserSecretKeys", method = RequestMethod.POST)
    public String currentModifyUserSecretKeys(@ApiIgnore CurrentAction currentAction,@ApiParam("用户密钥对象") @RequestBody ExtendedInfoDTO extendedInfoDTO) {
        // As with the add endpoint, the owner guid comes from the session and the body holds only
        // the key.
        accountSvc.modifyUserSecretKeys(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()).getGuid(), extendedInfoDTO);
        return success();
    }

    @ApiOperation("查询当前用户可管理的域")
    @RequestMapping(value = ("/u/realms"), method = RequestMethod.GET)
    public String getUserRealms(@ApiIgnore CurrentAction currentAction,
                                @ApiParam("检测是否返回公共角色") @RequestParam(required = false) String checkPublicRoles) {
        // Any non-empty checkPublicRoles value starts the public-role check, even the text
        // "false". When the check returns true, the realm list includes public-role realms;
        // otherwise, or when the parameter is absent, only the user's ordinary realms are
        // returned.
        Boolean flag = false;
        List<Realm> realms = new ArrayList<Realm>();
        String loginName = currentAction.getCurrentUserLoginName();
        if (StringUtils.isNotEmpty(checkPublicRoles)) {
            flag = accountSvc.checkUserPublicRoleAuthority(loginName);
        }
        if (!flag) {
            realms = realmManagerDmn.getRealmsOfUserByLoginName(loginName);
        } else {
            realms = realmManagerDmn.getRealmsOfUserByLoginNameContainPublicRoles(loginName);
        }

        return success(realms);
    }

    @ApiOperation(value = "通过用户的Loginame获取用户。", response = Result.class)
    @RequestMapping(value = "/u/getByLoginName", method = RequestMethod.GET)
    public String getUserByLoginName(@ApiParam("用户的登陆名") @RequestParam String loginName) {
        // Unlike getUserSimpleInfo, this returns the full result of userDmn.getUserByLoginName.
        return super.success(userDmn.getUserByLoginName(loginName));
    }

    @ApiOperation("在指定域中新增用户")
    @RequestMapping(value = ("/realmUsers/addUser"), method = RequestMethod.POST)
    public String addUserOfRealms(@ApiParam("域标识") @RequestParam String realmGuid,
                                  @ApiParam("用户传输对象")@RequestBody UserDTO user,
                                  CurrentAction currentAction) throws Exception {
        // The realm guid from the query parameter overwrites any realmGuid in the body before the
        // service decrypts the user data and adds the user.
        user.setRealmGuid(realmGuid);
        return success(accountSvc.decryptAndAddUser(user,currentAction));
    }
    
    @ApiOperation(value = "1、查找到Org里面的所有记录，收集字段（guids，Orgname as\nname，loginname，parentid，datatype，sortid）\nid字段设成0_id,parentId设置为0_parentId，datatype=org，loginname设置为空\n如果id或者parentId为null自动设置为1.sort为null设置为-1<br>\n2、查询所有ORGUSER表中存在，并且位于User表中的数据收集字段（guids，name，loginame，parentId，dataType，sortNO）", response = Result.class)
    @RequestMapping(value = "/orgswithusers", method = RequestMethod.GET)
    public String getOrgTreeWithUser() {
        logger.info("通过机构编码获取所属用户[user_Id={}]");
        // The combined organization and user tree comes from listExtOrgTree, called with two null
        // arguments and the fixed value 1. The operation description covers the fields and
        // defaults the tree contains.
        return super.success(accountSvc.listExtOrgTree(null, null, 1));
    }
    
    @RequestMapping(value = "/orgs/prepareSearchBar", method = RequestMethod.GET)
    public String prepareOrgSearchBar(){
        // This is the organization counterpart of prepareUserSearchBar, with the result passed to
        // the same two-argument success.
        return success(orgDmn.prepareSearchBar(), true);
    }

    @ApiOperation("同步数据推送接口")
    @RequestMapping(value = "/pushData/add", method = RequestMethod.POST)
    public String addPushData(@RequestBody JSONObject jsonObject){
        // The pushed JSON is stored as received, and whatever addPushData returns becomes the
        // payload. It is applied later through the sync endpoint.
        return success(accountSvc.addPushData(jsonObject));
    }

    @ApiOperation("同步数据删除接口")
    @RequestMapping(value = "/pushData/del", method = RequestMethod.POST)
    public String delPushData(@RequestParam String guid){
        // A pushed record is removed by its guid.
        accountSvc.delPushData(guid);
        return success();
    }

    @ResponseBody
    @GetMapping("/pushData/list")
    @ApiOperation(value = "获取所有的未同步的推送数据", response = Result.class)
    public String listPushData() {
        // This lists the pushed records that have not yet been synchronized; each one is applied
        // through the sync endpoint.
        return success(accountSvc.syncPushDataList());
    }

    @ResponseBody
    @ApiOperation(value = "执行数据同步", response = Result.class)
    @RequestMapping(value = "/pushData/sync", method = RequestMethod.POST)
    public String sync(@ApiParam("同步数据guid") @RequestParam String guid) {
        // One pushed record is applied per call, chosen by its guid, and the service's result is
        // returned to the caller.
        return success(accountSvc.syncPushDataByGuid(guid));
    }
}
