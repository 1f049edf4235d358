package com.zenrora.infrastructure.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List 工具类
 */
public final class ListUtils {

    /**
     * 将数组封装成List
     * @param DataType
     * @param data
     * @param <T>
     * @return
     */
    public static <T> List<T> asList(final Class<T> DataType, final T... data) {
        // Returns a new mutable ArrayList sized to the arguments. Order and null elements are
        // kept.
        List<T> targetList = new ArrayList<T>(data.length);
        for (T t : data) {
            targetList.add(t);
        }
        return targetList;
    }
}
