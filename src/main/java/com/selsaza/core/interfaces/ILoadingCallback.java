package com.selsaza.core.interfaces;

/**
 * 后台执行并在主线程回调结果
 */
public interface ILoadingCallback<T> {

    /**
     * 后台线程执行
     */
    T doInBackground() throws Exception;

    /**
     * 主线程回调执行结果
     */
    void onComplete(T t);

    /**
     * 主线程回调{@link #doInBackground()}抛出的异常
     */
    void onError(Throwable e);
}
