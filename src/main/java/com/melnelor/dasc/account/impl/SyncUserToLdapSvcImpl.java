/*
 * Mirrors user records into an LDAP directory when the realtimeSyncUser property is true;
 * otherwise sync and delete do nothing. sync maps a user JSON object to LDAP attributes and builds
 * an entry under the configured container, keyed by the RDN attribute (uid by default). It then
 * adds the entry if nothing exists at that DN, or modifies the existing one. All calls share one
 * LDAPConnection, which is created lazily and reconnected when it has dropped.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.melnelor.bdf.util.base.ExceptionUtil;
import com.melnelor.dasc.account.api.SyncUserSvc;
import com.melnelor.dasc.ldap.LdapGenericDao;
import com.melnelor.dasc.ldap.LdapHelper;
import com.melnelor.dasc.util.PwdUtil;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SyncUserToLdapSvcImpl implements SyncUserSvc {

    public static final String LDAP_USER_PASSWORD_ATTRIBUTE_NAME_LOWER_CASE = "userpassword";
    public static final String LDAP_USER_PASSWORD2_ATTRIBUTE_NAME_LOWER_CASE = "userpassword:1";

    /**
     * The value is trimmed and lower-cased before comparing with "true", so " TRUE " also enables
     * sync.
     */
    @Value("${dist.dasc.realtimeSyncUser:false}") //默认false
    private String realtimeSyncUserToLdapEnabled;



    @Value("${dist.dasc.realtimeSyncToLdap.user.mapping}")
    private String realtimeSyncUserToLdapMappingString;

    @Value("${dist.dasc.ldap.serverName:}")
    private String serverName;
    /**
     * Kept as text and parsed with Integer.valueOf only when a connection is opened, so the empty
     * default throws NumberFormatException at that point.
     */
    @Value("${dist.dasc.ldap.serverPort:}")
    private String port;
    @Value("${dist.dasc.ldap.userContainerDn:}")
    private String baseDn;
    @Value("${dist.dasc.ldap.bindUserDn:}")
    private String user;
    @Value("${dist.dasc.ldap.bindUserPassword:}")
    private String userPass;
    @Value("${dist.dasc.ldap.userObjectClass:inetOrgPerson}")
    private String userObjectClass;
    @Value("${dist.dasc.ldap.userRdnFieldName:uid}")
    private String userRdnFieldName;


    Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    LdapGenericDao ldapGenericDao;

    @Autowired
    PwdUtil pwdUtil;



    public boolean getRealtimeSyncUserToLdapEnabled() {
            return StringUtils.equals("true", realtimeSyncUserToLdapEnabled.toLowerCase().trim());

    }

    /**
     * Opens the shared connection up front, but only when sync is enabled; otherwise
     * getLdapConnection opens it on first use.
     */
    public void init() {
        if (ldapConnection == null && getRealtimeSyncUserToLdapEnabled()) ldapConnection = ldapGenericDao.getConnection(serverName, Integer.valueOf(port), user, userPass);
    }

    LDAPConnection ldapConnection = null;

    /**
     * Synchronized so concurrent callers neither create two connections nor reconnect the same one
     * at once. A failed reconnect surfaces as BusinessException.
     */
    public synchronized LDAPConnection getLdapConnection() {
        if (ldapConnection == null) ldapConnection = ldapGenericDao.getConnection(serverName, Integer.valueOf(port), user, userPass);
        try {
            if (!ldapConnection.isConnected()) ldapConnection.reconnect();
        } catch (LDAPException e) {
            throw new BusinessException(e, "连接LDAP失败。");
        }
        return ldapConnection;
    }

    @Override
    public void delete(String loginName) {
        if (getRealtimeSyncUserToLdapEnabled()) {
            // The DN combines the RDN attribute name, the login name and baseDn, so it must match
            // the DN that sync builds for the same user.
            String dn = LdapHelper.createDn(userRdnFieldName, loginName, baseDn);
            try {
                ldapGenericDao.deleteByDn(getLdapConnection(), dn);
            } catch (Exception e) {
                // Failures here are only logged, so the caller cannot tell whether the LDAP entry
                // was removed.
                log.error(ExceptionUtil.getStackTrace(e));
            }
        }

    }

    /**
     * 根据LDAP中是否已存在该用户来决定新增或修改
     */
    @Override
    public Entry sync(JSONObject user) {
        Entry newEntry = null;
        if (getRealtimeSyncUserToLdapEnabled()) {
            log.info("正在将用户信息同步到ldap中...");

            FieldMap ldapFieldMap = json2FieldMap(user);
            // The RDN value is read from the mapped fields, not from the JSON directly, so
            // userRdnFieldName has to be one of the keys json2FieldMap fills, such as the default
            // uid.
            String dn = LdapHelper.createDn(userRdnFieldName, (String) ldapFieldMap.get(userRdnFieldName), baseDn);
            List<Attribute> objectClassAttributes = ldapGenericDao.genObjectClassAttributes(getLdapConnection(), userObjectClass);
            // The entry is built before the existence check so that the same attribute set serves
            // both the add and the modify path.
            newEntry = ldapGenericDao.createEntry(baseDn, objectClassAttributes, userRdnFieldName, null, ldapFieldMap.keySet().toArray(new String[0]), ldapFieldMap);
            Entry oldEntry = ldapGenericDao.getByDn(getLdapConnection(), dn);
            if (oldEntry == null) {
                try {
                    newEntry = ldapGenericDao.add(getLdapConnection(), newEntry);
                } catch (RuntimeException e) {
                    log.error("添加用户到ldap失败，用户信息[{}]", dn);
                    throw new BusinessException(e);
                }
            } else {
                try {
                    newEntry = ldapGenericDao.modify(getLdapConnection(), oldEntry, null, newEntry);
                } catch (RuntimeException e) {
                    log.error("添加ldap用户失败，用户信息=[{}]", dn);
                    throw new BusinessException(e);
                }
            }
            log.info("用户实时同步到ldap完成，用户信息=[{}]", dn);

        }
        // Null when sync is disabled; otherwise the entry returned by add or modify.
        return newEntry;
    }

    /**
     * Both cn and sn take userName. reservedStr1 is stored as is under userpassword, while
     * loginPwd is hashed with pwdUtil.sha and stored under the ":1" name.
     */
    FieldMap json2FieldMap(JSONObject json) {
        FieldMap ldapFieldMap = new FieldMap();
        ldapFieldMap.put("businessCategory", json.getString("guid"));
        ldapFieldMap.put("uid", json.getString("loginName"));
        ldapFieldMap.put("cn", json.getString("userName"));
        ldapFieldMap.put("sn", json.getString("userName"));
        ldapFieldMap.put("employeeType", json.getString("userType"));
        ldapFieldMap.put(LDAP_USER_PASSWORD_ATTRIBUTE_NAME_LOWER_CASE, json.getString("reservedStr1"));
        ldapFieldMap.put(LDAP_USER_PASSWORD2_ATTRIBUTE_NAME_LOWER_CASE, pwdUtil.sha(json.getString("loginPwd")));

        return ldapFieldMap;
    }




}
