// Stand-in for the maker's framework (com.melnelor.bdf): a filter that accepts what all its filters accept.
package com.melnelor.bdf.base.common.filter;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AndFilter implements Filter<Object> {
    private final Filter[] filters;

    public AndFilter(Filter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(Object object) {
        for (Filter filter : filters) {
            if (!filter.accept(object)) {
                return false;
            }
        }
        return true;
    }
}
