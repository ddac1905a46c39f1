// Stand-in for the maker's framework (com.melnelor.bdf): the Spring Data base repository of guid entities.
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface GuidCrudRepository<T, ID> extends JpaRepository<T, ID> {
    T findByGuid(String guid);

    List<T> findByGuidIn(Collection<String> guids);
}
