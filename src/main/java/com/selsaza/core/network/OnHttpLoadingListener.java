package com.selsaza.core.network;

/**
 * 请求过程回调，均在主线程执行
 *
 * @param <Id>     请求标识
 * @param <Result> 请求结果
 */
public interface OnHttpLoadingListener<Id, Result> {

    /**
     * 请求开始
     */
    void onLoadStart(Id id, HttpRequest request);

    /**
     * 请求失败
     *
     * @param result       接口返回但处理失败时为该结果，网络或本地异常时为null
     * @param isAPIError   true 接口返回了失败结果，false 网络或本地异常
     * @param errorMessage 错误信息，不为null
     */
    void onLoadError(Id id, HttpRequest request, Result result, boolean isAPIError, String errorMessage);

    /**
     * 请求成功
     *
     * @param result 成功的结果，不为null
     */
    void onLoadComplete(Id id, HttpRequest request, Result result);
}
