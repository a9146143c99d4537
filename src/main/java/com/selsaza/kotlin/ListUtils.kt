package com.selsaza.kotlin

/**
 * A null list, an empty list or an index outside 0..size-1 gives null instead of throwing.
 */
fun <T> List<T>?.getItemOrNull(index: Int): T? {
    if (this == null || isEmpty()) {
        return null
    }
    if (index < 0 || index > size - 1) {
        return null
    }
    return get(index)
}
