/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
