// Stand-in for the maker's framework (com.melnelor.bdf): the generic domain service of an entity type.
package com.melnelor.bdf.springboot.domain.springdata;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;

@SuppressWarnings("rawtypes")
public interface GenericDmn<T, ID> {
    String getEntityName();

    T save(T entity);

    T getByGuid(String guid);

    T loadByGuid(String guid);

    T getById(ID id);

    T loadById(ID id);

    List findByGuids(Collection<String> guids);

    List findByIds(Collection<ID> ids);

    List findAll();

    List findAll(Sort sort);

    void delete(T entity);

    void deleteByGuid(String guid);

    void deleteByGuids(Collection<String> guids);

    void changeSortUp(String guid);

    void changeSortDown(String guid);
}
