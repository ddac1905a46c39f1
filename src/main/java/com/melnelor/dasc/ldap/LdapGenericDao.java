/*
 * Stateless helper over the UnboundID LDAP SDK that opens connections, builds entries from a field
 * map, and adds, reads, modifies or deletes entries by DN. Callers obtain a connection from
 * getConnection and pass it to the other methods. Checked LDAPException is rewrapped as
 * BusinessException, except in deleteByDn, which lets it propagate.
 */
package com.melnelor.dasc.ldap;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.common.jdbc.FieldMap;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class LdapGenericDao {

    /**
     * Connects and binds in one step; a failed connect or bind becomes a BusinessException.
     */
    public LDAPConnection getConnection(String host, Integer port, String bindDn, String password) {
        try {
            return new LDAPConnection(host, port, bindDn, password);
        } catch (LDAPException e) {
            throw new BusinessException(e, "连接LDAP失败。");
        }
    }

    public void deleteByDn(LDAPConnection conn, String dn) throws LDAPException {
        conn.delete(dn);
    }

    /** objectClass属性：以':'分隔的类及其在服务器schema中的全部上级类 */
    public List<Attribute> genObjectClassAttributes(LDAPConnection conn, String objectClass) {
        try {
            // When getSchema returns null, superclass expansion is skipped and only the listed
            // names are used.
            Schema schema = conn.getSchema();
            // The LinkedHashSet drops superiors shared by several listed classes and keeps
            // insertion order.
            Set<String> names = new LinkedHashSet<>();
            for (String name : StringUtils.split(objectClass, ':')) {
                ObjectClassDefinition definition = schema == null ? null : schema.getObjectClass(name.trim());
                if (definition != null) {
                    // The true flag collects superiors recursively, e.g. inetOrgPerson also yields
                    // organizationalPerson, person and top.
                    for (ObjectClassDefinition superior : definition.getSuperiorClasses(schema, true)) {
                        names.add(superior.getNameOrOID());
                    }
                }
                // The listed name is always added, trimmed, even when the schema does not know it.
                names.add(name.trim());
            }
            return Collections.singletonList(new Attribute("objectClass", names));
        } catch (LDAPException e) {
            throw new BusinessException(e, "读取LDAP schema失败。");
        }
    }

    /** 字段名形如"attr:N"时为attr再加一个值，空值不加 */
    public Entry createEntry(String baseDn, List<Attribute> objectClassAttributes, String rdnFieldName, Object ignored,
                             String[] fieldNames, FieldMap values) {
        // The RDN field's value is cast to String, so a non-String value there throws
        // ClassCastException.
        Entry entry = new Entry(LdapHelper.createDn(rdnFieldName, (String) values.get(rdnFieldName), baseDn), objectClassAttributes);
        // Each field adds one value, so "mail" and "mail:2" both land in the mail attribute as two
        // values.
        for (String fieldName : fieldNames) {
            Object value = values.get(fieldName);
            // Null values are skipped, so unset fields produce no attribute.
            if (value != null) {
                entry.addAttribute(StringUtils.substringBefore(fieldName, ":"), value.toString());
            }
        }
        return entry;
    }

    /** 不存在时返回null */
    public Entry getByDn(LDAPConnection conn, String dn) {
        try {
            return conn.getEntry(dn);
        } catch (LDAPException e) {
            throw new BusinessException(e, "读取LDAP条目失败：" + dn);
        }
    }

    public Entry add(LDAPConnection conn, Entry entry) {
        try {
            conn.add(entry);
            return entry;
        } catch (LDAPException e) {
            throw new BusinessException(e, "添加LDAP条目失败：" + entry.getDN());
        }
    }

    /** 只替换新条目中与旧条目取值不同的属性，新条目没有的属性、以及新值旧条目都已有的属性（如修改用户时只带一个userPassword值）保持不变 */
    public Entry modify(LDAPConnection conn, Entry oldEntry, Object ignored, Entry newEntry) {
        List<String> names = new ArrayList<>();
        for (Attribute attribute : newEntry.getAttributes()) {
            names.add(attribute.getName());
        }
        try {
            // With ignoreRDN true and reversible false, diff yields one replace modification per
            // differing attribute named.
            List<Modification> modifications = Entry.diff(oldEntry, newEntry, true, false, names.toArray(new String[0]));
            // Example: old mail {a, b} and new mail {a} give a replace that is dropped here, so b
            // stays.
            modifications.removeIf(m -> oldEntry.hasAttribute(m.getAttributeName()) && Arrays.asList(
                    oldEntry.getAttributeValues(m.getAttributeName())).containsAll(Arrays.asList(m.getValues())));
            // An empty list means nothing changed, so no modify request is sent.
            if (!modifications.isEmpty()) {
                conn.modify(oldEntry.getDN(), modifications);
            }
            // Re-reads the entry, so the caller gets the server's state after the change.
            return conn.getEntry(oldEntry.getDN());
        } catch (LDAPException e) {
            throw new BusinessException(e, "修改LDAP条目失败：" + oldEntry.getDN());
        }
    }
}
