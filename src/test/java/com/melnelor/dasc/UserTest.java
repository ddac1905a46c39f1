/*
 * Tests user accounts end to end: creation and uniqueness, edits by admins and by users
 * themselves, state changes, registration audit, queries, passwords, moving between realms,
 * unlocking and the auth-code flag. Each instance makes a prefix t from the clock and a login a
 * from it, so add and addRaw create users whose names belong to this test. Results are checked
 * partly from the endpoints' JSON and partly by reading rows back through UserRepo and
 * OrgUserRepo, and stored passwords are compared with pwdUtil.sha of the plain text.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.account.impl.jpa.*;
import com.melnelor.dasc.util.PwdUtil;

import java.util.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.*;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

class UserTest extends ApiTestBase {
    static final String R = "realm-default";
    /**
     * nanoTime modulo 10^9 keeps the number to at most nine digits, e.g. u123456789-. a is the
     * login add always uses, and a second user with that login is refused even in upper case.
     */
    final String t = "u" + System.nanoTime() % 1000000000 + "-", a = t + "a";

    @Autowired
    UserRepo userRepo;
    @Autowired
    OrgRepo orgRepo;
    @Autowired
    RealmOrgRepo realmOrgRepo;
    @Autowired
    OrgUserRepo orgUserRepo;
    @Autowired
    PwdUtil pwdUtil;

    /**
     * Builds a JSON object from alternating keys and values; keys must be Strings, and an odd
     * count throws ArrayIndexOutOfBoundsException at the last key.
     */
    JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    JSONObject addRaw(String login, Object... kv) throws Exception {
        // The fixed fields are put after kv, so they override any same keys in kv; every user gets
        // realm R and the password Passw0rd1.
        return doPost("/users/add", o(kv).fluentPut("loginName", login).fluentPut("userName", login).fluentPut("realmGuid", R).fluentPut("loginPwd", "Passw0rd1"));
    }

    String add(Object... kv) throws Exception {
        return addRaw(a, kv).getJSONObject("data").getString("guid");
    }

    /**
     * Checks only the success flag, not the message.
     */
    void refused(JSONObject answer) {
        assertThat(answer.getBoolean("success")).isFalse();
    }

    UserEntity u(String guid) {
        return userRepo.getByGuid(guid);
    }

    Integer st(String guid) {
        return u(guid).getState();
    }

    /**
     * Saves an active type 1 org and links it to realm R, returning the org guid read back from
     * the saved link.
     */
    String org() {
        OrgEntity org = new OrgEntity();
        org.setOrgType(1);
        org.setState(1);
        RealmOrgEntity ro = new RealmOrgEntity();
        ro.setRealmGuid(R);
        ro.setOrgGuid(orgRepo.save(org).getGuid());
        return realmOrgRepo.save(ro).getOrgGuid();
    }

    /**
     * Counts station rows for one org and user; the tests expect 0 or 1.
     */
    long stations(String org, String user) {
        return orgUserRepo.countByOrgGuidAndUserGuid(org, user);
    }

    /**
     * Saves a bare user straight through the repository, skipping the add endpoint, with the given
     * state and audit time; nanoTime in the login keeps repeated calls in one test distinct.
     */
    String registration(int state, Date auditTime) {
        UserEntity user = new UserEntity();
        user.setLoginName(t + System.nanoTime());
        user.setState(state);
        user.setAuditTime(auditTime);
        return userRepo.save(user).getGuid();
    }

    @Test
    void creatingAndUniqueness() throws Exception {
        assertThat(doGet("/users/prepare").getString("data")).contains("userTypes", "inStaff");
        String org = org();
        JSONObject added = addRaw(a, "orgGuid", org, "mobilephone", t + "m").getJSONObject("data");
        String guid = added.getString("guid");
        assertThat(added).doesNotContainKey("loginPwd");
        // Defaults after add: the stored password is the sha of the plain text, state 1, userType
        // 2, isLocked 0 and sendAuthCode true.
        assertThat(u(guid)).extracting("loginPwd", "state", "userType", "isLocked", "sendAuthCode").containsExactly(pwdUtil.sha("Passw0rd1"), 1, 2, 0, true);
        assertThat(stations(org, guid)).isEqualTo(1);
        // This endpoint takes the password encrypted, yet the stored hash matches the plain text,
        // so the endpoint recovers it before hashing.
        doPost("/realmUsers/addUser", o("loginName", t + "b", "userName", "b", "loginPwd", encrypt("Secret123")), "realmGuid", R);
        assertThat(userRepo.getByLoginName(t + "b").getLoginPwd()).isEqualTo(pwdUtil.sha("Secret123"));
        // userSync keeps the guid the caller supplies.
        assertThat(doPost("/userSync", o("guid", t + "g", "loginName", t + "c", "userName", "c")).getJSONObject("data").getString("guid")).isEqualTo(t + "g");
        assertThat(doGet("/userSync").getString("data")).contains(t + "g").doesNotContain("loginPwd");
        // The upper-cased login is refused as already existing, so login names clash without
        // regard to case.
        assertThat(addRaw(a.toUpperCase()).getString("message")).contains("已存在");
        // The mobile phone must be unique too, both on add and when modifying another user.
        refused(addRaw(t + "z", "mobilephone", t + "m"));
        refused(doPost("/users/modify", o("guid", registration(1, null), "mobilephone", t + "m")));
    }

    @Test
    void modifying() throws Exception {
        String from = org(), to = org(), guid = add("orgGuid", from);
        // Changing orgGuid moves the station from the old org to the new one; the request has no
        // password, so the stored hash stays.
        doPost("/users/modify", o("guid", guid, "userName", "renamed", "orgGuid", to));
        assertThat(u(guid)).extracting("userName", "loginPwd").containsExactly("renamed", pwdUtil.sha("Passw0rd1"));
        assertThat(List.of(stations(from, guid), stations(to, guid))).containsExactly(0L, 1L);
        call(put("/userSync"), "admin", o("guid", guid, "email", "a@b.c"));
        assertThat(u(guid).getEmail()).isEqualTo("a@b.c");
        // Self-edit as a changes jobNumber but leaves userType at 2.
        call(post("/u/modify"), a, o("loginName", a, "jobNumber", "J1", "userType", 1));
        assertThat(u(guid)).extracting("jobNumber", "userType").containsExactly("J1", 2);
        // admin posting a's login and a posting another user's guid are both refused.
        refused(call(post("/u/modify"), "admin", o("loginName", a)));
        refused(call(post("/u/modify"), a, o("guid", "user-admin", "loginName", a)));
    }

    @Test
    void lifecycle() throws Exception {
        String org = org(), guid = add("orgGuid", org), p = t + "p";
        List<Integer> states = new ArrayList<>();
        // hangup, delete and recover give states 2, 3 and 1 in turn, and the station is gone
        // afterwards.
        for (String action : List.of("hangup", "delete", "recover")) {
            doPost("/users/" + action, List.of(guid));
            states.add(st(guid));
        }
        assertThat(states).containsExactly(2, 3, 1);
        assertThat(stations(org, guid)).isZero();
        // The batch holds a user in state 3; it is refused, and the check after it shows the
        // active user in the batch was not hung up either.
        refused(doPost("/users/hangup", List.of(guid, registration(3, null))));
        assertThat(doGet("/u/getByLoginName", "loginName", a).getJSONObject("data").getInteger("state")).isEqualTo(1);
        // DELETE on userSync sets state 3 and keeps the row.
        call(delete("/userSync/" + guid), "admin", null);
        assertThat(st(guid)).isEqualTo(3);
        // Two entries with the same guid in one push: the second updates the first, leaving
        // userName p2.
        doPost("/users/push", List.of(o("guid", p, "loginName", p, "userName", "p", "state", 1), o("guid", p, "userName", "p2", "state", 1)));
        assertThat(u(p)).extracting("userName", "state").containsExactly("p2", 1);
        // A pushed state 6 is stored as 3.
        doPost("/users/push", List.of(o("guid", p, "state", 6)));
        assertThat(st(p)).isEqualTo(3);
        // A user in state 7 cannot be recovered.
        refused(doPost("/users/recover", List.of(registration(7, null))));
    }

    @Test
    void registrationsAuditAndClean() throws Exception {
        String approved = registration(0, null), refused = registration(0, null);
        // Audit state 1 approves, state 2 rejects and is stored as 7 with an audit time set;
        // auditing the approved user to 7 is refused.
        doPost("/users/registrations/audit", o("guid", approved, "state", 1));
        doPost("/users/registrations/audit", o("guid", refused, "state", 2));
        assertThat(List.of(st(approved), st(refused))).containsExactly(1, 7);
        assertThat(u(refused).getAuditTime()).isNotNull();
        refused(doPost("/users/registrations/audit", o("guid", approved, "state", 7)));
        // Clean removes the rejected registration audited at the epoch, keeps the one audited now,
        // and reports a positive count.
        String old = registration(7, new Date(0)), recent = registration(7, new Date());
        assertThat(doPost("/registrations/rejected/clean", null).getInteger("data")).isPositive();
        assertThat(u(old)).isNull();
        assertThat(u(recent)).isNotNull();
    }

    @Test
    void queries() throws Exception {
        String org = org(), guid = add("orgGuid", org, "jobNumber", t + "J", "mobilephone", t + "M");
        assertThat(doGet("/users/get", "guid", guid).getJSONObject("data")).containsEntry("loginName", a).doesNotContainKey("loginPwd");
        assertThat(doGet("/users/getDetail", "guid", guid).getJSONObject("data").getJSONArray("orgs").getJSONObject(0).getString("guid")).isEqualTo(org);
        assertThat(doGet("/users/list").getString("data")).contains(guid).doesNotContain("loginPwd");
        // A condition of two words, one being the upper-cased job number prefix, still finds the
        // user.
        assertThat(doGet("/users/searchByState", "pageIndex", 1, "pageSize", 5, "realmGuid", R, "state", 1, "condition", "x " + t.toUpperCase() + "j").getString("data")).contains(guid);
        assertThat(doGet("/users/getUserByLoginName", "loginName", a).getString("data")).contains(guid);
        assertThat(doGet("/u/getByLoginName", "loginName", a).getJSONObject("data")).containsEntry("guid", guid).doesNotContainKey("loginPwd");
        // The search bar offers five states.
        assertThat(doGet("/users/prepareSearchBar").getJSONObject("data").getJSONArray("states")).hasSize(5);
    }

    @Test
    void passwords() throws Exception {
        String guid = add();
        // The admin change needs only the new password, sent encrypted.
        doPost("/users/changePwd", o("userGuid", guid, "newPwd", encrypt("Admin1234")));
        assertThat(u(guid).getLoginPwd()).isEqualTo(pwdUtil.sha("Admin1234"));
        // Self change needs the correct old password and a new one that passes the rule; a wrong
        // old one or a weak new one is refused.
        refused(changePwd("wrong", "Mine12345"));
        refused(changePwd("Admin1234", "weak"));
        changePwd("Admin1234", "Mine12345");
        assertThat(u(guid).getLoginPwd()).isEqualTo(pwdUtil.sha("Mine12345"));
    }

    JSONObject changePwd(String old, String pwd) throws Exception {
        // Runs as user a; both passwords are sent encrypted.
        return call(post("/u/changePwd"), a, o("oldPwd", encrypt(old), "newPwd", encrypt(pwd)));
    }

    @Test
    void transfer() throws Exception {
        String org = org(), guid = addRaw(t + "WangWu", "orgGuid", org).getJSONObject("data").getString("guid");
        doPost("/users/modify", o("guid", guid, "userName", "王五", "orgGuid", org));
        // transferOut clears the realm and removes the station; the user then shows up in the
        // search of users without a realm.
        doPost("/users/transferOut", null, "userGuid", guid);
        assertThat(u(guid).getRealmGuid()).isNull();
        assertThat(stations(org, guid)).isZero();
        assertThat(doGet("/users/listUsersWithoutRealm", "pageIndex", 1, "pageSize", 5, "condition", t + "WangWu").getString("data")).contains(guid);
        // transferIn with an org list restores realm R and one station; a second transferIn with
        // no orgs is refused.
        doPost("/users/transferIn", List.of(org), "userGuid", guid, "realmGuid", R);
        assertThat(stations(org, guid)).isEqualTo(1);
        refused(doPost("/users/transferIn", null, "userGuid", guid, "realmGuid", R));
    }

    @Test
    void unlockAndAuthCode() throws Exception {
        String guid = add();
        Object[] prepare = {"pageIndex", 1, "pageSize", 5, "realmGuid", R, "searchContent", a};
        // Until disableAuthCode the user is offered in the prepare list; afterwards it appears in
        // the without-auth-code list and is no longer offered.
        assertThat(doGet("/users/prepareWithOutSendingAuthCode", prepare).getString("data")).contains(guid);
        doPost("/users/disableAuthCode", List.of(guid));
        assertThat(doGet("/users/getUsersWithoutSendingAuthCode").getString("data")).contains(guid);
        assertThat(doGet("/users/prepareWithOutSendingAuthCode", prepare).getString("data")).doesNotContain(guid);
        doPost("/users/enableAuthCode", List.of(guid));
        UserEntity user = u(guid);
        assertThat(user.getSendAuthCode()).isTrue();
        // The lock is set straight in the repository, then cleared through unlock back to 0.
        user.setIsLocked(1);
        userRepo.save(user);
        doPost("/users/unlock", null, "userGuid", guid);
        assertThat(u(guid).getIsLocked()).isZero();
    }
}
