/*
 * Checks that user changes made through the endpoints reach an LDAP directory only while the sync
 * switch of SyncUserToLdapSvcImpl is on. One in-memory directory serves the whole class. Each test
 * points the service at it by writing its private fields through reflection and clears any held
 * connection, and the after-each hook switches syncing off again. One test follows add, modify,
 * password change and delete into the directory. The other checks that with the switch off no
 * entry is written and no connection is opened.
 */
package com.melnelor.dasc;

import com.melnelor.dasc.account.impl.SyncUserToLdapSvcImpl;
import com.melnelor.dasc.util.PwdUtil;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Entry;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.util.ReflectionTestUtils.getField;
import static org.springframework.test.util.ReflectionTestUtils.setField;

class LdapSyncTest extends ApiTestBase {

    static final String USERS = "ou=users,dc=example,dc=com";
    static InMemoryDirectoryServer directory;

    @Autowired
    SyncUserToLdapSvcImpl syncSvc;
    @Autowired
    PwdUtil pwdUtil;

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: " + USERS, "objectClass: organizationalUnit", "ou: users");
        // The port is not fixed here; pointAtDirectory reads it with getListenPort.
        directory.startListening();
    }

    @AfterAll
    static void stopDirectory() {
        // true also closes client connections that are still open.
        directory.shutDown(true);
    }

    void pointAtDirectory(String enabled) {
        Map<String, String> fields = Map.of("realtimeSyncUserToLdapEnabled", enabled, "serverName", "localhost",
                "port", String.valueOf(directory.getListenPort()), "baseDn", USERS, "user", "cn=Directory Manager",
                "userPass", "secret", "userObjectClass", "inetOrgPerson", "userRdnFieldName", "uid");
        // Every value, the port and the switch included, is a String, and setField writes each one
        // into the private field of the same name.
        fields.forEach((name, value) -> setField(syncSvc, name, value));
        // Clears any connection the service holds from an earlier test.
        setField(syncSvc, "ldapConnection", null);
    }

    @AfterEach
    void switchOff() {
        // The Spring context is shared with other test classes, so the switch is turned off again
        // to keep their user changes out of the directory.
        setField(syncSvc, "realtimeSyncUserToLdapEnabled", "false");
        setField(syncSvc, "ldapConnection", null);
    }

    @Test
    void userChangesReachTheDirectory() throws Exception {
        pointAtDirectory("true");
        // nanoTime keeps the login unique in the shared database. The DN uses uid because
        // userRdnFieldName is set to uid.
        String login = "ldap" + System.nanoTime(), dn = "uid=" + login + "," + USERS;
        String guid = doPost("/users/add", Map.of("loginName", login, "userName", "张三", "loginPwd", "Passw0rd1",
                "reservedStr1", "{MD5}r1")).getJSONObject("data").getString("guid");
        Entry entry = directory.getEntry(dn);
        // cn and sn both carry the user name, businessCategory carries the user GUID and
        // employeeType is expected to be "2".
        assertThat(Stream.of("cn", "sn", "businessCategory", "employeeType").map(entry::getAttributeValue))
                .containsExactly("张三", "张三", guid, "2");
        // userPassword holds two values: reservedStr1 as given, and the SHA form of the plain
        // password computed with PwdUtil.
        assertThat(entry.getAttributeValues("userPassword")).containsExactlyInAnyOrder("{MD5}r1", pwdUtil.sha("Passw0rd1"));

        assertThat(doPost("/users/modify", Map.of("guid", guid, "userName", "李四")).getBoolean("success")).isTrue();
        Entry modified = directory.getEntry(dn);
        // flatMap over all values shows that cn and sn each hold exactly one value, the new name,
        // while both password values stay unchanged.
        assertThat(Stream.of("cn", "sn").flatMap(name -> Stream.of(modified.getAttributeValues(name)))).containsExactly("李四", "李四");
        assertThat(modified.getAttributeValues("userPassword")).containsExactlyInAnyOrder("{MD5}r1", pwdUtil.sha("Passw0rd1"));

        // The new password is sent encrypted, as a client sends it. The directory must then hold
        // its SHA form next to the unchanged reservedStr1 value.
        doPost("/users/changePwd", Map.of("userGuid", guid, "newPwd", encrypt("N3wPassw0rd")));
        assertThat(directory.getEntry(dn).getAttributeValues("userPassword"))
                .containsExactlyInAnyOrder("{MD5}r1", pwdUtil.sha("N3wPassw0rd"));

        doPost("/users/delete", Collections.singletonList(guid));
        assertThat(directory.getEntry(dn)).isNull();
    }

    @Test
    void nothingIsSentWithTheSwitchOff() throws Exception {
        pointAtDirectory("false");
        String login = "ldapoff" + System.nanoTime();
        assertThat(doPost("/users/add", Map.of("loginName", login, "userName", "王五", "loginPwd", "Passw0rd1"))
                .getBoolean("success")).isTrue();
        assertThat(directory.getEntry("uid=" + login + "," + USERS)).isNull();
        // With the switch off, the service has not opened a connection either.
        assertThat(getField(syncSvc, "ldapConnection")).isNull();
    }
}
