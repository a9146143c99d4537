/*
 * Carries one API response's common envelope, with a success flag, code, message and payload, and
 * exposes each field through the IHttpResult accessors unchanged, so a null message or null data
 * reaches callers as null.
 */
package com.syrazo.niujia.network;

import com.selsaza.core.interfaces.IHttpResult;

/**
 * 接口返回的统一外壳：{success, code, message, data}
 */
public class JSONResult<T> implements IHttpResult<T> {

    public boolean success;
    public String code;
    public String message;
    public T data;

    @Override
    public T getData() {
        return data;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getCode() {
        return code;
    }
}
