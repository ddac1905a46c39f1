// Stand-in for the maker's framework (com.melnelor.bdf): Spring Data sort and page helpers (pageIndex 1-based).
package com.melnelor.bdf.spring.data;

import com.melnelor.bdf.base.common.helper.BeanHelper;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public class PageUtil {

    public static Sort getSort(String... properties) {
        return getSort(Sort.Direction.ASC, properties);
    }

    public static Sort getSort(Sort.Direction direction, String... properties) {
        return Sort.by(direction, properties);
    }

    public static Pageable getPageRequest(int pageIndex, int pageSize) {
        return getPageRequest(pageIndex, pageSize, Sort.unsorted());
    }

    public static Pageable getPageRequest(int pageIndex, int pageSize, Sort sort) {
        return PageRequest.of(Math.max(pageIndex - 1, 0), pageSize, sort == null ? Sort.unsorted() : sort);
    }

    @SuppressWarnings("unchecked")
    public static <T> Page<T> convertPage(Page<?> page, Class<T> cls) {
        return new PageImpl<>(BeanHelper.copyProperties(page.getContent(), cls), page.getPageable(), page.getTotalElements());
    }
}
