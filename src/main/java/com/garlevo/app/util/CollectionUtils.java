/*
 * Null-tolerant list and array helpers. Empty input gives null, not an empty result, from toArray
 * and asList.
 */
package com.garlevo.app.util;

import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {
    public static <T> T[] toArray(List<T> list, Class<T> tClass) {
        int size;
        if (null == list || 0 == (size = list.size())) {
            return null;
        }

        try {
            // Array.newInstance gives a T[] of the exact runtime type and size, so toArray fills
            // it in place instead of allocating another.
            return list.toArray((T[]) Array.newInstance(tClass, size));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static boolean isEmpty(Collection list) {
        return null == list || 0 == list.size();
    }

    public static <T> ArrayList<T> asList(T[] list) {
        if (null == list || 0 == list.length) {
            return null;
        }

        ArrayList<T> result = new ArrayList<>();
        Collections.addAll(result, list);

        return result;
    }

    public static int sizeOf(Collection list) {
        if (isEmpty(list)) {
            return 0;
        }

        return list.size();
    }

    @Nullable
    public static <T> T getOrNull(List<T> list, int index) {
        if (index < 0) {
            return null;
        }

        if (isEmpty(list)) {
            return null;
        }

        // An index equal to the size is already out of range; for example, size 3 with index 3
        // returns null instead of throwing.
        if (list.size() <= index) {
            return null;
        }

        return list.get(index);
    }
}
