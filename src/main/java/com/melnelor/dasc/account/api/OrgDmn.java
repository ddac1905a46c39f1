package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

public interface OrgDmn extends GenericDmn<OrgEntity, Integer> {
    Org save(Org org);

    void delete(Integer id);

    Org add(Org org);

    boolean exists(OrgDTO org);

    Org modify(OrgDTO org, CurrentAction currentAction);

    List<OrgEntity> getDirectChildren(Integer parentId);

    List<Org> getOrgsByOrgtype2(String orgType2);

    /** every org, by sortNo */
    Tree<Org, String> treeAll();

    /** orgs whose state is not 3 (revoked) */
    List<Org> listNotRevoke();

    List<Org> getRootOrgs();

    /** JSON text */
    String prepareSearchBar();
}
