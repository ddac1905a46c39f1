/*
 * Tests role management through RoleDmn and delegation between users through UserAgentSvc, plus
 * the simpleInfo endpoint that reports who is acting for whom. Role tests create roles with the
 * role helper and check preparation maps, field validation, copies, list refresh after changes,
 * and list and page queries. Agent tests create users with the user helper, register a client and
 * agent, switch identity with runas, and read back the identities list and the sign line. Names
 * start with t9 so name searches and lists can pick out the rows made here.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionRepo;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

class RoleAndAgentTest extends ApiTestBase {
    static final String REALM = "realm-default";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to move agent start and end times a day
     * away from now.
     */
    static final long DAY = 86400000L;

    @Autowired
    RoleDmn roleDmn;
    @Autowired
    RealmDmn realmDmn;
    @Autowired
    UserAgentSvc agentSvc;
    @Autowired
    UserRepo userRepo;
    @Autowired
    FieldValidateDefinitionRepo ruleRepo;
    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    /**
     * Adds a role through roleDmn.add so its checks run. mutexType is the type minus one, e.g.
     * type 2 gives mutex type 1; the null check keeps a null type from unboxing into a
     * NullPointerException here, so the null-type case reaches roleDmn.add.
     */
    Role role(String name, Integer type, String realm, String parent) {
        RoleEntity r = new RoleEntity();
        r.setRoleName(name);
        r.setRoleType(type);
        r.setRealmGuid(realm);
        r.setParentGuid(parent);
        r.setMutexType(type == null ? null : type - 1);
        return roleDmn.add(r);
    }

    /**
     * Saves an active user in REALM straight through the repository; the user name is the login
     * name plus a fixed suffix, which the sign strings checked in runasIdentitiesSignAndSimpleInfo
     * rely on.
     */
    UserEntity user(String loginName) {
        UserEntity u = new UserEntity();
        u.setLoginName(loginName);
        u.setUserName(loginName + "名");
        u.setRealmGuid(REALM);
        u.setState(1);
        return userRepo.save(u);
    }

    /**
     * Builds the caller context: current is the identity in use and original the one really logged
     * in, null when not acting for anyone.
     */
    CurrentAction action(String current, String original) {
        CurrentAction ca = new CurrentAction();
        ca.setCurrentUserLoginName(current);
        ca.setOriginalUserLoginName(original);
        return ca;
    }

    @Test
    void prepareAddAndModify() {
        // With a realm prepareAdd offers four role types, without one only a single type.
        assertThat((List<?>) roleDmn.prepareAdd(REALM, null, null).get("roleTypes")).hasSize(4);
        assertThat((List<?>) roleDmn.prepareAdd(null, null, null).get("roleTypes")).hasSize(1);
        Role p = role("t9备父", 3, REALM, null), c = role("t9备子", 3, REALM, p.getGuid());
        Map<?, ?> mod = roleDmn.prepareModify(c.getGuid());
        // A child's parent choices include its parent but not the child itself.
        assertThat((List<Role>) mod.get("parents")).extracting(Role::getGuid).contains(p.getGuid()).doesNotContain(c.getGuid());
        assertThat((List<?>) mod.get("roleTypes")).hasSize(1);
    }

    @Test
    void addAndModifyCheckTypeAndFieldRules() {
        // A null type fails with this exact message.
        assertThatThrownBy(() -> role("t9无类型", null, REALM, null)).hasMessage("角色类型不能为空");
        // 51 characters is over the role-name length limit, so the message names that field.
        assertThatThrownBy(() -> role("长".repeat(51), 2, REALM, null)).hasMessageContaining("角色名称");
        // Validating an empty entity directly also fails on the role name.
        assertThatThrownBy(() -> fieldValidateDefinitionDmn.validate(new RoleEntity(), "角色", new ArrayList<>(), null)).hasMessageContaining("角色名称");
        // Temporary required rule on realmGuid; the finally block removes it so later tests do not
        // see it.
        FieldValidateDefinitionEntity rule = new FieldValidateDefinitionEntity();
        rule.setEntityName("角色");
        rule.setFieldName("realmGuid");
        rule.setFieldLabel("所属域");
        rule.setRequired(true);
        ruleRepo.save(rule);
        try {
            // A blank name with a null realm reports both fields in one message.
            assertThatThrownBy(() -> role(" ", 1, null, null)).hasMessageContaining("角色名称").hasMessageContaining("所属域");
            RoleDTO pub = BeanHelper.copyProperties(roleDmn.loadByGuid("role-sysadmin"), RoleDTO.class);
            // Modifying the public role unchanged still succeeds with the rule in place, while
            // giving it REALM makes modify fail with a message naming the realm field.
            assertThat(roleDmn.modify(pub).getRoleName()).isEqualTo("系统管理员");
            pub.setRealmGuid(REALM);
            assertThatThrownBy(() -> roleDmn.modify(pub)).hasMessageContaining("所属域");
        } finally {
            ruleRepo.delete(rule);
        }
    }

    @Test
    void duplicateNamesAndRealm() {
        RealmEntity realm = new RealmEntity();
        realm.setRealmName("t9域");
        String rg = realmDmn.save(realm).getGuid();
        Role x = role("t9复", 2, REALM, null);
        // The first copy gets a suffix and the second gets the same suffix plus 1. A realm guid
        // places the copy in that realm, and an unknown realm guid fails.
        Role d1 = roleDmn.duplicate(x, null), d2 = roleDmn.duplicate(x, rg);
        assertThat(Arrays.asList(d1.getRoleName(), d2.getRoleName(), d2.getRealmGuid())).containsExactly("t9复-副本", "t9复-副本1", rg);
        // listByName matches the whole name, so the copies are not counted.
        assertThat(roleDmn.listByName("t9复")).hasSize(1);
        assertThatThrownBy(() -> roleDmn.duplicate(x, "no-realm")).hasMessageContaining("域不存在");
    }

    @Test
    void cacheFollowsAddChangeDelete() {
        // listAll is read once before the add, and the later reads must still show the add, the
        // rename and the delete.
        roleDmn.listAll();
        Role r = role("t9缓存", 4, REALM, null);
        assertThat(roleDmn.listAll()).extracting(Role::getRoleName).contains("t9缓存");
        RoleDTO dto = BeanHelper.copyProperties(r, RoleDTO.class);
        dto.setRoleName("t9缓存改");
        roleDmn.modify(dto);
        assertThat((List<Role>) roleDmn.listByTypes(Arrays.asList(4))).extracting(Role::getRoleName).contains("t9缓存改").doesNotContain("t9缓存");
        roleDmn.deleteByGuid(r.getGuid());
        // After delete treeAll has no entry under the role's guid.
        assertThat(roleDmn.treeAll().get(r.getGuid())).isNull();
    }

    @Test
    void listsAndPages() {
        // A realm guid that is never saved as a realm; the role queries below still find roles
        // stored under it.
        String rg = "t9-realm";
        Role p = role("t9列父", 3, rg, null), c = role("t9列子", 2, rg, p.getGuid());
        assertThat(roleDmn.listByRealmsAndTypes(new ArrayList<>(Arrays.asList(rg)), Arrays.asList(2, 3), false)).hasSize(2);
        // Page 1 with size 1 still counts both roles; an empty realm list with null types counts
        // more than two, so no realm filter applies.
        assertThat(roleDmn.pageByRealmsAndTypes(1, 1, Arrays.asList(rg), Arrays.asList(2, 3)).getTotalElements()).isEqualTo(2);
        assertThat(roleDmn.pageByRealmsAndTypes(1, 1, new ArrayList<>(), null).getTotalElements()).isGreaterThan(2);
        assertThat(roleDmn.listDirectChildren(p.getGuid(), null)).extracting(Role::getGuid).containsExactly(c.getGuid());
        // The child has type 2, so mutex type 1; the parent has type 3, so mutex type 2 and is
        // left out.
        assertThat(roleDmn.listByMutexType(Arrays.asList(1))).extracting(Role::getGuid).contains(c.getGuid()).doesNotContain(p.getGuid());
        // The upper-case search text still finds both roles, so the name match ignores case;
        // adding type 2 narrows it to the child.
        assertThat(roleDmn.pageSearch(1, 10, null, "T9列", Arrays.asList(rg)).getTotalElements()).isEqualTo(2);
        assertThat(roleDmn.pageSearch(1, 10, 2, "t9列", null).getContent()).extracting(Role::getGuid).containsExactly(c.getGuid());
        assertThat(roleDmn.getParent(c.getGuid()).getGuid()).isEqualTo(p.getGuid());
        // true gives the full chain, parent and child names joined by a slash.
        assertThat(roleDmn.getRoleNameChain(c, true)).isEqualTo("t9列父/t9列子");
        assertThat(roleDmn.listPublicRoles(Arrays.asList(1))).extracting(Role::getGuid).contains("role-sysadmin").doesNotContain(p.getGuid());
    }

    @Test
    void agentsAddListModifyDelete() {
        UserEntity a = user("t9委托"), b = user("t9代理");
        Date now = new Date();
        CurrentAction ca = action("t9委托", null);
        // An end two days before the start is refused; equal start and end are accepted.
        assertThatThrownBy(() -> agentSvc.add(a.getGuid(), Arrays.asList(b.getGuid()), now, new Date(now.getTime() - 2 * DAY), ca))
                .hasMessageContaining("早于");
        agentSvc.add(a.getGuid(), Arrays.asList(b.getGuid()), now, now, ca);
        // Adding the same agent again for the same client is refused.
        assertThatThrownBy(() -> agentSvc.add(a.getGuid(), b.getGuid(), null, null)).hasMessageContaining("已经是您的代理人");
        // findAgentsOfClientByGuid gives the agent record whose guid the calls below use.
        String guid = agentSvc.findAgentsOfClientByGuid(a.getGuid()).get(0).getGuid();
        assertThat(agentSvc.findClientsOfAgent(b, false)).extracting("clientGuid").containsExactly(a.getGuid());
        agentSvc.modifyAgentTime(now, new Date(now.getTime() + DAY), guid);
        // The stored end is checked to be strictly after now plus one day.
        assertThat(agentSvc.getAgentInfo(guid).getEndTime()).isAfter(new Date(now.getTime() + DAY));
        // Only the client may delete: acting as the agent fails, and the client's own context
        // succeeds.
        assertThatThrownBy(() -> agentSvc.delete(action("t9代理", null), Arrays.asList(guid))).hasMessageContaining("只能由本人删除");
        agentSvc.delete(ca, Arrays.asList(guid));
        assertThat(agentSvc.findAgentsOfClient(a.getGuid(), false)).isEmpty();
    }

    @Test
    void runasIdentitiesSignAndSimpleInfo() throws Exception {
        UserEntity a = user("t9甲"), b = user("t9乙"), c = user("t9丙");
        // runas before any delegation fails.
        assertThatThrownBy(() -> agentSvc.runas(action("t9乙", null), a.getGuid())).hasMessageContaining("没有委托");
        // a delegates to b from a day ago with no end; c delegates to b with no dates, and both
        // count as active clients of b.
        agentSvc.add(a, b, new Date(System.currentTimeMillis() - DAY), null);
        agentSvc.add(c, b, null, null);
        assertThat(agentSvc.findClientsOfAgentByLoginname("t9乙", true)).extracting("clientGuid").containsExactlyInAnyOrder(a.getGuid(), c.getGuid());
        agentSvc.runas(action("t9乙", null), a.getGuid());
        // With b acting as a, the identities are the self entry first and then c's user name; a,
        // the identity in use, is not listed.
        assertThat(agentSvc.getIdentities(action("t9甲", "t9乙"))).extracting("name").containsExactly("我自己", "t9丙名");
        // Candidate agents for a match t9 and leave out a itself and b, who is already a's agent.
        assertThat(agentSvc.prepareUserAgent(1, 100, a.getGuid(), "t9").getContent()).extracting("guid").contains(c.getGuid()).doesNotContain(a.getGuid(), b.getGuid());
        // The X-Original-Login-Name header makes b the original user while the call runs as a, so
        // sign joins both user names and data.user is a.
        JSONObject acting = call(get("/u/simpleInfo").header("X-Original-Login-Name", "t9乙"), "t9甲", null).getJSONObject("data");
        assertThat(acting.getString("sign")).isEqualTo("t9乙名 代 t9甲名");
        assertThat(acting.getJSONObject("user").getString("guid")).isEqualTo(a.getGuid());
        // Without the header, sign is b's name alone and identities list both of b's clients.
        JSONObject self = call(get("/u/simpleInfo"), "t9乙", null).getJSONObject("data");
        assertThat(self.getString("sign")).isEqualTo("t9乙名");
        assertThat(self.getJSONArray("identities")).extracting("name").containsExactlyInAnyOrder("t9甲名", "t9丙名");
    }
}
