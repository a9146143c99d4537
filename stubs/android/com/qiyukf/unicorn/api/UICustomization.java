/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn.api;

public class UICustomization {
    public boolean hideLeftAvatar;
    public boolean hideLeftName;
    public boolean hideRightAvatar;
    public boolean isShowTitleAvatar;
    public boolean hideAudio;
    public boolean hideKeyboardOnEnterConsult;
}
