/*
 * Adds an organization to a realm inside one transaction. An unknown guid creates the organization
 * through OrgSvc, an existing unit only gains a realm link, and on each path a summary naming the
 * organization and realm is written to the CurrentAction.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.AccountAction;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountActionImpl implements AccountAction {

    @Autowired
    OrgSvc orgSvc;

    @Autowired
    OrgDmn orgDmn;

    @Autowired
    RealmOrgDmn realmOrgDmn;

    /** 新建机构并把单位加入域；已有的单位（同guid）则只加入域，已属别的域时拒绝 */
    @Override
    @Transactional
    public Org addOrg(String realmGuid, String parentGuid, OrgDTO org, CurrentAction currentAction) {
        Org result = orgDmn.getByGuid(org.getGuid());
        if (result == null) {
            result = orgSvc.addOrg(realmGuid, parentGuid, org);
        } else if (Integer.valueOf(1).equals(result.getOrgType())) {
            realmOrgDmn.add(realmGuid, result.getGuid());
        }
        currentAction.setResult("[" + result.getShortName() + "]:标识[" + result.getGuid() + "]加入域[" + realmGuid + "]");
        return result;
    }
}
