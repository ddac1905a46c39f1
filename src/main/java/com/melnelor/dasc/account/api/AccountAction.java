/*
 * Declares the one account operation that adds an organization to a realm and writes a summary of
 * the outcome to the current action.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

public interface AccountAction {
    Org addOrg(String realmGuid, String parentGuid, OrgDTO org, CurrentAction currentAction);
}
