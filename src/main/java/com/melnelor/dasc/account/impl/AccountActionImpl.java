package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.AccountAction;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import org.springframework.stereotype.Service;

@Service
public class AccountActionImpl implements AccountAction {

    @Override
    public Org addOrg(String realmGuid, String parentGuid, OrgDTO org, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }
}
