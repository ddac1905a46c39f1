/*
 * Static helpers with no shared state. They copy a field reflectively, page a list in memory,
 * remove duplicates while keeping order, find an element by a property value, and convert through
 * fastjson or PageUtil.
 */
package com.melnelor.dasc.util;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.spring.data.PageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.Page;
import org.springframework.util.ReflectionUtils;

public class BeanUtil {

    /** 把source的fieldName属性值复制到target */
    public static void updateEntity(Object target, Object source, String fieldName) throws IllegalAccessException {
        // findField also searches superclasses, so an inherited field is found. makeAccessible
        // then opens private fields for get and set.
        Field from = ReflectionUtils.findField(source.getClass(), fieldName);
        Field to = ReflectionUtils.findField(target.getClass(), fieldName);
        if (from == null || to == null) {
            throw new IllegalArgumentException("属性不存在：" + fieldName);
        }
        ReflectionUtils.makeAccessible(from);
        ReflectionUtils.makeAccessible(to);
        to.set(target, from.get(source));
    }

    /** 内存分页，pageNumber从0开始 */
    public static <T> List<T> getSubList(List<T> list, int pageNumber, int pageSize) {
        // For example, pageNumber 2 and pageSize 10 on 25 items give from 20 and return items 20
        // to 24. pageNumber 3 gives from 30, which is past the end, so the result is empty.
        int from = pageNumber * pageSize;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        // The range is copied into a new list, so the result is not a view backed by the source
        // list.
        return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
    }

    /** 原地去重，保持顺序 */
    public static void removeDuplicate(List<String> list) {
        if (list != null) {
            // LinkedHashSet keeps the first occurrence of each value in order, so [b, a, b]
            // becomes [b, a]. Clearing and refilling changes the caller's own list object.
            Collection<String> distinct = new LinkedHashSet<>(list);
            list.clear();
            list.addAll(distinct);
        }
    }

    /** 集合中第一个propertyName属性等于value的元素，没有则返回null */
    public static <T> T find(Collection<T> coll, String propertyName, Object value) {
        for (T item : coll) {
            // Null elements are skipped. A property whose value is null matches a null value
            // argument.
            if (item != null && Objects.equals(new BeanWrapperImpl(item).getPropertyValue(propertyName), value)) {
                return item;
            }
        }
        return null;
    }

    public static <T> T map2Entity(Map<String, String> map, Class<T> cls) {
        // The map goes through JSON text so that fastjson maps its keys onto the properties of
        // cls.
        return JSON.parseObject(JSON.toJSONString(map), cls);
    }

    public static Page convertPage(Page page, Class<?> cls) {
        return PageUtil.convertPage(page, cls);
    }
}
