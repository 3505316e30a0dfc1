package cn.com.belterix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Null-safe checks on collections and arrays.
 */
public class CollectionUtils {

    /** Empty for null or a collection without elements. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Empty for null or an array of length 0. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Whether the array holds an element equal to value (null matches a null element). A null
     * array holds nothing.
     */
    public static <T> boolean isContain(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A new, modifiable list with the array's elements in order; empty for a null array. */
    public static <T> List<T> transferArrayToList(T[] array) {
        List<T> list = new ArrayList<T>(array == null ? 0 : array.length);
        if (array != null) {
            Collections.addAll(list, array);
        }
        return list;
    }
}
