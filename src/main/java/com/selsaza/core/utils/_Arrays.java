/*
 * Builds a mutable ArrayList from varargs and returns an empty list for a null array.
 */
package com.selsaza.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class _Arrays {

    /**
     * 可修改的列表
     */
    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        if (array == null) return new ArrayList<>();
        // Copying the Arrays.asList view allows add and remove, which the fixed-size view rejects.
        return new ArrayList<>(Arrays.asList(array));
    }
}
