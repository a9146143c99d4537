/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn.api.event;

public interface EventCallback<T> {
    /** The app did what the event asked (e.g. the permissions were granted). */
    void onProcessEventSuccess(T event);

    /** The app could not (e.g. a permission was refused). */
    void onNotProcessEvent(T event);
}
