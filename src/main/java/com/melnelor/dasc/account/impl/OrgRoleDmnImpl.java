/*
 * Manages the records that link an org to a role, passing queries to OrgRoleRepo and using the
 * inherited save and loadByGuid for writes and lookups by guid. Records are found by the (orgGuid,
 * roleGuid) pair. get returns null when no record matches, load throws BusinessException, and add
 * inserts only when get finds nothing. The last four methods define the reordering scope as every
 * record of one org. They also expose sortNo as the sort value and the guid as the identity.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgRole;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRoleRepo;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class OrgRoleDmnImpl extends GenericDmnImpl<OrgRoleEntity, Integer> implements OrgRoleDmn {

	@Autowired
    OrgRoleRepo orgRoleRepo;

	@Override
	public String getEntityName() {
		// This name fills the {2} slot of the error message built by load.
		return "机构岗位关系";
	}

	public GuidCrudRepository<OrgRoleEntity, Integer> getRepository() {
		return orgRoleRepo;
	}

    /**
     * Returns the first element of the repository list, or null when it is null or empty. If
     * several records share the pair, the element picked depends on the order the repository
     * returns.
     */
    OrgRoleEntity findOneByOrgGuidAndRoleGuid(String orgGuid, String roleGuid) {
        OrgRoleEntity entity = null;
        List<OrgRoleEntity> entitys = orgRoleRepo.findByOrgGuidAndRoleGuid(orgGuid, roleGuid);
        if (CollectionUtil.isNotEmpty(entitys)) {
            entity = entitys.get(0);
        }
        return entity;
    }

    @Override
    public OrgRoleEntity get(String orgGuid, String roleGuid) {
        return findOneByOrgGuidAndRoleGuid(orgGuid, roleGuid);
    }
    
    @Override
    public OrgRoleEntity load(String orgGuid, String roleGuid) {
    	OrgRoleEntity entity = get(orgGuid, roleGuid);
    	if (entity == null) {
			throw new BusinessException("[orgGuid={0},roleGuid={1}]的{2}不存在",orgGuid,roleGuid,getEntityName());
		}
		return entity;
    }

	@Override
	public OrgRole add(String orgGuid, String roleGuid) {
		// The lookup comes first, so a repeated add with the same pair returns the stored record
		// instead of inserting a second row.
		OrgRoleEntity entity = get(orgGuid, roleGuid);
		if (entity == null) {
			entity = new OrgRoleEntity();
			entity.setOrgGuid(orgGuid);
			entity.setRoleGuid(roleGuid);
			this.save(entity);
		}
		return entity;
	}

	@Override
	public OrgRole add(OrgRole ore) {
		// Only the two guids of ore are used; its other fields are ignored and ore must not be
		// null.
		return this.add(ore.getOrgGuid(), ore.getRoleGuid());
	}

	@Override
	public List<Role> getRolesByOrg(String orgGuid) {
		return orgRoleRepo.getRolesByOrgGuid(orgGuid);
	}

	@Override
	public List<OrgRoleEntity> getByOrgGuid(String orgGuid) {
		// Results come back ordered by sortNo, the same field that getSortValue and setSortValue
		// read and write.
		Sort sort = PageUtil.getSort("sortNo");
		return orgRoleRepo.findByOrgGuid(orgGuid,sort) ;
	}

	@Override
	public Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageRequest) {
		return orgRoleRepo.getRolesCanAddToOrg(orgGuid, pageRequest);
	}

    @Override
    public Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageRequest) {
        return orgRoleRepo.getRolesCanAddToOrg(orgGuid, searchContent, pageRequest);
    }

    @Override
	public Long deleteByOrgGuidAndRoleGuidIn(String orgGuid,List<String> roleGuids){
        return orgRoleRepo.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
    }

    @Override
    public List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes) {
        return orgRoleRepo.findOrgByRoleGuidAndOrgTypes(roleGuids, orgTypes);
    }

    @Override
    public List getOrgRoleExts(List<String> orgGuids) {
        return orgRoleRepo.findByOrgRoleExts(orgGuids);
    }

    public List<OrgRoleEntity> getEntityInScope(String identity) {
        // Loads the record by its guid and returns every record of that record's org, ordered by
        // sortNo. The scope of a given record is therefore its whole org.
        OrgRoleEntity orgRoleEntity = loadByGuid(identity);
        return getByOrgGuid(orgRoleEntity.getOrgGuid());
    }

    @Override
    public boolean equal(OrgRoleEntity entity, String identity) {
        // Records match on guid alone; the order of the arguments lets a null entity guid compare
        // as unequal instead of being dereferenced.
        return StringUtil.equals(identity, entity.getGuid());
    }

    @Override
    public Integer getSortValue(OrgRoleEntity entity) {
        return entity.getSortNo();
    }

    @Override
    public void setSortValue(OrgRoleEntity entity, Integer newSortNo) {
        entity.setSortNo(newSortNo);
    }
}
