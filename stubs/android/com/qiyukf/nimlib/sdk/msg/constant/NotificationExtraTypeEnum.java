/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.nimlib.sdk.msg.constant;

public enum NotificationExtraTypeEnum {
    MESSAGE
}
