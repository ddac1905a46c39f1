// Stand-in for the maker's framework (com.melnelor.bdf): a predicate on objects (tree nodes, as the callers use it).
package com.melnelor.bdf.base.common.filter;

public interface Filter<T> {
    boolean accept(T object);
}
