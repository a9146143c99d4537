package com.selsaza.core.interfaces;

/**
 * 网络请求结果
 *
 * @param <T> 数据类型
 */
public interface IHttpResult<T> {

    /**
     * 结果数据，请求失败时可能为空
     */
    T getData();

    /**
     * 接口是否处理成功；为false时走错误流程，见{@link com.selsaza.core.network._BaseRequestData}
     */
    boolean isSuccess();

    /**
     * 接口返回的提示信息
     */
    String getMessage();

    /**
     * 接口返回的状态码，例如"401"
     */
    String getCode();
}
