/*
 * Turns any object into log text, recursing into collection elements and map keys and values so
 * nested containers print in full, while arrays are handed to ArrayUtil and everything else falls
 * back to its own toString.
 */
package com.ky.manage.utils.log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 把任意对象转为便于阅读的日志文本
 */
public final class ObjectUtil {

    /**
     * null -> "null"；数组交给 ArrayUtil 逐项展开；集合为 [a, b]；Map 为 {k=v, ...}；
     * 其余对象用自身的 toString
     */
    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (ArrayUtil.isArray(object)) {
            return ArrayUtil.parseArray(object);
        }
        if (object instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            Iterator<?> iterator = ((Collection<?>) object).iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                // Only an element that is this very collection becomes the marker, so a list that
                // holds itself prints instead of recursing forever; every other element recurses,
                // e.g. a list of 1 and a list of 2 gives "[1, [2]]".
                sb.append(item == object ? "(this Collection)" : objectToString(item));
                // The separator is added only when another element follows, so an empty collection
                // yields "[]" and a single element gets no trailing comma.
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.append("]").toString();
        }
        if (object instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            Iterator<? extends Map.Entry<?, ?>> iterator = ((Map<?, ?>) object).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = iterator.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Keys and values are each checked against the map itself, so a map holding itself
                // as a value prints as "k=(this Map)" rather than recursing.
                sb.append(key == object ? "(this Map)" : objectToString(key))
                        .append("=")
                        .append(value == object ? "(this Map)" : objectToString(value));
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.append("}").toString();
        }
        return object.toString();
    }
}
