/*
 * Checked exception that carries a numeric error code alongside its message, read back through
 * _getErrorCode.
 */
package com.selsaza.core.network;

/**
 * 请求异常，错误码19860811表示请求被取消
 */
public class _HttpException extends Exception {

    private final int errorCode;

    public _HttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int _getErrorCode() {
        return errorCode;
    }
}
