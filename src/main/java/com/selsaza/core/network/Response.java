package com.selsaza.core.network;

import java.util.List;
import java.util.Map;

/**
 * {@link com.selsaza.core.utils._Requests}的请求结果
 */
public class Response {

    /**
     * HTTP状态码为2xx且读取完成
     */
    public boolean isSuccess;

    /**
     * 成功时的响应内容；下载文件时为文件路径
     */
    public String body;

    /**
     * 失败时的错误信息；请求被取消时为null
     */
    public String error;

    /**
     * HTTP状态码
     */
    public int code;

    /**
     * 响应头
     */
    public Map<String, List<String>> header;
}
