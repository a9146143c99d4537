/*
 * Holds one request's refresh flag, page and parameters; only code in the network package can
 * construct it or read its parameters.
 */
package com.selsaza.core.network;

/**
 * 一次请求的状态，由{@link _BaseRequestData}创建并随回调传给{@link OnHttpLoadingListener}
 */
public class HttpRequest {

    /**
     * true 刷新（从第一页开始），false 加载下一页
     */
    public boolean isRefresh;

    /**
     * 本次请求的页码，从1开始
     */
    public int currentPage;

    /**
     * 本次请求的参数
     */
    Object[] params;

    HttpRequest(boolean isRefresh, int currentPage, Object[] params) {
        this.isRefresh = isRefresh;
        this.currentPage = currentPage;
        this.params = params;
    }
}
