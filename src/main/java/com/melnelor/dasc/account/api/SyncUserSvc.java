/*
 * sync builds an UnboundID LDAP Entry from a fastjson user object and returns it; delete works
 * from a login name alone.
 */
package com.melnelor.dasc.account.api;

import com.alibaba.fastjson.JSONObject;
import com.unboundid.ldap.sdk.Entry;

public interface SyncUserSvc {
    void delete(String loginName);

    Entry sync(JSONObject user);
}
