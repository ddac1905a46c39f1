/*
 * Manages links between realm GUIDs and org GUIDs, stored as RealmOrgEntity rows through the
 * injected RealmOrgRepo, which getRepository hands to the GenericDmnImpl base. The single-pair add
 * is the core write path: the entity and bulk add overloads both reduce to it, and bulk delete
 * reduces to single-pair delete in the same way. The read methods pass their arguments straight to
 * repository queries.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealmOrg;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;
import com.melnelor.dasc.account.impl.jpa.RealmOrgRepo;
import com.melnelor.dcc.security.api.account.Org;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RealmOrgDmnImpl extends GenericDmnImpl<RealmOrgEntity, Integer> implements RealmOrgDmn {

    @Autowired
    RealmOrgRepo realmOrgRepo;

    @Override
    public String getEntityName() {
        return "域机构";
    }

    public GuidCrudRepository<RealmOrgEntity, Integer> getRepository() {
        return realmOrgRepo;
    }

    @Override
    public RealmOrg add(RealmOrg realmOrg) {
        if (realmOrg == null) {
            return null;
        }
        // A null argument returns null before any repository call; otherwise the realm and org
        // GUIDs are unpacked and passed to the pair overload.
        return add(realmOrg.getRealmGuid(), realmOrg.getOrgGuid());
    }

    @Override
    public RealmOrg add(String realmGuid, String orgGuid) {

        // 校验单位不能属于另外一个域
        List<RealmOrgEntity> existRealmsOrg = realmOrgRepo.findByRealmGuidNotAndOrgGuid(realmGuid, orgGuid);
        // Any row pairing this org with a different realm aborts the add before the pair lookup or
        // save, so an org is never stored under two realms.
        if (existRealmsOrg.size() > 0) {
            throw new BusinessException("机构[orgGuid = {0}]的机构已经存在于别的域，不能再添加到域[realmGuid = {1}]中。", orgGuid, realmGuid);
        }

        // An existing pair is returned as stored and nothing is saved, so adding org A to realm R
        // twice leaves one row.
        RealmOrgEntity realmOrg = realmOrgRepo.findByRealmGuidAndOrgGuid(realmGuid, orgGuid);
        if (realmOrg == null) {
            realmOrg = new RealmOrgEntity();
            realmOrg.setOrgGuid(orgGuid);
            realmOrg.setRealmGuid(realmGuid);
            // The method returns the instance passed to save, not save's return value.
            this.getRepository().save(realmOrg);
        }
        return realmOrg;
    }

    @Override
    public List<RealmOrg> add(String realmGuid, Collection<String> orgGuids) {
        List<RealmOrg> resp = new ArrayList<>();
        // A null or empty collection gives an empty list; otherwise each GUID goes through the
        // single add, so one org held by another realm throws partway through the loop.
        if (CollectionUtils.isNotEmpty(orgGuids)) {
            for (String orgGuid : orgGuids) {
                resp.add(add(realmGuid, orgGuid));
            }
        } else {
            return resp;
        }

        return resp;

    }

    /**
     * All the per-pair deletes in the loop run inside the one transaction this annotation starts.
     */
    @Override
    @Transactional
    public void delete(String realmGuid, Collection<String> orgGuids) {
        if (CollectionUtils.isNotEmpty(orgGuids)) {
            for (String orgGuid : orgGuids) {
                delete(realmGuid, orgGuid);
            }
        } else {
            return;
        }

    }

    @Override
    public void delete(String realmGuid, String orgGuid) {
        realmOrgRepo.deleteByRealmGuidAndOrgGuid(realmGuid, orgGuid);
    }

    @Override
    public List<RealmOrg> getByRealmGuid(String realmGuid) {
        return realmOrgRepo.findByRealmGuid(realmGuid);
    }

    @Override
    public List<String> getOrgGuidsByRealmGuid(String realmGuid) {
        return realmOrgRepo.findOrgGuidsByRealmGuid(realmGuid);
    }

    @Override
    public int countByRealmGuid(String guid) {
        return realmOrgRepo.countByRealmGuid(guid);
    }

    @Override
    public List<Org> getOrgsByRealmGuid(String realmGuid) {
        return realmOrgRepo.getOrgsByRealm(realmGuid);
    }


    @Override
    public List<String> getSameRealmUnit(String orgGuid) {
        return realmOrgRepo.findOrgGuidByOrgGuid(orgGuid);
    }


    @Override
    public String getRealmGuidByOrgUnitGuid(String unitGuid) {
        // A blank unit GUID returns null without querying the repository.
        if (StringUtil.isBlank(unitGuid)) {
            return null;
        } else {
            return realmOrgRepo.getRealmGuidByOrgGuid(unitGuid);
        }
    }

    @Override
    public boolean exist(String realmGuid, String orgGuid) {


        long count = 0;
        // The org GUID is required, while a blank realm GUID widens the check to any realm:
        // exist(null, "A") is true if A is linked to any realm at all.
        if (StringUtils.isBlank(orgGuid)) {
            throw new BusinessException("无法判断单位是否有域,因为没有传入单位的Guid");
        }
        if (StringUtils.isBlank(realmGuid)) {
            count = realmOrgRepo.countByOrgGuid(orgGuid);
        } else {
            count = realmOrgRepo.countByRealmGuidAndOrgGuid(realmGuid, orgGuid);
        }
        if (count > 0) {
            return true;
        }

        return false;

    }

    @Override
    public void deleteByOrgGuid(String orgGuid) {
        // Removes every row for this org, whatever its realm.
        realmOrgRepo.deleteByOrgGuid(orgGuid);
    }
}
