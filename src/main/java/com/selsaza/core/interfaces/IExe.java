/*
 * Callback that receives a finished IHttpResult typed by Result.
 */
package com.selsaza.core.interfaces;

/**
 * 执行某些操作
 * @param <Result>
 */
@FunctionalInterface
public interface IExe<Result> {
    void success(IHttpResult<Result> t);
}
