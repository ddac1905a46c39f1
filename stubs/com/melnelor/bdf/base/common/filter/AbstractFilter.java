// Stand-in for the maker's framework (com.melnelor.bdf): base of typed filters.
package com.melnelor.bdf.base.common.filter;

public abstract class AbstractFilter<T> implements Filter<T> {
    @Override
    public abstract boolean accept(T object);
}
