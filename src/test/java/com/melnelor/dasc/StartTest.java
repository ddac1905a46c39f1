/*
 * Checks the seeded startup data and a few endpoints that read it. The seeding test sums row
 * counts over four tables, runs the classpath data.sql script again against the same DataSource,
 * and expects the sum unchanged, so the script must be rerunnable without adding rows. The realm
 * tests compare what the default caller and a caller named nobody get back.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

class StartTest extends ApiTestBase {

    @Autowired
    DataSource dataSource;

    @Test
    void seedingAgainChangesNothing() {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // One number summing four counts, so a row added to any of these tables by a second run
        // changes it.
        String count = "select (select count(*) from user_entity where login_name = 'admin') + (select count(*) from realm_entity)"
                + " + (select count(*) from role_entity) + (select count(*) from realm_manager_entity)";
        Integer before = jdbc.queryForObject(count, Integer.class);
        new ResourceDatabasePopulator(new ClassPathResource("data.sql")).execute(dataSource);
        // The floor of 5 shows the first run seeded rows, so the equality is not met by empty
        // tables.
        assertThat(jdbc.queryForObject(count, Integer.class)).isEqualTo(before).isGreaterThanOrEqualTo(5);
    }

    @Test
    void adminSeesTheSeededRealm() throws Exception {
        JSONArray realms = doGet("/u/realms").getJSONArray("data");
        assertThat(realms).extracting(r -> ((JSONObject) r).getString("realmName")).containsExactly("默认域");
    }

    @Test
    void publicRolesRealmOnlyForItsManagers() throws Exception {
        // checkPublicRoles puts an entry with a null guid first, ahead of the real realm.
        JSONArray realms = doGet("/u/realms", "checkPublicRoles", "1").getJSONArray("data");
        assertThat(realms).extracting(r -> ((JSONObject) r).getString("realmName")).containsExactly("公共角色", "默认域");
        assertThat(realms.getJSONObject(0).getString("guid")).isNull();
        // A caller logged in as nobody gets an empty list even with the flag.
        assertThat(call(get("/u/realms"), "nobody", null, "checkPublicRoles", "1").getJSONArray("data")).isEmpty();
    }

    @Test
    void passwordRuleAndForm() throws Exception {
        // The config form reports a minimum password length of 8; preparePwd echoes the userGuid
        // passed in.
        assertThat(doGet("/users/prepareConfig").getJSONObject("data").getInteger("minLength")).isEqualTo(8);
        assertThat(doGet("/users/preparePwd", "userGuid", "u1").getJSONObject("data").getString("userGuid")).isEqualTo("u1");
    }
}
