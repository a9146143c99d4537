/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    /** A JSON array of {key, value[, label, index, isCustomField]}. */
    public String data;
}
