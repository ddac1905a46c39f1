/*
 * Declares organization queries and maintenance over the realm and parent hierarchy: listing
 * descendants to a given level with type and state filters, resolving parents and units up the
 * chain, looking up by guids or ids, and adding, deleting or suspending organizations.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public interface OrgSvc {
    String prepare(String realmGuid, String orgGuid, Integer orgType, String parentGuid);

    /**
     * orgStates is varargs, so callers may pass none, one or several state codes.
     */
    List<Org> listOrgsOfRealm(String realmGuid, String parentGuid, int childLevel, int orgType, boolean containSelf, Integer... orgStates);

    /**
     * The listChildren overloads differ in how the start is given: one guid, several guids with a
     * stop-at-unit flag, an Integer id, or guids alone.
     */
    List<Org> listChildren(String parentGuid, int childrenLevel, Integer orgType, boolean containSelf, Integer... orgStates);

    List<Org> listChildren(Collection<String> parentGuids, int childrenLevel, Integer orgType, boolean containSelf, boolean stopWhenChildIsUnit, Integer... orgStates);

    List<Org> listChildren(Integer orgId, int childrenLevel, int orgType, boolean containSelf);

    List<Org> listChildren(Collection<String> guids);

    List<Org> listChildrenByOrgsRecursive(List<Org> orgs);

    List<Org> listByGuids(Collection<String> guids);

    /**
     * The fullest listByGuids form adds type and state filters plus a Comparator that orders the
     * result.
     */
    List<Org> listByGuids(Collection<String> guids, Collection<Integer> orgTypes, Collection<Integer> orgStates, Comparator<Org> comparator);

    List<Org> listNormalByGuids(List<String> guids, List<Integer> orgTypes);

    List<Org> listSortedNormalByGuids(List<String> guids, List<Integer> orgTypes);

    List<Org> listByOrgType2(String realmGuid, String orgType2);

    List<Org> listByOrgType2Mark(String realmGuid, String mark);

    List<Org> listChildrenByIds(Collection<Integer> orgIds);

    List<Org> listByBureau(int bureauId);

    List<Org> listByUnitIdsAndStateRecursion(List<Integer> unitIds, Collection<Integer> states);

    List<Org> listByUnitIdsRecursion(List<Integer> ids);

    List<Org> listSubOrgs(Integer type, Integer orgId);

    List<Org> listOfficesOfParents(Integer... organIds);

    List<Org> listParentByOrgs(List<Org> orgs, boolean stopWhileUnit);

    List<Org> listParent(Collection<String> guids, boolean endWithUnit);

    Org addOrg(String realmGuid, String parentGuid, Org org);

    /**
     * deleteOrg is overloaded by int id and by guid with a CurrentAction, both returning a
     * boolean.
     */
    boolean deleteOrg(int orgId);

    boolean deleteOrg(String guid, CurrentAction currentAction);

    void hangupOrg(String guid);

    /**
     * Takes boxed Integer and Boolean arguments, unlike the primitive forms of listChildren, so
     * null can be passed.
     */
    List<Org> listOrgChildrenOfRealms(String parentGuid, Integer childLevel, Integer orgType, Boolean containSelf);

    String getRealmGuidByOrgGuid(String orgGuid);

    List<Org> listUnitByGuids(Collection<String> guid);

    List<Org> listByUnitGuidsRecursion(List<String> guids);

    Org getUnit(String guid);

    Org getUintParentUnit(String unitGuid);

    Org getRootUnit(String orgGuid);

    List<OrgDTO> listOrgChainByIds(Collection<Integer> orgIds);

    List<Org> listUnitByOrgIds(Collection<Integer> orgIds);

    List<Org> listParentOrgList(String guid, boolean stopOnUnit);

    /**
     * Returns a Tree keyed by String, the same shape as OrgDmn.treeAll.
     */
    Tree<Org, String> treeByRealmGuid(String realmGuid);
}
