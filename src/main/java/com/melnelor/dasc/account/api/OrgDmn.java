/*
 * Declares the organization domain store on GenericDmn keyed by Integer id, adding guid existence
 * checks, modification recorded on a CurrentAction, child and type lookups, and whole-table tree
 * and list views.
 */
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

    /**
     * Unlike save, add places the new organization under its parent and gives it a sort number.
     */
    Org add(Org org);

    boolean exists(OrgDTO org);

    Org modify(OrgDTO org, CurrentAction currentAction);

    List<OrgEntity> getDirectChildren(Integer parentId);

    List<Org> getOrgsByOrgtype2(String orgType2);

    /** 全部机构，按sortNo排序 */
    Tree<Org, String> treeAll();

    /** 状态不是3（已撤销）的机构 */
    List<Org> listNotRevoke();

    List<Org> getRootOrgs();

    /** JSON文本 */
    String prepareSearchBar();
}
