package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgDmnImpl extends GenericDmnImpl<OrgEntity, Integer> implements OrgDmn {

    @Autowired
    OrgRepo orgRepo;

    @Override
    public String getEntityName() {
        return "机构";
    }

    public GuidCrudRepository<OrgEntity, Integer> getRepository() {
        return orgRepo;
    }

    @Override
    public Org save(Org org) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public void delete(Integer id) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public Org add(Org org) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public boolean exists(OrgDTO org) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public Org modify(OrgDTO org, CurrentAction currentAction) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<OrgEntity> getDirectChildren(Integer parentId) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<Org> getOrgsByOrgtype2(String orgType2) {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public Tree<Org, String> treeAll() {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<Org> listNotRevoke() {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public List<Org> getRootOrgs() {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }

    @Override
    public String prepareSearchBar() {
        throw new UnsupportedOperationException("issue #4: Organisations");
    }
}
