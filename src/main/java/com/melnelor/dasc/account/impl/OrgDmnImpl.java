/*
 * Stores organizations through OrgRepo and enforces hierarchy rules on add and modify. New and
 * moved organizations go through setParent, which requires a normal parent and sets a sort number
 * one past the parent and every non-revoked sibling. modify also refuses moves under the
 * organization itself or its descendants by consulting the full tree, then publishes an
 * OrgChangedEvent after saving. The last overrides supply sibling scope, guid matching and the
 * sort number to GenericDmnImpl.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgChangedEvent;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class OrgDmnImpl extends GenericDmnImpl<OrgEntity, Integer> implements OrgDmn {

    /**
     * Orders by sortNo, then id on ties; used by the type, tree, not-revoked and sibling queries.
     */
    private static final Sort SORT = PageUtil.getSort("sortNo", "id");

    /**
     * State codes 1 and 3 match the normal and revoked entries offered by prepareSearchBar; code 2
     * is not referenced directly here.
     */
    private static final Integer NORMAL = 1, REVOKED = 3;

    @Autowired
    OrgRepo orgRepo;

    @Autowired
    ApplicationEventPublisher applicationEventPublisher;

    @Override
    public String getEntityName() {
        return "机构";
    }

    public GuidCrudRepository<OrgEntity, Integer> getRepository() {
        return orgRepo;
    }

    @Override
    public Org save(Org org) {
        // An OrgEntity passes straight through; any other Org is first copied into a new
        // OrgEntity.
        return save(org instanceof OrgEntity ? (OrgEntity) org : BeanHelper.copyProperties(org, OrgEntity.class));
    }

    @Override
    public void delete(Integer id) {
        orgRepo.deleteById(id);
    }

    /** 新建机构：上级机构须存在且正常，排在上级机构及同级机构之后 */
    @Override
    public Org add(Org org) {
        // id is excluded from the copy, so any id on the argument is not reused.
        OrgEntity entity = BeanHelper.copyProperties(org, OrgEntity.class, "id");
        // Must run before save: it validates the parent and sets parentGuid, parentId and sortNo.
        setParent(entity, org.getParentGuid());
        // Every new organization starts normal, whatever state the argument carried.
        entity.setState(NORMAL);
        return save(entity);
    }

    @Override
    public boolean exists(OrgDTO org) {
        return getByGuid(org.getGuid()) != null;
    }

    /** 修改正常机构；不能移到自身或其下级机构之下 */
    @Override
    public Org modify(OrgDTO org, CurrentAction currentAction) {
        OrgEntity entity = loadByGuid(org.getGuid());
        // Suspended or revoked organizations are refused before any field changes.
        if (!NORMAL.equals(entity.getState())) {
            throw new BusinessException("只有正常机构才允许被新建或修改");
        }
        // A blank parent guid becomes null so a root organization compares equal to a stored null
        // parent.
        String parentGuid = StringUtil.isBlank(org.getParentGuid()) ? null : org.getParentGuid();
        // The parent is reset only when it changes, so an unchanged parent keeps the current
        // sortNo.
        if (!StringUtil.equals(parentGuid, entity.getParentGuid())) {
            // The second test looks the new parent up beneath this organization's node in the tree
            // from treeAll; a hit refuses the move. treeAll reads every organization, so each
            // parent change costs a full-table read.
            if (parentGuid != null && (parentGuid.equals(entity.getGuid()) || treeAll().get(entity.getGuid()).get(parentGuid) != null)) {
                throw new BusinessException("机构[{0}]不能移到自身或其下级机构之下", entity.getOrgName());
            }
            setParent(entity, parentGuid);
        }
        // Runs after setParent and excludes id, guid, the parent fields, state and sortNo, so the
        // DTO cannot overwrite what setParent set or the organization's identity and state.
        BeanUtils.copyProperties(org, entity, "id", "guid", "parentGuid", "parentId", "state", "sortNo");
        save(entity);
        // Published only after save; organizations created through add publish nothing.
        applicationEventPublisher.publishEvent(new OrgChangedEvent(entity));
        currentAction.setResult("[" + entity.getShortName() + "]:标识[" + entity.getGuid() + "]的机构信息已修改");
        return entity;
    }

    private void setParent(OrgEntity entity, String parentGuid) {
        // A blank guid means root; a non-blank guid must resolve through loadByGuid.
        OrgEntity parent = StringUtil.isBlank(parentGuid) ? null : loadByGuid(parentGuid);
        if (parent != null && !NORMAL.equals(parent.getState())) {
            throw new BusinessException("只有正常机构才允许被新建或修改");
        }
        entity.setParentGuid(parent == null ? null : parent.getGuid());
        entity.setParentId(parent == null ? null : parent.getId());
        // The new sortNo is one more than the largest of the parent's sortNo and each non-revoked
        // sibling's, nulls skipped. Example: parent 5 with siblings 3 and 8 gives 9; a root with
        // no siblings gives 1. Siblings are read under the parentGuid set two lines above.
        Integer after = parent == null || parent.getSortNo() == null ? 0 : parent.getSortNo();
        entity.setSortNo(getSiblings(entity.getParentGuid()).stream()
                .map(OrgEntity::getSortNo).filter(Objects::nonNull).reduce(after, Math::max) + 1);
    }

    /** 未撤销的直接下级机构 */
    @Override
    public List<OrgEntity> getDirectChildren(Integer parentId) {
        // Filters by numeric parentId and is unsorted, unlike the guid-based sibling query.
        return orgRepo.findByParentIdAndStateNot(parentId, REVOKED);
    }

    @Override
    public List<Org> getOrgsByOrgtype2(String orgType2) {
        return orgRepo.findByOrgType2(orgType2, SORT);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Tree<Org, String> treeAll() {
        // Builds the tree from every organization, revoked ones included.
        return new Tree<>(findAll(SORT));
    }

    @Override
    public List<Org> listNotRevoke() {
        return orgRepo.findByStateNot(REVOKED, SORT);
    }

    @Override
    public List<Org> getRootOrgs() {
        // Roots are the non-revoked organizations found by querying with a null parent guid,
        // copied into a fresh list.
        return new ArrayList<>(getSiblings(null));
    }

    @Override
    public String prepareSearchBar() {
        return "{\"orgTypes\":[{\"type\":1,\"name\":\"单位\"},{\"type\":2,\"name\":\"部门\"},{\"type\":3,\"name\":\"团队\"}],"
                + "\"states\":[{\"type\":1,\"name\":\"正常\"},{\"type\":2,\"name\":\"已挂起\"},{\"type\":3,\"name\":\"已撤销\"}]}";
    }

    /** 同一上级机构下未撤销的机构，按排序号 */
    @Override
    public List<OrgEntity> getEntityInScope(String guid) {
        // loadByGuid runs first for an unknown guid; the result includes the organization itself
        // unless it is revoked.
        return getSiblings(loadByGuid(guid).getParentGuid());
    }

    private List<OrgEntity> getSiblings(String parentGuid) {
        return orgRepo.findByParentGuidAndStateNot(parentGuid, REVOKED, SORT);
    }

    @Override
    public boolean equal(OrgEntity entity, String guid) {
        return StringUtil.equals(guid, entity.getGuid());
    }

    @Override
    public Integer getSortValue(OrgEntity entity) {
        return entity.getSortNo();
    }

    @Override
    public void setSortValue(OrgEntity entity, Integer value) {
        entity.setSortNo(value);
    }
}
