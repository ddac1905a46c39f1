/*
 * Tests how users are placed in orgs (stations) through the /orgUsers endpoints and the OrgUserDmn
 * and OrgRoleDmn beans. Each test builds its own orgs and users with the org and user helpers,
 * attaches users with join, then checks listings, ordering, manager flags and station roles
 * through doGet and doPost and direct bean calls. The helpers share the static counter n for sort
 * numbers, and each instance has its own tag prefix, so rows made by one test can be picked out
 * from other rows. Order matters inside each test: a user must hold a station and the role must be
 * bound to the org before addStationRole accepts it.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;
import com.melnelor.dasc.account.impl.jpa.RealmOrgRepo;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;

import static org.assertj.core.api.Assertions.assertThat;

class OrgUserTest extends ApiTestBase {
    /**
     * Guids used as they stand: CLERK is the station role bound to orgs in these tests, and REALM
     * holds every created user and top-level org.
     */
    static final String CLERK = "role-clerk", REALM = "realm-default";
    /**
     * Static, so it keeps rising across the separate test instances JUnit creates; every org and
     * user made here gets a distinct sortNo from it.
     */
    static int n;
    /**
     * Prefix taken from System.nanoTime, so login names from this instance differ from rows left
     * by earlier runs, and a search on tag can match just this instance's users.
     */
    final String tag = "ou" + System.nanoTime() + "-";

    @Autowired
    OrgRepo orgRepo;
    @Autowired
    UserRepo userRepo;
    @Autowired
    RealmOrgRepo realmOrgRepo;
    @Autowired
    OrgRoleDmn orgRoleDmn;
    @Autowired
    OrgUserDmn orgUserDmn;

    /**
     * Saves an org under parent and returns its generated guid. A null parent makes a type 1
     * top-level org that is also linked to REALM through a RealmOrgEntity; a child gets type 2 and
     * no realm link. state is stored as given, e.g. 2 for the org that refuses members in
     * addingOnlyNewUsersIntoNormalOrg.
     */
    String org(String parent, int state) {
        OrgEntity o = new OrgEntity();
        o.setParentGuid(parent);
        o.setOrgType(parent == null ? 1 : 2);
        o.setState(state);
        // Pre-increment: with n at 4 this org gets sortNo 5, and the next helper call starts from
        // 5.
        o.setSortNo(++n);
        String guid = orgRepo.save(o).getGuid();
        if (parent == null) {
            RealmOrgEntity ro = new RealmOrgEntity();
            ro.setRealmGuid(REALM);
            ro.setOrgGuid(guid);
            realmOrgRepo.save(ro);
        }
        return guid;
    }

    /**
     * Saves a user in REALM whose login name and user name are both tag plus the next counter
     * value, e.g. tag + 7, and returns the generated guid.
     */
    String user(int state) {
        UserEntity u = new UserEntity();
        // The only increment in this method; setSortNo below reads the same bumped n, so users
        // sort in creation order.
        u.setLoginName(tag + ++n);
        u.setUserName(u.getLoginName());
        u.setLoginPwd("secret");
        u.setRealmGuid(REALM);
        u.setState(state);
        u.setSortNo(n);
        return userRepo.save(u).getGuid();
    }

    /**
     * Adds users to orgGuid in one request: the varargs become the list passed as the body, and
     * orgGuid is passed as a name-value pair. The full response is returned so callers can check
     * success.
     */
    JSONObject join(String orgGuid, String... users) throws Exception {
        return doPost("/orgUsers/add", Arrays.asList(users), "orgGuid", orgGuid);
    }

    /**
     * Returns the data array of the station listing; params are name-value pairs, and passing none
     * lists stations without a filter.
     */
    JSONArray stations(Object... params) throws Exception {
        return doGet("/orgUsers/list", params).getJSONArray("data");
    }

    @Test
    void listing() throws Exception {
        // Builds the chain a > b > c; u1 joins both a and b, and u2 is the only user in state 3.
        String a = org(null, 1), b = org(a, 1), c = org(b, 1);
        String u1 = user(1), u2 = user(3), u3 = user(1), u4 = user(1);
        join(a, u1, u2);
        join(b, u3, u1);
        join(c, u4);
        // Listing a alone keeps join order and includes u2 despite its state; adding userStates 1
        // drops u2.
        assertThat(stations("orgGuid", a)).extracting("userGuid").containsExactly(u1, u2);
        assertThat(stations("orgGuid", a, "userStates", "1")).extracting("userGuid").containsExactly(u1);
        assertThat(stations("userStates", "3")).extracting("userGuid").contains(u2).doesNotContain(u1);
        assertThat(stations()).extracting("orgGuid").contains(a, b, c);
        // Guid of u1's station in a, used to check that get returns that row and that u1's org
        // list carries it as orgUserGuid.
        String station = stations("orgGuid", a).getJSONObject(0).getString("guid");
        assertThat(doGet("/orgUsers/get", "guid", station).getJSONObject("data").getString("userLoginName")).startsWith(tag);
        // level 1 is a alone; level 2 adds b's new member u3 without repeating u1; level 0 adds
        // every depth, bringing in u4 from c.
        assertThat(doGet("/orgUsers/listUsers", "orgGuid", a, "level", 1).getJSONArray("data")).extracting("guid").containsExactly(u1, u2);
        assertThat(doGet("/orgUsers/listUsers", "orgGuid", a, "level", 2).getJSONArray("data")).extracting("guid").containsExactly(u1, u2, u3);
        JSONArray all = doGet("/orgUsers/listUsers", "orgGuid", a, "level", 0).getJSONArray("data");
        assertThat(all).extracting("guid").containsExactly(u1, u2, u3, u4);
        JSONArray orgs = doGet("/orgUsers/listOrgs", "userGuid", u1).getJSONArray("data");
        assertThat(orgs).extracting("guid").containsExactlyInAnyOrder(a, b);
        assertThat(orgs).extracting("orgUserGuid").contains(station);
        assertThat(orgs).extracting("isManager").containsOnly(false);
    }

    @Test
    void addingOnlyNewUsersIntoNormalOrg() throws Exception {
        String a = org(null, 1), hung = org(null, 2), u1 = user(1), u2 = user(1);
        // searchContent tag keeps the candidate page to the two users made by this instance, both
        // in state 1.
        Object[] prepare = {"orgGuid", a, "pageIndex", 1, "pageSize", 10, "searchContent", tag};
        JSONArray candidates = doGet("/orgUsers/addPrepare", prepare).getJSONObject("data").getJSONArray("content");
        assertThat(candidates).extracting("guid").containsExactly(u1, u2);
        assertThat(join(a, u1).getBoolean("success")).isTrue();
        // Once u1 has joined, addPrepare offers only u2.
        assertThat(doGet("/orgUsers/addPrepare", prepare).getJSONObject("data").getJSONArray("content")).extracting("guid").containsExactly(u2);
        // Re-joining u1 together with u2 adds just u2, so sortNo reads 1, 2 with no duplicate row
        // for u1.
        join(a, u1, u2);
        assertThat(stations("orgGuid", a)).extracting("sortNo").containsExactly(1, 2);
        // The org saved with state 2 refuses new members and ends with no stations.
        assertThat(join(hung, u1).getBoolean("success")).isFalse();
        assertThat(stations("orgGuid", hung)).isNullOrEmpty();
    }

    @Test
    void editingStation() throws Exception {
        String a = org(null, 1), u1 = user(1), u2 = user(1), u3 = user(1);
        join(a, u1, u2, u3);
        // modifyPrepare for the realm offers a among its orgs.
        assertThat(doGet("/orgUsers/modifyPrepare", "realmGuid", REALM).getJSONObject("data").getJSONArray("orgs")).extracting("guid").contains(a);
        JSONArray s = stations("orgGuid", a);
        JSONObject first = s.getJSONObject(0);
        // The listed row is posted back whole with only isManager changed, so its other fields
        // keep their listed values.
        first.put("isManager", true);
        assertThat(doPost("/orgUsers/modify", first).getJSONObject("data").getBoolean("isManager")).isTrue();
        // up on the first row and down on the last row leave the order unchanged, so moves past
        // either end do nothing.
        doPost("/orgUsers/up", null, "guid", first.getString("guid"));
        doPost("/orgUsers/down", null, "guid", s.getJSONObject(2).getString("guid"));
        assertThat(stations("orgGuid", a)).extracting("userGuid").containsExactly(u1, u2, u3);
        // down on the first row swaps it with the second: u1, u2, u3 becomes u2, u1, u3.
        doPost("/orgUsers/down", null, "guid", first.getString("guid"));
        assertThat(stations("orgGuid", a)).extracting("userGuid").containsExactly(u2, u1, u3);
    }

    @Test
    void removingStationTakesItsRoles() throws Exception {
        // Shows station roles going away three ways: deleting the user, deleting the station row,
        // and hanging up then deleting the whole org.
        String a = org(null, 1), u1 = user(1), leaver = user(1);
        join(a, u1, leaver);
        // The role must be bound to the org before addStationRole accepts it for a member.
        orgRoleDmn.add(a, CLERK);
        doPost("/orgUsers/addStationRole", Arrays.asList(CLERK), "orgGuid", a, "userGuid", u1);
        doPost("/orgUsers/addStationRole", Arrays.asList(CLERK), "orgGuid", a, "userGuid", leaver);
        doPost("/users/delete", Arrays.asList(leaver));
        assertThat(doGet("/orgUsers/listRolesByOrgUser", "orgGuid", a, "userGuid", leaver).getJSONArray("data")).isEmpty();
        // A single delete leaves the listing empty, so the leaver's station was already gone from
        // it after the user delete.
        assertThat(doPost("/orgUsers/delete", Arrays.asList(stations("orgGuid", a).getJSONObject(0).get("guid"))).getBoolean("success")).isTrue();
        assertThat(stations("orgGuid", a)).isNullOrEmpty();
        assertThat(doGet("/orgUsers/listRolesByOrgUser", "orgGuid", a, "userGuid", u1).getJSONArray("data")).isEmpty();
        // u1 rejoins and gets CLERK again, so the org-level deletion below has a role to take
        // away.
        join(a, u1);
        doPost("/orgUsers/addStationRole", Arrays.asList(CLERK), "orgGuid", a, "userGuid", u1);
        // hangup is called before delete; the check that follows expects the org delete to have
        // removed u1's station role.
        doPost("/orgs/hangup", Arrays.asList(a));
        doPost("/orgs/delete", Arrays.asList(a));
        assertThat(doGet("/orgUsers/listRolesByOrgUser", "orgGuid", a, "userGuid", u1).getJSONArray("data")).isEmpty();
    }

    @Test
    void stationRolesOnlySetUpForTheOrgAndWhileInIt() throws Exception {
        // A station role needs both the role bound to the org and the user holding a station
        // there; outsider joins nothing.
        String a = org(null, 1), u1 = user(1), outsider = user(1);
        join(a, u1);
        orgRoleDmn.add(a, CLERK);
        // who and prepare are reused as the name-value parameters of several calls below.
        Object[] who = {"orgGuid", a, "userGuid", u1};
        Object[] prepare = {"pageIndex", 1, "pageSize", 10, "realmGuid", REALM, "orgGuid", a, "userGuid", u1};
        // Before assignment CLERK is offered for u1; afterwards the offer list is empty.
        assertThat(doGet("/orgUsers/prepareStationRole", prepare).getJSONObject("data").getJSONArray("content")).extracting("guid").containsExactly(CLERK);
        assertThat(doPost("/orgUsers/addStationRole", Arrays.asList(CLERK), who).getBoolean("success")).isTrue();
        assertThat(doGet("/orgUsers/listRolesByOrgUser", who).getJSONArray("data")).extracting("guid").containsExactly(CLERK);
        assertThat(doGet("/orgUsers/prepareStationRole", prepare).getJSONObject("data").getJSONArray("content")).isEmpty();
        // role-sysadmin was never bound to a, so it is refused.
        assertThat(doPost("/orgUsers/addStationRole", Arrays.asList("role-sysadmin"), who).getBoolean("success")).isFalse();
        assertThat(doPost("/orgUsers/addStationRole", Arrays.asList(CLERK), "orgGuid", a, "userGuid", outsider).getBoolean("success")).isFalse();
        doPost("/orgUsers/deleteStationRole", Arrays.asList(CLERK), who);
        assertThat(doGet("/orgUsers/listRolesByOrgUser", who).getJSONArray("data")).isEmpty();
    }

    @Test
    void dmnQueries() throws Exception {
        // Calls the domain beans directly after setting up the same kind of station and role as
        // the endpoint tests.
        String a = org(null, 1), u1 = user(1), u2 = user(1);
        join(a, u1, u2);
        orgRoleDmn.add(a, CLERK);
        doPost("/orgUsers/addStationRole", Arrays.asList(CLERK), "orgGuid", a, "userGuid", u1);
        // PageRequest.of is zero-based, so page 0 with size 10 is the first page; u1 already holds
        // CLERK, so only u2 is a candidate.
        assertThat(orgUserDmn.prepareStationUserMemberByPage(PageRequest.of(0, 10), REALM, CLERK, tag).getContent()).extracting("userGuid").containsExactly(u2);
        orgUserDmn.setManager(u2, a, true);
        assertThat(orgUserDmn.getOrgUser(u2, a).getIsManager()).isTrue();
        // A new entity with no guid: the order u2, u1 afterwards, with no third entry, shows
        // updateOrgUser found u1's station by org and user and set its sortNo to 9, moving it
        // after u2.
        OrgUserEntity dto = new OrgUserEntity();
        dto.setOrgGuid(a);
        dto.setUserGuid(u1);
        dto.setIsManager(false);
        dto.setSortNo(9);
        orgUserDmn.updateOrgUser(dto);
        assertThat(orgUserDmn.listUserGuidsByOrgGuid(a)).containsExactly(u2, u1);
        // A page size of 1 still reports a total of 2.
        assertThat(orgUserDmn.pageUsersByOrgGuidIn(PageRequest.of(0, 1), Arrays.asList(a)).getTotalElements()).isEqualTo(2);
        // Org type 1 matches the top-level org made by org(null, 1).
        assertThat(orgRoleDmn.getOrgByRoleGuidAndOrgTypes(Arrays.asList(CLERK), Arrays.asList(1))).extracting("guid").contains(a);
    }
}
