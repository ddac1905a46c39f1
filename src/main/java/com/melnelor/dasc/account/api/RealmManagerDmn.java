/*
 * Resolves the realms tied to a login name, with a second form that can prepend a public-roles
 * realm.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

public interface RealmManagerDmn {
    List<Realm> getRealmsOfUserByLoginName(String loginName);

    List<Realm> getRealmsOfUserByLoginNameContainPublicRoles(String loginName);
}
