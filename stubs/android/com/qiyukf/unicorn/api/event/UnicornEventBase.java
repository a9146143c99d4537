/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn.api.event;

import android.content.Context;

public interface UnicornEventBase<T> {
    /** Handles the event and reports the outcome through callback. */
    void onEvent(T event, Context context, EventCallback<T> callback);
}
