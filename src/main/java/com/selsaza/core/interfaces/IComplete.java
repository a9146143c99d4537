/*
 * Callback that receives a single result value of type T.
 */
package com.selsaza.core.interfaces;

/**
 * 完成回调
 */
@FunctionalInterface
public interface IComplete<T> {
    void complete(T t);
}
