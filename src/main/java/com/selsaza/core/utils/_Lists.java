/*
 * Treats a null list the same as an empty one.
 */
package com.selsaza.core.utils;

import java.util.List;

public class _Lists {

    /**
     * 为null或没有元素
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
