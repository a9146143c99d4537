/*
 * Background work with no result that is allowed to throw.
 */
package com.selsaza.core.interfaces;

/**
 * 后台执行
 */
@FunctionalInterface
public interface ILoading {
    void doInBackground() throws Exception;
}
