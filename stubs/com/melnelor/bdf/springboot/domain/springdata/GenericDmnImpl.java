// Stand-in for the maker's framework (com.melnelor.bdf): the generic domain service over a GuidCrudRepository, with sorting through hooks.
package com.melnelor.bdf.springboot.domain.springdata;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.util.base.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Sort;

@Transactional
@SuppressWarnings("rawtypes")
public abstract class GenericDmnImpl<T, ID> implements GenericDmn<T, ID> {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public abstract String getEntityName();

    public abstract GuidCrudRepository<T, ID> getRepository();

    @Override
    public T save(T entity) {
        return getRepository().save(entity);
    }

    @Override
    public T getByGuid(String guid) {
        return StringUtil.isBlank(guid) ? null : getRepository().findByGuid(guid);
    }

    @Override
    public T loadByGuid(String guid) {
        if (guid == null) {
            throw new BusinessException("无法载入{0}：guid=null", getEntityName());
        }
        T entity = getByGuid(guid);
        if (entity == null) {
            throw new BusinessException("guid=[{0}]的{1}不存在", guid, getEntityName());
        }
        return entity;
    }

    @Override
    public T getById(ID id) {
        return id == null ? null : getRepository().findById(id).orElse(null);
    }

    @Override
    public T loadById(ID id) {
        T entity = getById(id);
        if (entity == null) {
            throw new BusinessException("id=[{0}]的{1}不存在", id, getEntityName());
        }
        return entity;
    }

    @Override
    public List findByGuids(Collection<String> guids) {
        return guids == null || guids.isEmpty() ? new ArrayList() : getRepository().findByGuidIn(guids);
    }

    @Override
    public List findByIds(Collection<ID> ids) {
        return ids == null || ids.isEmpty() ? new ArrayList() : getRepository().findAllById(ids);
    }

    @Override
    public List findAll() {
        return getRepository().findAll();
    }

    @Override
    public List findAll(Sort sort) {
        return getRepository().findAll(sort);
    }

    @Override
    public void delete(T entity) {
        getRepository().delete(entity);
    }

    @Override
    public void deleteByGuid(String guid) {
        delete(loadByGuid(guid));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deleteByGuids(Collection<String> guids) {
        getRepository().deleteAll(findByGuids(guids));
    }

    @Override
    public void changeSortUp(String guid) {
        changeSort(guid, -1);
    }

    @Override
    public void changeSortDown(String guid) {
        changeSort(guid, 1);
    }

    /** Swaps sort values with the neighbour in scope (step -1: previous, 1: next); on equal values the moved one takes the neighbour's plus step. */
    private void changeSort(String guid, int step) {
        List<T> scope = getEntityInScope(guid);
        int index = 0;
        while (index < scope.size() && !equal(scope.get(index), guid)) {
            index++;
        }
        int other = index + step;
        if (index == scope.size() || other < 0 || other >= scope.size()) {
            return;
        }
        T moved = scope.get(index);
        T neighbour = scope.get(other);
        Integer movedValue = getSortValue(moved);
        Integer neighbourValue = getSortValue(neighbour);
        if (Objects.equals(movedValue, neighbourValue)) {
            setSortValue(moved, (neighbourValue == null ? 0 : neighbourValue) + step);
        } else {
            setSortValue(moved, neighbourValue);
            setSortValue(neighbour, movedValue);
            save(neighbour);
        }
        save(moved);
    }

    /** The entities the one with that guid is sorted among, in order. */
    public List<T> getEntityInScope(String guid) {
        throw new BusinessException("{0}不支持排序", getEntityName());
    }

    public boolean equal(T entity, String guid) {
        throw new BusinessException("{0}不支持排序", getEntityName());
    }

    public Integer getSortValue(T entity) {
        throw new BusinessException("{0}不支持排序", getEntityName());
    }

    public void setSortValue(T entity, Integer value) {
        throw new BusinessException("{0}不支持排序", getEntityName());
    }
}
