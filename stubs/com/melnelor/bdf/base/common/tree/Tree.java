// Stand-in for the maker's framework (com.melnelor.bdf): a forest under a virtual root, each element keyed by its guid property and hung under the element its parentGuid property names.
package com.melnelor.bdf.base.common.tree;

import com.melnelor.bdf.base.common.filter.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Tree<T, K> {
    private final boolean root;
    private final T data;
    private final K key;
    private Tree<T, K> parent;
    private final List<Tree<T, K>> children = new ArrayList<>();

    private Tree(boolean root, T data, K key) {
        this.root = root;
        this.data = data;
        this.key = key;
    }

    public Tree(List<T> datas) {
        this(true, null, null);
        Map<Object, Tree<T, K>> byKey = new HashMap<>();
        List<Tree<T, K>> nodes = new ArrayList<>();
        for (T d : datas) {
            Tree<T, K> node = new Tree<>(false, d, (K) read(d, "guid"));
            byKey.putIfAbsent(node.key, node);
            nodes.add(node);
        }
        for (Tree<T, K> node : nodes) {
            Object parentKey = read(node.data, "parentGuid");
            Tree<T, K> p = parentKey == null ? null : byKey.get(parentKey);
            (p == null || p == node ? this : p).add(node);
        }
    }

    private static Object read(Object bean, String property) {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        return wrapper.isReadableProperty(property) ? wrapper.getPropertyValue(property) : null;
    }

    private void add(Tree<T, K> child) {
        child.parent = this;
        children.add(child);
    }

    private Tree<T, K> copy() {
        Tree<T, K> c = new Tree<>(false, data, key);
        children.forEach(child -> c.add(child.copy()));
        return c;
    }

    /** The top nodes of this tree: the root's children, or this node. */
    private List<Tree<T, K>> tops() {
        return root ? children : Collections.singletonList(this);
    }

    public boolean isRoot() {
        return root;
    }

    public T getData() {
        return data;
    }

    public Tree<T, K> getParent() {
        return parent;
    }

    public List<T> getChildrenDatas() {
        List<T> list = new ArrayList<>();
        children.forEach(c -> list.add(c.data));
        return list;
    }

    public List<Tree<T, K>> getAncestors() {
        List<Tree<T, K>> list = new ArrayList<>();
        for (Tree<T, K> p = parent; p != null && !p.root; p = p.parent) {
            list.add(p);
        }
        return list;
    }

    public List<T> getAncestorDatas() {
        List<T> list = new ArrayList<>();
        getAncestors().forEach(a -> list.add(a.data));
        return list;
    }

    /** The node with that key below this one, or null. */
    public Tree<T, K> get(K key) {
        for (Tree<T, K> c : children) {
            Tree<T, K> found = key != null && key.equals(c.key) ? c : c.get(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A new tree of the subtrees of those keys (each with all its descendants). */
    public Tree<T, K> filter(Collection<K> keys) {
        Tree<T, K> result = new Tree<>(true, null, null);
        pick(tops(), keys, result);
        return result;
    }

    private static <T, K> void pick(List<Tree<T, K>> nodes, Collection<K> keys, Tree<T, K> into) {
        for (Tree<T, K> n : nodes) {
            if (keys.contains(n.key)) {
                into.add(n.copy());
            } else {
                pick(n.children, keys, into);
            }
        }
    }

    /** A new tree of the accepted nodes, each under its nearest accepted ancestor, else under the root. */
    public Tree<T, K> filter(Filter filter) {
        Tree<T, K> result = new Tree<>(true, null, null);
        keep(tops(), filter, result);
        return result;
    }

    private static <T, K> void keep(List<Tree<T, K>> nodes, Filter filter, Tree<T, K> into) {
        for (Tree<T, K> n : nodes) {
            Tree<T, K> target = into;
            if (filter.accept(n)) {
                target = new Tree<>(false, n.data, n.key);
                into.add(target);
            }
            keep(n.children, filter, target);
        }
    }

    /** This node's data (unless root) and all descendants', depth first. */
    public List<T> toDatas() {
        return filterToDatas(null, -1, true);
    }

    /** This node's data when containSelf, then descendants' down to level generations (-1: all), each if the filter (null: all) accepts its node. */
    public List<T> filterToDatas(Filter filter, int level, boolean containSelf) {
        List<T> list = new ArrayList<>();
        if (containSelf && !root && (filter == null || filter.accept(this))) {
            list.add(data);
        }
        collect(filter, level, list);
        return list;
    }

    public List<T> filterToDatas(Filter filter) {
        return filterToDatas(filter, 0, true);
    }

    private void collect(Filter filter, int level, List<T> list) {
        if (level == 0) {
            return;
        }
        for (Tree<T, K> c : children) {
            if (filter == null || filter.accept(c)) {
                list.add(c.data);
            }
            c.collect(filter, level < 0 ? level : level - 1, list);
        }
    }

    /** The data of the nodes with those keys, in tree order. */
    public List<T> filterToDatasByKeys(Collection<K> keys) {
        Filter<Tree<T, K>> byKeys = node -> keys.contains(node.key);
        return filterToDatas(byKeys, -1, true);
    }

    /** Takes the node with that key, and its subtree, out of this tree. */
    public Tree<T, K> remove(K key) {
        Tree<T, K> node = get(key);
        if (node != null) {
            node.parent.children.remove(node);
        }
        return node;
    }

    /** Takes every node below this one that the filter accepts, with its subtree, out of this tree. */
    public void prune(Filter filter) {
        children.removeIf(filter::accept);
        children.forEach(c -> c.prune(filter));
    }
}
