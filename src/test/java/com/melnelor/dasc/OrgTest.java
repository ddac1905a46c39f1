/*
 * Tests org management through the endpoints and through direct OrgSvc and RealmOrgDmn calls. The
 * tests cover creation and form data, queries, the hang-up, recover and delete lifecycle, sibling
 * order, charge leaders, station roles, the org tree with users, and tree walks at service level.
 * Top-level orgs are created in realm-default through /realmOrgs/addOrgOfRealm and the others
 * through /orgs/add. Members are linked directly with OrgUserEntity rows, and the static counter n
 * gives every org, user and role a fresh name in the shared database.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.account.api.*;
import com.melnelor.dasc.account.impl.jpa.*;
import com.melnelor.dcc.security.api.account.*;

import java.util.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static java.util.stream.Collectors.toList;
import static org.assertj.core.api.Assertions.assertThat;

class OrgTest extends ApiTestBase {

    @Autowired OrgSvc orgSvc;
    @Autowired RealmOrgDmn realmOrgDmn;
    @Autowired UserRepo userRepo;
    @Autowired OrgUserRepo orgUserRepo;
    @Autowired OrgUserRoleRepo orgUserRoleRepo;
    @Autowired RoleRepo roleRepo;

    static final String R = "realm-default";
    /**
     * Shared by all tests; names only need to differ, so the order in which tests run does not
     * matter.
     */
    static int n;

    /**
     * A null parent creates a top-level org in realm R; any other value creates a child of that
     * parent. Every org gets orgType2 dict-government.
     */
    JSONObject org(String parent, int type) throws Exception {
        JSONObject o = new JSONObject().fluentPut("orgName", "机构" + ++n).fluentPut("orgType", type)
                .fluentPut("orgType2", "dict-government").fluentPut("parentGuid", parent);
        return (parent == null ? doPost("/realmOrgs/addOrgOfRealm", o, "realmGuid", R) : doPost("/orgs/add", o)).getJSONObject("data");
    }

    String guid(String parent, int type) throws Exception {
        return org(parent, type).getString("guid");
    }

    /**
     * Saves a user and one membership for each org GUID given, bypassing the endpoints. With no
     * GUIDs the user belongs to no org.
     */
    String user(String... ogs) {
        UserEntity u = new UserEntity();
        u.setLoginName("orgt" + ++n);
        userRepo.save(u);
        for (String og : ogs) {
            OrgUserEntity ou = new OrgUserEntity();
            ou.setOrgGuid(og);
            ou.setUserGuid(u.getGuid());
            orgUserRepo.save(ou);
        }
        return u.getGuid();
    }

    JSONObject data(String url, Object... p) throws Exception {
        return doGet(url, p).getJSONObject("data");
    }

    /**
     * Posts a one-element GUID list and returns the message, which is null when the call
     * succeeded.
     */
    String post(String url, String g) throws Exception {
        return doPost(url, List.of(g)).getString("message");
    }

    int state(String g) throws Exception {
        return data("/orgs/get", "guid", g).getIntValue("state");
    }

    /**
     * Accepts both Org objects from service calls and JSON objects from responses.
     */
    static List<String> guids(Collection<?> list) {
        return list.stream().map(o -> o instanceof Org ? ((Org) o).getGuid() : ((JSONObject) o).getString("guid")).collect(toList());
    }

    List<String> guids(String url, Object... p) throws Exception {
        return guids(doGet(url, p).getJSONArray("data"));
    }

    @Test
    void formAndCreation() throws Exception {
        JSONObject u = org(null, 1), d = org(u.getString("guid"), 2);
        String ug = u.getString("guid"), dg = d.getString("guid");
        // Adding the same org again under another realm is refused with a message containing 别的域.
        assertThat(doPost("/realmOrgs/addOrgOfRealm", u, "realmGuid", "realm-x").getString("message")).contains("别的域");
        // With a type and a parent, the form data names 行政机关 and carries u as parent, and the
        // child d does not appear.
        assertThat(data("/realmOrgs/prepare", "realmGuid", R, "orgType", 1, "parentGuid", ug).toJSONString())
                .contains("行政机关", "\"parentGuid\":\"" + ug, "\"guid\":\"" + ug).doesNotContain(dg);
        // With orgGuid u given, neither u nor its child appears, through the endpoint or through
        // OrgSvc.prepare.
        assertThat(data("/realmOrgs/prepare", "realmGuid", R, "orgGuid", ug).toJSONString()).doesNotContain(ug, dg);
        assertThat(orgSvc.prepare(R, ug, null, null)).doesNotContain(ug, dg);
        doPost("/orgs/modify", d.fluentPut("orgName", "改名"));
        assertThat(data("/orgs/get", "guid", dg).getString("orgName")).isEqualTo("改名");
        // Moving u under its own child is refused with a message containing 自身.
        assertThat(doPost("/orgs/modify", u.fluentPut("parentGuid", dg)).getString("message")).contains("自身");
    }

    @Test
    void queries() throws Exception {
        // The user belongs to both the department d and the top org u.
        String u = guid(null, 1), d = guid(u, 2), user = user(d, u);
        assertThat(guids("/realmOrgs/listOrgs", "realmGuid", R)).contains(u, d);
        assertThat(guids("/realmOrgs/listOrgChildren", "parentGuid", u)).containsExactly(d);
        assertThat(guids("/orgs/list")).contains(u, d);
        assertThat(guids("/orgs/getRoot")).contains(u).doesNotContain(d);
        // childrenLevel 0 with containSelf true returns u followed by d.
        assertThat(guids("/orgs/listChildren", "orgGuid", u, "childrenLevel", 0, "containSelf", true)).containsExactly(u, d);
        // The search bar offers exactly three states.
        assertThat(data("/orgs/prepareSearchBar").getJSONArray("states")).hasSize(3);
        // A user in both u and its department d gets only u back.
        assertThat(guids("/orgs/unit/" + user)).containsExactly(u);
        // Adds under u a unit that has its own department, plus a department that is then hung up.
        // The listChildren call with these arguments still returns only u and d.
        guid(guid(u, 1), 2);
        post("/orgs/hangup", guid(u, 2));
        assertThat(guids(orgSvc.listChildren(List.of(u), 0, null, true, true))).containsExactlyInAnyOrder(u, d);
    }

    @Test
    void lifecycle() throws Exception {
        // p gets a member; d stays empty.
        String u = guid(null, 1), d = guid(u, 2), p = guid(u, 2);
        user(p);
        // u cannot be deleted while it has children (子级), and p cannot be deleted while it has
        // members (有人).
        assertThat(post("/orgs/delete", u)).contains("子级");
        assertThat(post("/orgs/delete", p)).contains("有人");
        // Hanging up u sets its child d to state 2 as well. d cannot be recovered on its own while
        // its parent is hung up (上级).
        post("/orgs/hangup", u);
        assertThat(state(d)).isEqualTo(2);
        assertThat(post("/orgs/recover", d)).contains("上级");
        // Recovering u returns d to state 1. Deleting d then succeeds with no message, and
        // recovering the deleted d is refused with 不是挂起.
        post("/orgs/recover", u);
        assertThat(state(d)).isEqualTo(1);
        assertThat(post("/orgs/delete", d)).isNull();
        assertThat(post("/orgs/recover", d)).contains("不是挂起");
        // Pushes one org four times under the same guid with states 1, 1, 2 and 3. After each push
        // the stored state equals the pushed one.
        JSONObject o = new JSONObject().fluentPut("guid", "push" + ++n).fluentPut("parentGuid", u);
        for (int s : new int[] {1, 1, 2, 3}) {
            assertThat(doPost("/orgs/push", List.of(o.fluentPut("state", s).fluentPut("orgName", "s" + s))).getString("message")).isNull();
            assertThat(state(o.getString("guid"))).isEqualTo(s);
        }
    }

    @Test
    void order() throws Exception {
        // A sibling created between a and b is deleted again, so a and b remain as u's only listed
        // children.
        String u = guid(null, 1), a = guid(u, 2);
        post("/orgs/delete", guid(u, 2));
        String b = guid(u, 2);
        Object[] q = {"orgGuid", u, "childrenLevel", 1, "containSelf", false};
        // Moving b up puts it before a, and moving it down gives a, b again.
        doPost("/orgs/changeSortUp", null, "orgGuid", b);
        assertThat(guids("/orgs/listChildren", q)).containsExactly(b, a);
        doPost("/orgs/changeSortDown", null, "orgGuid", b);
        assertThat(guids("/orgs/listChildren", q)).containsExactly(a, b);
    }

    @Test
    void leaders() throws Exception {
        JSONObject u = org(null, 1);
        String ug = u.getString("guid"), leader = user(ug);
        // modify takes the whole org JSON with chargeLeaderGuid added. The leader then reads back
        // from both sides: as the org's charge leader and through the user's charge orgs.
        doPost("/orgs/modify", u.fluentPut("chargeLeaderGuid", leader));
        assertThat(data("/orgs/" + ug + "/charge-leader").getString("guid")).isEqualTo(leader);
        assertThat(guids("/users/" + leader + "/charge-orgs")).containsExactly(ug);
    }

    /**
     * Saves a role of type 2 in the given realm. The station role test expects a null-realm role
     * to be offered to an org in R and a realm-x role not to be.
     */
    String role(String realm) {
        RoleEntity r = new RoleEntity();
        r.setRoleName("科员" + ++n);
        r.setRoleType(2);
        r.setRealmGuid(realm);
        return roleRepo.save(r).getGuid();
    }

    @Test
    void stationRoles() throws Exception {
        // role-clerk is expected to exist already and to match the 科员 search.
        String u = guid(null, 1), pub = role(null), other = role("realm-x"), c = "role-clerk", roles = "/orgs/listStationRoles";
        assertThat(guids(data("/orgs/prepareRoles", "pageIndex", 1, "pageSize", 99, "searchContent", "科员", "orgGuid", u)
                .getJSONArray("content"))).contains(c, pub).doesNotContain(other);
        // Adding a role from another realm fails.
        assertThat(doPost("/orgs/addStationRoles", List.of(other), "orgGuid", u).getBoolean("success")).isFalse();
        doPost("/orgs/addStationRoles", List.of(c, pub), "orgGuid", u);
        // Station roles list in the order they were added. The up and down calls each move pub by
        // one place.
        assertThat(guids(roles, "orgGuid", u)).containsExactly(c, pub);
        doPost("/orgs/changeStationRoleSortUp", null, "orgGuid", u, "roleGuid", pub);
        assertThat(guids(roles, "orgGuid", u)).containsExactly(pub, c);
        doPost("/orgs/chanegOrgRoleSortNoDown", null, "orgGuid", u, "roleGuid", pub);
        assertThat(guids(roles, "orgGuid", u)).containsExactly(c, pub);
        // A user-role row for role c in org u, stored without a user, checks that deleting the
        // station role also deletes rows that use it.
        OrgUserRoleEntity held = new OrgUserRoleEntity();
        held.setOrgGuid(u);
        held.setRoleGuid(c);
        orgUserRoleRepo.save(held);
        doPost("/orgs/deleteStationRoles", List.of(c), "orgGuid", u);
        assertThat(guids(roles, "orgGuid", u)).containsExactly(pub);
        assertThat(orgUserRoleRepo.findById(held.getId())).isEmpty();
    }

    @Test
    void orgTreeWithUsers() throws Exception {
        JSONObject u = org(null, 1);
        // The org node's id is 0_ followed by the org's id. The user node has a null id, the org
        // node's id as its parentId, and dataType user.
        String user = user(u.getString("guid")), id = "0_" + u.getString("id");
        assertThat(doGet("/orgswithusers").getJSONArray("data").stream().map(r -> (JSONObject) r)
                .map(r -> r.getString("guid") + r.getString("id") + r.getString("parentId") + r.getString("dataType")))
                .contains(u.getString("guid") + id + "1org", user + "null" + id + "user");
    }

    @Test
    void serviceCalls() throws Exception {
        // su is a unit under u and d is a department under su; getRootUnit walks from d up to u.
        String u = guid(null, 1), su = guid(u, 1);
        JSONObject d = org(su, 2);
        String dg = d.getString("guid");
        assertThat(orgSvc.getRootUnit(dg).getGuid()).isEqualTo(u);
        // Two more top-level orgs and two moves down of u show that the answer does not depend on
        // the order of top-level orgs.
        guid(null, 1);
        guid(null, 1);
        for (int i = 0; i < 2; i++) {
            doPost("/orgs/changeSortDown", null, "orgGuid", u);
        }
        assertThat(orgSvc.getRootUnit(dg).getGuid()).isEqualTo(u);
        // For a new unit under su, getUintParentUnit returns su.
        assertThat(orgSvc.getUintParentUnit(guid(su, 1)).getGuid()).isEqualTo(su);
        // With false, listParent returns d itself and both of its ancestors.
        assertThat(guids(orgSvc.listParent(List.of(dg), false))).containsExactlyInAnyOrder(u, su, dg);
        // For d's id the chain starts at su and lists d as its only child, so u is not part of it.
        List<OrgDTO> chain = orgSvc.listOrgChainByIds(List.of(d.getInteger("id")));
        assertThat(guids(chain)).containsExactly(su);
        assertThat(guids(chain.get(0).getChildren())).containsExactly(dg);
        // su has the same orgType2 as u but is left out, while u is found.
        assertThat(guids(orgSvc.listByOrgType2Mark(R, "government"))).contains(u).doesNotContain(su);
        assertThat(realmOrgDmn.getSameRealmUnit(u)).contains(u);
        // d has no descendants yet. After a line of three departments is built below d,
        // listSubOrgs returns all three. For example, line becomes [su, d, g2, g3, g4] and
        // subList(2, 5) is [g2, g3, g4].
        assertThat(orgSvc.listSubOrgs(1, d.getInteger("id"))).isEmpty();
        List<String> line = new ArrayList<>(List.of(su, dg));
        for (int i = 1; i < 4; i++) {
            line.add(guid(line.get(i), 2));
        }
        assertThat(guids(orgSvc.listSubOrgs(1, d.getInteger("id")))).containsExactlyInAnyOrderElementsOf(line.subList(2, 5));
        // From the deepest org, listParentOrgList with true returns su, d, g2, g3 and g4 in that
        // order, stopping below u.
        assertThat(guids(orgSvc.listParentOrgList(line.get(4), true))).isEqualTo(line);
        // Deleting u from realm R makes exist report false for it.
        realmOrgDmn.delete(R, u);
        assertThat(realmOrgDmn.exist(null, u)).isFalse();
    }
}
