/*
 * Serves every role from a Spring cache named allRoles, which holds two entries: a flat list and a
 * tree built from that list. Any role add, delete or change event empties the whole cache, so the
 * next read goes back to the repository.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.dasc.account.api.RoleCache;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.api.account.RoleAddedEvent;
import com.melnelor.dcc.security.api.account.RoleChangedEvent;
import com.melnelor.dcc.security.api.account.RoleDeletedEvent;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class RoleCacheImpl  implements RoleCache {

    @Autowired
    RoleRepo roleRepo;

    private Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "sortNo", "roleName");


    @Override
    @Cacheable(value = "allRoles", key = "'list'")
    public List<Role> listAll() {
        // Sorting happens in the repository query, so the cached list is ordered by sortNo and
        // then roleName, both ascending.
        return BeanHelper.copyProperties(roleRepo.findAll(defaultSort), RoleDTO.class);
    }

    @Override
    @Cacheable(value = "allRoles", key = "'tree'")
    public Tree<Role, String> treeAll() {
        // Under Spring's default proxy-based caching, this call to listAll on the same instance
        // skips the cache, so the role list is read again whenever the tree entry is missing.
        return new Tree<>(listAll());
    }

    /**
     * The eviction annotation does all the work; allEntries=true drops both the 'list' and 'tree'
     * keys for each of the three events.
     */
    @EventListener({RoleAddedEvent.class, RoleDeletedEvent.class, RoleChangedEvent.class})
    @CacheEvict(cacheNames = "allRoles", allEntries = true)
    public void clearAllCache() {
    }
}
