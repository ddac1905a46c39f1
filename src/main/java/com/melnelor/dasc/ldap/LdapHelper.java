/*
 * Builds an LDAP distinguished name from one escaped attribute value and an optional base.
 */
package com.melnelor.dasc.ldap;

import com.unboundid.ldap.sdk.RDN;

import org.apache.commons.lang3.StringUtils;

public class LdapHelper {

    /** rdnFieldName=rdnValue,baseDn，rdnValue按RDN规则转义 */
    public static String createDn(String rdnFieldName, String rdnValue, String baseDn) {
        String rdn = new RDN(rdnFieldName, rdnValue).toString();
        // A blank base returns the RDN alone, with no trailing comma.
        return StringUtils.isBlank(baseDn) ? rdn : rdn + "," + baseDn;
    }
}
