/*
 * Answers realm queries for a login name from RealmManagerRepo, and for the public-roles form
 * prepends a synthetic realm when the repository counts the user among public-role managers.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.impl.jpa.RealmManagerRepo;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.RealmDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RealmManagerDmnImpl implements RealmManagerDmn {

    /** 代表公共角色的域 */
    static final String PUBLIC_ROLES_REALM_NAME = "公共角色";

    @Autowired
    RealmManagerRepo realmManagerRepo;

    @Override
    public List<Realm> getRealmsOfUserByLoginName(String loginName) {
        return realmManagerRepo.findRealmsOfUserByLoginName(loginName);
    }

    @Override
    public List<Realm> getRealmsOfUserByLoginNameContainPublicRoles(String loginName) {
        // Copied into a new ArrayList so the insert below does not touch the list the repository
        // returned.
        List<Realm> realms = new ArrayList<>(getRealmsOfUserByLoginName(loginName));
        if (realmManagerRepo.countPublicRolesManagers(loginName) > 0) {
            // Only the name is set on this RealmDTO and it is not read from the store, so its
            // other fields keep RealmDTO's defaults.
            RealmDTO publicRoles = new RealmDTO();
            publicRoles.setRealmName(PUBLIC_ROLES_REALM_NAME);
            // Index 0 puts the public-roles realm ahead of the stored realms.
            realms.add(0, publicRoles);
        }
        return realms;
    }
}
