// Stand-in for the maker's framework (com.melnelor.bdf): JPQL queries with positional ?1..?n parameters over the EntityManager.
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes", "unchecked"})
public class GenericDao {
    private static final Pattern ORDER_BY = Pattern.compile("(?is)\\s+order\\s+by\\s.*$");
    private static final Pattern SELECT = Pattern.compile("(?is)^\\s*select\\s+(.+?)\\s+from\\s");

    @PersistenceContext
    private EntityManager entityManager;

    /** A page (pageIndex 0-based) of the query's results, counted by the same query. */
    public Page query(int pageIndex, int pageSize, Class entityClass, String jpql, Object... args) {
        Query query = bind(entityManager.createQuery(jpql, entityClass), args);
        List content = query.setFirstResult(pageIndex * pageSize).setMaxResults(pageSize).getResultList();
        String countJpql = ORDER_BY.matcher(jpql).replaceFirst("");
        Matcher select = SELECT.matcher(countJpql);
        countJpql = select.find() ? "select count(" + select.group(1) + ") from " + countJpql.substring(select.end())
                : "select count(*) " + countJpql;
        Number total = (Number) bind(entityManager.createQuery(countJpql), args).getSingleResult();
        return new PageImpl(content, PageRequest.of(pageIndex, pageSize), total.longValue());
    }

    public List query(Class entityClass, String jpql, Object... args) {
        return bind(entityManager.createQuery(jpql, entityClass), args).getResultList();
    }

    private static Query bind(Query query, Object... args) {
        for (int i = 0; i < args.length; i++) {
            query.setParameter(i + 1, args[i]);
        }
        return query;
    }
}
