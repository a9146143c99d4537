/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {
    /** The app's handler for an event type (5: the chat needs permissions), or null for the default. */
    UnicornEventBase<?> eventOf(int eventType);
}
