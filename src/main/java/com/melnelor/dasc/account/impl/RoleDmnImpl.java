/*
 * Domain service for roles that mixes cached and stored data. Most read queries take the whole
 * role tree from roleCache via treeAll() and narrow it with an anonymous AbstractFilter. Paged
 * variants then slice the filtered list in memory. Other reads go to roleRepo or to JPQL run
 * through genericDao. Writes go through the inherited save, and add, modify and deleteByGuid each
 * publish a matching application event afterwards. The fixed role-type and mutex-type tables,
 * defaultSort and normalizeRoleTypeValues are shared by nearly every query, so a change to any of
 * them alters many methods at once.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.filter.AbstractFilter;
import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.base.common.type.BaseType;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.SqlUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RoleCache;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.account.RoleAddedEvent;
import com.melnelor.dcc.security.api.account.RoleChangedEvent;
import com.melnelor.dcc.security.api.account.RoleDeletedEvent;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RoleDmnImpl extends GenericDmnImpl<RoleEntity, Integer> implements RoleDmn {
    Logger log = LoggerFactory.getLogger(getClass());
    @Autowired
    RoleRepo roleRepo;
    @Autowired
    RoleCache roleCache;
    @Autowired
    GenericDao genericDao;
    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
    @Autowired
    ApplicationEventPublisher applicationEventPublisher;
    @Autowired
    RealmDmn realmDmn;

    /**
     * Mutex type codes 0 to 3 with their display labels; the whole list goes to the form as
     * "mutexTypes", and add defaults a missing mutex type to code 0.
     */
    private List<BaseType> allMutexTypes = new ArrayList<BaseType>(){{
        add(new BaseType(0,"不互斥"));
        add(new BaseType(1,"配置"));
        add(new BaseType(2,"安全"));
        add(new BaseType(3,"审计"));
    }};

    /**
     * Role type codes 1 to 4 with display labels; getRoleTypes picks entries from here by code.
     */
    private List<BaseType> allRoleTypes = new ArrayList<BaseType>(){{
        add(new BaseType(1, "系统角色"));
        add(new BaseType(2, "岗位角色"));
        add(new BaseType(3, "业务角色"));
        add(new BaseType(4, "职位"));
    }};
    /**
     * The same four role type codes as plain integers. normalizeRoleTypeValues returns this very
     * instance as the default, so no caller may add to or remove from what it gets back.
     */
    private List<Integer> allRoleTypeValues = new ArrayList<Integer>(){{
        add(1);
        add(2);
        add(3);
        add(4);
    }};
    private final String NULL = "null";

    @Override
    public String getEntityName() {
        return "角色";
    }

    public GuidCrudRepository<RoleEntity, Integer> getRepository() {
        return roleRepo;
    }

    /**
     * Maps each requested code to its labelled entry, keeping the request order. Null gives an
     * empty list, unknown codes are dropped and a repeated code appears twice; for example [3, 1]
     * yields the entry for 3 and then the entry for 1.
     */
    public List getRoleTypes(List<Integer> roleTypeValues) {
        List<BaseType> result = new ArrayList<>();
        if(roleTypeValues==null) return result;
        List<BaseType> allTypes = this.allRoleTypes;
        for(Integer value:roleTypeValues){
            for(BaseType type:allTypes){
                if(type.getType()==value)
                    result.add(type);
            }
        }
        return result;
    }

    /**
     * Served from roleCache rather than the repository; the filter-based queries below all start
     * from treeAll().
     */
    @Override
    public List<Role> listAll() {
        return roleCache.listAll();
    }
    
    @Override
    public Tree<Role, String> treeAll() {
        return roleCache.treeAll();
    }
    
    /**
     * Picks the role types a form may offer. A blank realm allows only type 1. A realm without a
     * role allows all four. A realm with a role allows just that role's own type, loaded by guid.
     * When roleTypes is non-empty the result is intersected with it: realm "r1", no role and
     * roleTypes [2, 5] give [1, 2, 3, 4] and then [2]. prepareAdd passes the parent guid as
     * roleGuid, so a child is limited to its parent's type.
     */
    public List<Integer> getAvailableRoleTypes(String realmGuid, String roleGuid, List<Integer> roleTypes){
        List<Integer> availableTypes = new ArrayList<>();
        if(StringUtils.isBlank(realmGuid)){
            availableTypes.add(1);
        }else if(StringUtils.isBlank(roleGuid)){
            // Copies the shared list, so the retainAll below never changes allRoleTypeValues.
            availableTypes.addAll(this.allRoleTypeValues);
        }else{
            RoleEntity role = loadByGuid(roleGuid);
            availableTypes.add(role.getRoleType());
        }
        if(CollectionUtil.isNotEmpty(roleTypes)){
            availableTypes.retainAll(roleTypes);
        }
        return availableTypes;
    }

    /**
     * Builds the form model. "defaults" holds parentGuid and is present only when parentGuid is
     * non-blank. "roleTypes" are the labelled entries for availableTypes, and "mutexTypes" is
     * always the full table.
     */
    protected Map genPrepareResult(String parentGuid, List<Role> parents, List<Integer> availableTypes) {
        Map<String, Object> result = new HashMap<>();
        if(StringUtils.isNotBlank(parentGuid)) {
            Map<String, Object> defaults = new HashMap<>();
            defaults.put("parentGuid", parentGuid);
            result.put("defaults", defaults);
        }
        result.put("parents", parents);
        result.put("roleTypes", getRoleTypes(availableTypes));
        result.put("mutexTypes", this.allMutexTypes);
        return result;
    }
    
    /**
     * A blank realm guid stands for the public scope, where roles carry a null realmGuid.
     */
    public boolean isPublic(String realm) {
        return StringUtil.isBlank(realm);
    }
    
    /**
     * In public scope a node passes only if its realmGuid is null. Otherwise its realmGuid must
     * equal realmGuid exactly. In both cases its type must be in roleTypes, and a null roleTypes
     * rejects every node. A role with an empty but non-null realm never passes in public scope.
     */
    public Tree<Role, String> treeByRealmAndRoleTypes(Tree<Role, String> tree, String realmGuid, List<Integer> roleTypes) {
    	
    	final boolean isPublic = isPublic(realmGuid);
        Filter filter = new AbstractFilter<Tree<Role, String>>() {
            @Override
            public boolean accept(Tree<Role, String> node) {
                Role role = node.getData();
                if (isPublic) {
                	if (role.getRealmGuid() == null) {
                		if (roleTypes == null || !roleTypes.contains(role.getRoleType())) {
                			return false;
                		}
                		return true;
                	}
                } else {
	                if (realmGuid.equals(role.getRealmGuid()) ) {
	                	if (roleTypes == null || !roleTypes.contains(role.getRoleType())) {
	                		return false;
	                	}
	                	return true;
	                }
                }
                return false;
            }
        };
        return tree.filter(filter);
    }
    
    public List<Role> listByRealmAndRoleTypes(String realmGuid, List<Integer> roleTypes) {
    	return treeByRealmAndRoleTypes(treeAll(), realmGuid, roleTypes).toDatas();
    }

    /**
     * Parent candidates for an existing role are roles in its realm with the type
     * getAvailableRoleTypes allows. The role's own node is removed from that tree so it cannot be
     * offered as its own parent. No defaults entry is produced because null is passed as
     * parentGuid.
     */
    @Override
    public Map prepareModify(String guid) {
        Role child = loadByGuid(guid);
        String realmGuid = child.getRealmGuid();
        List<Integer> availableTypes = getAvailableRoleTypes(realmGuid, guid, null);
        Tree<Role, String> parentTree = treeByRealmAndRoleTypes(treeAll(), realmGuid, availableTypes);
        parentTree.remove(guid);
        return genPrepareResult(null,  parentTree.toDatas(), availableTypes);
    }

    @Override
    public Map prepareAdd(String realmGuid, String parentGuid, List<Integer> roleTypes) {
        // The loaded parent is discarded; the lookup runs only so the parent guid is checked
        // before anything else is computed.
        if(StringUtil.isNotBlank(parentGuid)) {
        	loadByGuid(parentGuid);
        }
        List<Integer> availableTypes = getAvailableRoleTypes(realmGuid, parentGuid, roleTypes);
        List<Role> parents;
        // Without a parent the candidate list is empty; with one it is the realm's roles of the
        // allowed types.
        if(StringUtil.isBlank(parentGuid)) {
            parents = Collections.emptyList();
        }else{
            parents = treeByRealmAndRoleTypes(treeAll(), realmGuid, availableTypes).toDatas();
        }
        return genPrepareResult(parentGuid, parents, availableTypes);
    }

    /**
     * Walks up the parent chain recursively, appending each ancestor nearest first to parentRoles.
     * It stops at a role whose parentGuid is null or empty and returns the same list it was given.
     */
    private ArrayList<Role> checkAndAddRole(Role role, ArrayList<Role> parentRoles){
        if(role.getParentGuid() == null || StringUtils.isEmpty(role.getParentGuid())){
            return parentRoles;
        }else{
            String parentGuid = role.getParentGuid();
            Role parentRole = BeanHelper.copyProperties(roleRepo.findByGuid(parentGuid), Role.class);
            parentRoles.add(parentRole);
            return checkAndAddRole(parentRole, parentRoles);
        }
    }

    @Override
    public Role add(Role role) {
        // A role type is mandatory, while a missing mutex type defaults to 0 before field
        // validation runs.
        if(role.getRoleType()==null) {
            throw new BusinessException("角色类型不能为空");
        }
        if(role.getMutexType()==null){
            role.setMutexType(0);
        }
        this.fieldValidateDefinitionDmn.validate(role,getEntityName());
        // Accepts either an entity or any Role; a non-entity is copied into a new RoleEntity
        // before saving.
        RoleEntity entity = this.save((role instanceof RoleEntity ? (RoleEntity)role : BeanHelper.copyProperties(role, RoleEntity.class)));
        // Published after save, so the event carries the stored entity that is also returned.
        applicationEventPublisher.publishEvent(new RoleAddedEvent(entity));
        return entity;
    }

    /**
     * Builds a copy name from the role name plus DUPLICATE_SUFFIX and counts stored names starting
     * with it. A count of 0 or less leaves the prefix as is; otherwise the count is appended. For
     * example, with two names already carrying the prefix, the result is the prefix followed by
     * "2".
     */
    String genDuplicatedRoleName(Role role){
        String newNamePrefix = role.getRoleName() +DUPLICATE_SUFFIX;
        long count = countByRoleNamePrefix(newNamePrefix);
        if (count < 1) {
            count = 0;
        }
        if (count != 0) {
            newNamePrefix += count;
        }
        return newNamePrefix;
    }

    final String DUPLICATE_SUFFIX="-副本";
    @Override
    public Role duplicate(Role role, String newRealmGuid) {
        // id and guid are left out of the copy, so add stores a new record instead of overwriting
        // the source.
        RoleEntity newRole = BeanHelper.copyProperties(role,RoleEntity.class, "id", "guid");
        // When a target realm is given it is first looked up through realmDmn, then set; otherwise
        // the copy keeps the source role's realm.
        if(StringUtils.isNotBlank(newRealmGuid)) {
            realmDmn.loadByGuid(newRealmGuid);
            newRole.setRealmGuid(newRealmGuid);
        }
        newRole.setRoleName(genDuplicatedRoleName(role));
        // Going through add applies the same type check, validation and added event as a normal
        // creation.
        return add(newRole);
    }

    @Override
    public void deleteByGuid(String guid) {
    	// The deleted event carries only the guid, published after the base delete returns.
    	super.deleteByGuid(guid);
    	applicationEventPublisher.publishEvent(new RoleDeletedEvent(guid));
        
    }

    /**
     * Only parentGuid, mutexType, roleName, remark and sortNo are taken from the dto; roleType and
     * realmGuid of the stored entity stay unchanged.
     */
    @Override
    public Role modify(Role dto) {
        RoleEntity entity = loadByGuid(dto.getGuid());
        entity.setParentGuid(dto.getParentGuid());
        entity.setMutexType(dto.getMutexType());
        entity.setRoleName(dto.getRoleName());
        entity.setRemark(dto.getRemark());
        entity.setSortNo(dto.getSortNo());
        // When the dto has no realm, validation runs with realmGuid passed in the list argument of
        // the four-argument validate; otherwise the plain two-argument validation runs.
        if(dto.getRealmGuid()==null){
            this.fieldValidateDefinitionDmn.validate(entity, getEntityName(),null, Arrays.asList("realmGuid"));
        }else{
            this.fieldValidateDefinitionDmn.validate(entity,getEntityName());
        }

        this.save(entity);
        applicationEventPublisher.publishEvent(new RoleChangedEvent(entity));
        return entity;
    }
    
    @Override
    public List listAvailableRolesByOrg(String orgGuid) {
    	return null;
    }
    
    /**
     * Matches roleName exactly and requires the type to be in the normalized types. A null
     * withinRoleGuid means no guid restriction; a non-empty one also requires the role's guid to
     * be in it; an empty one rejects every role.
     */
    @Override
    public List<Role> listByNameAndRolesAndTypes(String roleName, final Collection<String> withinRoleGuid,final List<Integer> roleTypes) {
    	final List<Integer> Types = normalizeRoleTypeValues(roleTypes);
    	Filter filter = new AbstractFilter<Tree<Role, String>>() {
            @Override
            public boolean accept(Tree<Role, String> node) {
                Role role = node.getData();
                if (withinRoleGuid == null) {
                	 if ( !roleName.equals(role.getRoleName())) {return false;}
                 	if (Types == null || !Types.contains(role.getRoleType())) {return false;}
                 	return true;
                }
                
                if (withinRoleGuid.size() > 0) {
	               	 if ( !roleName.equals(role.getRoleName())) {return false;}
	               	 if (!withinRoleGuid.contains(role.getGuid())) {return false;}
	                	if (Types == null || !Types.contains(role.getRoleType())) {return false;}
	                	 return true;
                }
                
            	return false;
            	
            }
    	};
    	
    	return treeAll().filter(filter).toDatas();
    }
    
    /**
     * An empty or null roleGuids returns a fresh empty list before the tree is read. Otherwise
     * withinRoleGuids works as in listByNameAndRolesAndTypes: null means no restriction, non-empty
     * restricts, and empty matches nothing.
     */
    @Override
    public List<Role> listByRolesAndTypes(Collection<String> roleGuids, final Collection<String> withinRoleGuids, final List<Integer> roleTypes) {
    	
    	final List<Integer> Types = normalizeRoleTypeValues(roleTypes);
    	if (CollectionUtils.isEmpty(roleGuids)) {
    		return new ArrayList<>();
    	}
    	Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role role = node.getData();
    			if (withinRoleGuids == null) {
    				if ( !roleGuids.contains(role.getGuid())) {return false;}
    				if (Types == null || !Types.contains(role.getRoleType())) {return false;}
    				return true;
    			}
    			if (withinRoleGuids.size() > 0) {
    				if ( !roleGuids.contains(role.getGuid())) {return false;}
    				if (!withinRoleGuids.contains(role.getGuid())) {return false;}
    				if (Types == null || !Types.contains(role.getRoleType())) {return false;}
    				return true;
    			}
    			return false;

    		}
    	};

    	return treeAll().filter(filter).toDatas();
    }
    
    /**
     * Ascending by sortNo, then roleName; used for every page request and sorted repository query
     * here.
     */
    private Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "sortNo","roleName");

    @Override
    public Page<Role> pageAll(int pageIndex, int pageSize) {
    	// Paging is done in memory: the total is the full list size taken before slicing, then
    	// BeanUtil.getSubList cuts out the requested page.
    	List<Role> roles = treeAll().toDatas();
		Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize, defaultSort);
		int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());
		return new PageImpl<>(roles, pageable, size);
    }
    
    /**
     * roleType must not be null, because the filter calls contains on it directly. The int
     * overload below normalizes first, and so does pageByRealmsAndTypes.
     */
    public Page<Role> pageByTypes(Pageable pageable, final List<Integer> roleType) {
    	Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role role = node.getData();
    			return roleType.contains(role.getRoleType());
    			
    		}
    	};
    	List<Role> roles = treeAll().filter(filter).toDatas();
    	int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());
		return new PageImpl<>(roles, pageable, size);
    }
    
    @Override
    public Page<Role> pageByTypes(int pageIndex, int pageSize, List<Integer> roleTypes) {
    	return pageByTypes(PageUtil.getPageRequest(pageIndex, pageSize, defaultSort), normalizeRoleTypeValues(roleTypes));
    	
    }
    @Override
    public List<Role> listByName(String roleName) {
    	return roleRepo.findByRoleName(roleName, defaultSort);
    }
	@Override
	public List<Role> listByNames(List<String> roleNames) {
		// A null list returns every role, while an empty list returns nothing.
		if (roleNames == null) {
			return findAll();
		}
		if (CollectionUtils.isEmpty(roleNames)) {
			return Collections.emptyList();
		}
		return roleRepo.findByRoleNameIn(roleNames, defaultSort);
	}
    
    public Role getOneByName(String roleName) {
    	return roleRepo.findOneByRoleName(roleName);
    }
    
	@Override
	public Page<Role> pageSearch(int pageIndex, int pageSize, Integer type, String condition,
			Collection<String> realmGuids) {
		
		// pageIndex is taken as 1-based and turned 0-based, with anything up to 1 becoming 0. A
		// pageSize of 0 or less means unpaged, handled below.
		pageIndex = pageIndex <= 0 ? 0 : pageIndex - 1;
		pageSize = pageSize <= 0 ? 0 : pageSize;
		// Each space-separated term of the escaped condition becomes its own positional parameter
		// wrapped in % signs. It is matched against id as text, lower-cased roleName and
		// lower-cased remark, and the groups for all terms are ORed together.
		String[] strArray = StringUtil.split(SqlUtil.escapeParam(condition), " ");
		StringBuilder jpql = new StringBuilder("from RoleEntity where 1=1 and (");
		List<Object> args = new ArrayList<>();
		int index = 1;
		if (!ArrayUtil.isEmpty(strArray)) {
			for (; index < strArray.length + 1; index++) {
				args.add("%" + strArray[index - 1] + "%");
				jpql.append("(concat(id,'') like ?").append(index)
    						.append(" or lower(roleName) like ?").append(index).append(" or lower(remark) like ?").append(index).append(") or ");
			}
			// Cuts the trailing "or " left by the loop and closes the group. For condition "ab cd"
			// this gives args "%ab%" and "%cd%", bound to ?1 and ?2 inside one parenthesised OR.
			jpql.delete(jpql.lastIndexOf("or"), jpql.length() ).append(")");
		} else {
			// Without terms the group becomes a no-op "1=1)" and index stays 1, so the type and
			// realm parameters start numbering at ?1.
			jpql.append("1=1)");
		}
    	// index is one past the last term parameter here, so the type and realm parameters
    	// continue the numbering.
    	if (type != null) {
    		args.add(type);
    		jpql.append(" and roleType = ?").append(index);
    		index++;
    	}
    	if(!CollectionUtils.isEmpty(realmGuids)) {
    		args.add(realmGuids);
    		jpql.append(" and realmGuid in ?").append(index);
    	}
    	jpql.append(" order by roleName asc ");
    	Page<Role> page = null;
    	// Paged queries go through the paged genericDao call; otherwise all matches are wrapped in
    	// a single unpaged PageImpl.
    	if (pageSize > 0) {
    		page = genericDao.query(pageIndex, pageSize, RoleEntity.class, jpql.toString(), args.toArray());
    	} else {
    		page = new PageImpl<>(genericDao.query(RoleEntity.class, jpql.toString(), args.toArray()));
    	}
		return page;
	}

	@Override
	public List<Role> listRoleChildPrepare(List<String> roleGuids, List<Integer> roleTypes) {
		// Without roles to exclude this is plain listByTypes; otherwise it returns roles of the
		// normalized types whose guid is not among roleGuids.
		if(CollectionUtils.isEmpty(roleGuids)) {
			return this.listByTypes(roleTypes);
		}
		final List<Integer> Types = normalizeRoleTypeValues(roleTypes);	
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role role = node.getData();
    			if (Types == null || !Types.contains(role.getRoleType())) {return false;}
    			if (roleGuids.contains(role.getGuid())) {return false;}
    			return true;
    		}
    	};
		
		return treeAll().filter(filter).toDatas();
	}

	@Override
	public List<RoleDTO> listByRealmGuids(List<String> realmGuids) {
		
		 
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role role = node.getData();
    			// A null or empty realm list means no realm restriction; either way only types 1
    			// to 4 pass. The result is copied into RoleDTO instances.
    			if( CollectionUtils.isEmpty(realmGuids)) {
    				//realmGuids为null或者realmsGuids为空 角色的roleType为1,2,3,4
    				return allRoleTypeValues.contains(role.getRoleType());
    			}else {
    				//realmGuids为非空 角色的roleType为1,2,3,4
    				if (realmGuids.contains(role.getRealmGuid()) && allRoleTypeValues.contains(role.getRoleType())) {
        				return true;
        			}
				}
    			return false;
    		}
    	};
    	
		return BeanHelper.copyProperties(treeAll().filter(filter).toDatas(), RoleDTO.class);
	}
	@Override
	public List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> roleTypes,Boolean includePubRole) {
		List<Integer> types = normalizeRoleTypeValues(roleTypes);
		BeanUtil.removeDuplicate(realmGuids);
		// A null or empty realm list falls back to listByTypes over all realms. Otherwise
		// includePubRole chooses between two repository queries, both given the normalized types
		// and defaultSort.
		if(CollectionUtils.isEmpty(realmGuids)){
			return this.listByTypes(types);
		}
		if(includePubRole) {
			return roleRepo.getRolesByRealmGuidAndRoleType(realmGuids, types, defaultSort);
		}else {
			return roleRepo.findByRealmGuidInAndRoleTypeIn(realmGuids, types,defaultSort);
		}	
	}
	@Override
	public Page<Role> pageByRealmsAndTypes(int pageIndex, int pageSize, List<String> realmGuids, List<Integer> roleTypes) {
		Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize, defaultSort);
		final List<Integer> Types = normalizeRoleTypeValues(roleTypes);
		// A null first element is treated like no realm list and falls back to the type-only page.
		if(CollectionUtils.isEmpty(realmGuids) || realmGuids.get(0) == null) {
			return pageByTypes(pageable, Types);
		}
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role role = node.getData();
    			if(Types == null || !realmGuids.contains(role.getRealmGuid()) || !Types.contains(role.getRoleType())) {
    				return false;
    			}
    			return true;
    		}
    		
    	};
    	
    	List<Role> roles = treeAll().filter(filter).toDatas();
    	int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());
		return new PageImpl<>(roles, pageable, size);
	}
	
	@Override
	public List listByTypes(List<Integer> roleTypes) {
		final List<Integer> Types = normalizeRoleTypeValues(roleTypes);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role role = node.getData();
    			if (Types == null || !Types.contains(role.getRoleType())) {return false;}
    			return true;
    		}
    		
    	};
		
		return treeAll().filter(filter).toDatas();
	}

	/**
	 * Substitutes all four type codes when the list is null, empty or starts with null. Only the
	 * first element is checked: [null, 2] becomes [1, 2, 3, 4], while [2, null] is returned as
	 * given.
	 */
	private List<Integer> normalizeRoleTypeValues(List<Integer> roleTypeValues) {
		if(CollectionUtils.isEmpty(roleTypeValues) || roleTypeValues.get(0)  == null) {
			return this.allRoleTypeValues;
		} else {
			return roleTypeValues;
		}
	}
    /**
     * Keeps nodes whose parentGuid equals parentGuid, with two nulls counting as equal. Unlike the
     * other filters, it returns getChildrenDatas() of the filtered tree rather than toDatas().
     */
    public List<Role> listByParentGuid(final String parentGuid) {
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role p = node.getData();
    			
    			if(!StringUtil.equals(p.getParentGuid(),parentGuid)) {
    				return false;
    			}
    			
    			return true;
    		}
    	};
    	
    	
    	return treeAll().filter(filter).getChildrenDatas();
    }
    
    /**
     * Looks the node up in the cached tree, not the repository. It throws BusinessException for a
     * null guid and for a guid that has no node.
     */
    protected Tree<Role, String> loadTreeByGuid(String guid) {
        if(guid==null){
            throw new BusinessException("无法载入{0}：guid=null",getEntityName());
        }
        Tree<Role, String> node = treeAll().get(guid);
        if(node==null){
            throw new BusinessException("guid=[{0}]的{1}不存在",guid,getEntityName());
        }
        return node;
    }
	@Override
	public Role getParent(String guid) {
		// A root node has no parent, so null is returned rather than an exception.
		Tree<Role, String> node = loadTreeByGuid(guid).getParent();
		
		if (node == null) {
			return null;
		}
		return node.getData();
	}
	public Page<RoleDTO> pageChildren(int pageIndex, int pageSize, String parentRoleGuid) {
		// Database-side paging and sorting of one parent's children, limited to types 1 to 4 and
		// then converted to RoleDTO.
		Page<RoleEntity> page = roleRepo.findByParentGuidAndRoleTypeIn(parentRoleGuid, allRoleTypeValues, PageUtil.getPageRequest(pageIndex, pageSize, defaultSort));
		return PageUtil.convertPage(page, RoleDTO.class);
	}
	@Override
	public int countByRealmGuid(String guid) {	
		return roleRepo.countByRealmGuid(guid);
	}
	
	@Override
	public List<Role> listDirectChildren(String roleGuid, List<Integer> roleTypes) {
		final List<Integer> types = normalizeRoleTypeValues(roleTypes);
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			
    			Role role = node.getData();
    			// A blank roleGuid selects root roles, those with a null parentGuid; otherwise the
    			// parentGuid must equal roleGuid. The normalized type filter applies in both
    			// cases.
    			if (StringUtils.isBlank(roleGuid)) {
    				if (role.getParentGuid() != null) {
    					return false;
    				}
    				if(types == null || !types.contains(role.getRoleType())) {
    					return false;
    				}
    				return true;
				}
    			if(!roleGuid.equals(role.getParentGuid())) {
    				return false;
    			}
    			if(types == null || !types.contains(role.getRoleType())) {
				return false;
    			}
    			
    			return true;
    		}
    	};
    	
    	
    	return treeAll().filter(filter).toDatas();
    }
	
	@Override
	public List<Role> listByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid, List<Integer> roleTypes, List<String> roleGuids) {
		// The exclusion list always starts with the entry "-1", followed by the caller's guids
		// when there are any.
		final List<String> roleGuidsList = new ArrayList<>();
		roleGuidsList.add("-1");
		if (!CollectionUtils.isEmpty(roleGuids)) {
			roleGuidsList.addAll(roleGuids);
		}
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				// realmGuid must be non-null; roleTypes are normalized again for each node
				// visited.
				if (!realmGuid.equals(role.getRealmGuid()) || !normalizeRoleTypeValues(roleTypes).contains(role.getRoleType()) || roleGuidsList.contains(role.getGuid())) {
					return false;
				}
				return true;
			}
		};
		return treeAll().filter(filter).toDatas();
	}
	
	@Override
	public long countByRoleNamePrefix(String newNamePrefix) {
		// A blank prefix returns 0 without querying.
		if(StringUtils.isNotBlank(newNamePrefix)) {
			return roleRepo.countByRoleNamePrefix(newNamePrefix);
		}else {
			return 0;
		}
	}
	
	@Override
	public Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid,
			int roleType, List<String> existedRoleGuids, String searchContent) {
		return roleRepo.findByRoleTypeAndGuidNotInAndRealmGuid(roleType, existedRoleGuids, realmGuid, searchContent,pageable);
	}

	@Override
	public Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType) {
		return roleRepo.findByRoleTypeAndRealmGuid(roleType, realmGuid,pageable);
	}

	@Override
	public List<Role> listByMutexType(List<Integer> mutexTypes) {
		List<Role> roles = new ArrayList<>();
		// A null or empty mutexTypes returns an empty list without reading the tree.
		if(CollectionUtil.isNotEmpty(mutexTypes)){
			Filter filter = new AbstractFilter<Tree<Role, String>>() {
				@Override
				public boolean accept(Tree<Role, String> node) {
					Role role = node.getData();
					return mutexTypes.contains(role.getMutexType());
				}
			};
			return treeAll().filter(filter).toDatas();
		}
		return roles;
	}

	@Override
	public List<Role> listPublicRoles(List<Integer> roleTypes) {
		// roleTypes goes to the repository as given, without the normalization the other type
		// queries apply.
		return this.roleRepo.findPublic(roleTypes);
	}

	@Override
	public String genBasicMessageOfModify(String roleGuid) {
		Role role = this.loadByGuid(roleGuid);
		return genBasicMessageOfModify(role);
	}

    /**
     * Produces a fixed-format message with the role name, its guid and the chain of ancestor
     * names, leaving out the role itself.
     */
    @Override
    public String genBasicMessageOfModify(Role role) {
        String roleName = role.getRoleName();
        String roleGuid = role.getGuid();
        String parentPath = getRoleNameChain(role,false);
        return String.format("角色[%s]:唯一标识[%s]:上级角色[%s]",roleName,roleGuid,parentPath);
    }

    /**
     * Builds the chain by prepending each ancestor name followed by "/". For C under B under A,
     * showSelf true gives "A/B/C" and false gives "A/B/". At most 20 ancestors are added, and a
     * null role yields a single space.
     */
    @Override
    public String getRoleNameChain(Role role, boolean showSelf) {
        String result = " ";
        if(role != null) {
        	Role parentRole = this.getByGuid(role.getParentGuid());
        	StringBuffer sb = new StringBuffer();
            if (showSelf) {
                sb = new StringBuffer(role.getRoleName());
            }
            int loopTime = 0;
            while(parentRole!=null && loopTime<20){
                loopTime++;
                sb.insert(0, parentRole.getRoleName() + "/");
                parentRole = this.getByGuid(parentRole.getParentGuid());
            }
            result = sb.toString();
        }
        return result;
    }

	@Override
	public Page<Role> pageTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType, String searchContent) {
		return roleRepo.findByRoleTypeAndRealmGuid(roleType,realmGuid,pageable,searchContent);
	}

	/**
	 * In-memory counterpart of the repository query of the same name. existedRoleGuids and
	 * realmGuid must be non-null, and roleType is compared against the role's unboxed type.
	 */
	@Override
	public Page<Role> pageTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, int roleType,
			List<String> existedRoleGuids) {
		Filter filter = new AbstractFilter<Tree<Role, String>>() {

			@Override
			public boolean accept(Tree<Role, String> node) {
				Role role = node.getData();
				if (existedRoleGuids.contains(role.getGuid())) {
					return false;
				}
				if (roleType != role.getRoleType()) {
					return false;
				}
				if (!realmGuid.equals(role.getRealmGuid())) {
					return false;
				}
				return true;
			}

		};

		List<Role> roles = treeAll().filter(filter).toDatas();
		int size = roles.size();
		roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());
		return new PageImpl<>(roles, pageable, size);
	}
	@Override
	public List<Role> listByParentGuidInAndRoleTypeIn(Collection<String> roleGuids, List<Integer> roleTypes) {
		final List<Integer> Types = normalizeRoleTypeValues(roleTypes);	
		Filter filter = new AbstractFilter<Tree<Role, String>>() {
    		@Override
    		public boolean accept(Tree<Role, String> node) {
    			Role role = node.getData();
    			// A node passes when its parentGuid is in roleGuids and its type is among the
    			// normalized types.
    			if (roleGuids.contains(role.getParentGuid()) && Types != null && Types.contains(role.getRoleType())) {
    				return true;
    			}
    			else
    				return false;
    		}
    	};		
		return treeAll().filter(filter).toDatas();
	}

    @Override
    public List<String> getRoleNamesByParentRole(Role role){
        Set<String> roleNames = new HashSet<>();
        roleNames.add(role.getRoleName());
        List<Role> roles =  this.listByParentGuidInAndRoleTypeIn(Arrays.asList(role.getGuid()), null);
        if(roles.size() != 0 && roles != null){
            for (Role child: roles){
                roleNames.addAll(getRoleNamesByParentRole(child));
            }
        }
        return new ArrayList<>(roleNames);
    }
}
