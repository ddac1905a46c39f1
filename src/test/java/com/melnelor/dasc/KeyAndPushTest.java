/*
 * End-to-end tests of a user's secret keys and of pushed data that waits for synchronisation. One
 * test manages a user's keys as admin under /users. Another has a user manage their own keys under
 * /u and checks that admin is refused there. A third pushes user and org records, drops one and
 * syncs the others into the real tables. Each test uses its own login names and GUIDs so that they
 * do not clash in the shared database.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class KeyAndPushTest extends ApiTestBase {

    @Autowired
    UserRepo userRepo;
    @Autowired
    OrgRepo orgRepo;

    /**
     * Saves a minimal user with state 1 directly through the repository, bypassing the endpoints,
     * and returns the GUID the save assigned.
     */
    private String newUser(String loginName) {
        UserEntity user = new UserEntity();
        user.setLoginName(loginName);
        user.setUserName(loginName);
        user.setLoginPwd("secret");
        user.setState(1);
        return userRepo.save(user).getGuid();
    }

    /**
     * Builds the JSON body the key endpoints take; a null guid means a new key.
     */
    private static JSONObject key(String guid, String name, String value) {
        return new JSONObject().fluentPut("guid", guid).fluentPut("name", name).fluentPut("value", value);
    }

    @Test
    void adminKeepsTheKeysOfAUser() throws Exception {
        String user = newUser("key7admin");
        assertThat(doGet("/users/prepareAddSecretKeys").getJSONObject("data").getString("infoType")).isEqualTo("secretKey");
        assertThat(doPost("/users/addUserSecretKeys", key(null, "k1", "v1"), "userGuid", user).getBoolean("success")).isTrue();
        // A second key with the same name for the same user is refused with a message containing
        // 已存在. A blank name is refused with 不能为空, so only one key remains.
        assertThat(doPost("/users/addUserSecretKeys", key(null, "k1", "v2"), "userGuid", user).getString("message")).contains("已存在");
        assertThat(doPost("/users/addUserSecretKeys", key(null, " ", "v2"), "userGuid", user).getString("message")).contains("不能为空");
        JSONArray keys = doGet("/users/listUserSecretKeys", "userGuid", user).getJSONArray("data");
        assertThat(keys).hasSize(1);
        // The GUID of the single key is reused for modify, get and delete.
        String guid = keys.getJSONObject(0).getString("guid");
        assertThat(doPost("/users/modifyUserSecretKeys", key(guid, "k2", "v2"), "userGuid", user).getBoolean("success")).isTrue();
        JSONObject got = doGet("/users/modifyUserSecretKeys/get", "secretKeyGuid", guid).getJSONObject("data");
        // One concatenation checks name, value and owner together: k2 plus v2 plus the user GUID.
        assertThat(got.getString("name") + got.getString("value") + got.getString("ownerGuid")).isEqualTo("k2v2" + user);
        // The delete endpoint takes a JSON array of key GUIDs.
        doPost("/users/deleteUserSecretKeys", List.of(guid));
        assertThat(doGet("/users/listUserSecretKeys", "userGuid", user).getJSONArray("data")).isEmpty();
    }

    @Test
    void userKeepsOnlyOwnKeys() throws Exception {
        newUser("key7self");
        // Under /u the caller is the login in the header, so no userGuid parameter is sent.
        call(post("/u/addUserSecretKeys"), "key7self", key(null, "mine", "m1"));
        String guid = call(get("/u/secretKeys"), "key7self", null).getJSONArray("data").getJSONObject(0).getString("guid");
        assertThat(call(post("/u/modifyUserSecretKeys"), "key7self", key(guid, "mine", "m2")).getBoolean("success")).isTrue();
        JSONObject info = call(get("/u/info"), "key7self", null).getJSONObject("data");
        assertThat(info.getString("loginName")).isEqualTo("key7self");
        // The info view must not expose the stored password field.
        assertThat(info).doesNotContainKey("loginPwd");
        assertThat(info.getJSONArray("secretKeys").getJSONObject(0).getString("value")).isEqualTo("m2");
        // doPost acts as admin, who does not own this key, so /u refuses with a message containing
        // 不属于.
        assertThat(doPost("/u/modifyUserSecretKeys", key(guid, "mine", "x")).getString("message")).contains("不属于");
    }

    private String push(String dataType, JSONObject data) throws Exception {
        // Wraps a record as {dataType, data} and returns the guid found in the response data.
        return doPost("/pushData/add", new JSONObject().fluentPut("dataType", dataType).fluentPut("data", data)).getJSONObject("data").getString("guid");
    }

    private List<String> waiting() throws Exception {
        // GUIDs of the pushed records still waiting, in the order the list returns them.
        return doGet("/pushData/list").getJSONArray("data").stream().map(r -> ((JSONObject) r).getString("guid")).collect(Collectors.toList());
    }

    @Test
    void pushedDataWaitsThenIsSynced() throws Exception {
        // dataType role is not accepted by /pushData/add, so success is false.
        assertThat(doPost("/pushData/add", new JSONObject().fluentPut("dataType", "role").fluentPut("data", new JSONObject())).getBoolean("success")).isFalse();
        String user = push("user", new JSONObject().fluentPut("guid", "push7-user").fluentPut("loginName", "push7").fluentPut("userName", "推送用户")
                .fluentPut("realmGuid", "realm-default").fluentPut("userType", 2).fluentPut("state", 1));
        String org = push("org", new JSONObject().fluentPut("guid", "push7-org").fluentPut("orgName", "推送单位").fluentPut("orgType", 1).fluentPut("state", 1));
        // A bare org holding only a guid and state 3, pushed only to be dropped unsynced.
        String dropped = push("org", new JSONObject().fluentPut("guid", "push7-dropped").fluentPut("state", 3));
        // containsSubsequence allows other waiting records in between but requires this relative
        // order.
        assertThat(waiting()).containsSubsequence(user, org, dropped);
        doPost("/pushData/del", null, "guid", dropped);
        // Syncing the user push returns data whose state is 1.
        assertThat(doPost("/pushData/sync", null, "guid", user).getJSONObject("data").getInteger("state")).isEqualTo(1);
        doPost("/pushData/sync", null, "guid", org);
        // After one delete and two syncs none of the three is waiting, and the synced user and org
        // exist in their own tables.
        assertThat(waiting()).doesNotContain(user, org, dropped);
        assertThat(userRepo.getByLoginName("push7")).isNotNull();
        assertThat(orgRepo.findByGuid("push7-org")).isNotNull();
    }
}
