// Stand-in for the maker's framework (com.melnelor.bdf): bean copying helpers over Spring BeanUtils.
package com.melnelor.bdf.base.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public class BeanHelper {

    /** A new instance of cls with src's same-named properties; src itself when cls is an interface src implements. */
    public static <T> T copyProperties(Object src, Class<T> cls, String... ignoreProperties) {
        if (src == null) {
            return null;
        }
        if (cls.isInterface() && cls.isInstance(src)) {
            return cls.cast(src);
        }
        T target = BeanUtils.instantiateClass(cls);
        BeanUtils.copyProperties(src, target, ignoreProperties);
        return target;
    }

    /** Copies of every element; a raw list, so that it goes into a list of the class or of an interface it implements. */
    @SuppressWarnings("rawtypes")
    public static <T> List copyProperties(Iterable<?> src, Class<T> cls, String... ignoreProperties) {
        if (src == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (Object o : src) {
            list.add(copyProperties(o, cls, ignoreProperties));
        }
        return list;
    }

    public static <T> List<T> copyPropertyToList(Collection<?> src, Class<T> cls, String propertyName) {
        List<T> list = new ArrayList<>();
        for (Object o : src) {
            list.add(cls.cast(PropertyAccessorFactory.forBeanPropertyAccess(o).getPropertyValue(propertyName)));
        }
        return list;
    }

    /** Copies of src: without the named properties when ignore, else with only them. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> convertList(Collection<?> src, Class<T> cls, boolean ignore, String... properties) {
        if (ignore || src == null) {
            return copyProperties(src, cls, properties);
        }
        List<T> list = new ArrayList<>();
        for (Object o : src) {
            T target = BeanUtils.instantiateClass(cls);
            BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(o);
            BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
            for (String p : properties) {
                if (from.isReadableProperty(p) && to.isWritableProperty(p)) {
                    to.setPropertyValue(p, from.getPropertyValue(p));
                }
            }
            list.add(target);
        }
        return list;
    }
}
