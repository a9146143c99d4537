/*
 * Sets up the customer-service SDK for the app as a singleton. applicationInit configures
 * notifications, the chat UI, the event factory and the image loader at startup. mainActivityInit
 * then starts the SDK, sends user info and subscribes to unread counts, but only for a logged-in
 * user and only once until closeMainActivity clears the flag. openServiceActivity sends fresh user
 * info before it opens the chat screen, and getUserInfo builds that info from the store data in
 * UserInfoManager.
 */
package com.syrazo.niujia.tools

import android.app.Activity
import com.syrazo.niujia.AppApplication
import com.syrazo.niujia.Constant
import com.syrazo.niujia.manager.UserInfoManager
import com.qiyukf.nimlib.sdk.RequestCallback
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.nimlib.sdk.msg.constant.NotificationExtraTypeEnum
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.UnreadCountChangeListener
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.qiyukf.unicorn.api.event.EventProcessFactory
import com.qiyukf.unicorn.api.event.SDKEvents
import com.qiyukf.unicorn.api.event.UnicornEventBase
import com.selsaza.core.debug.LogUtil
import com.selsaza.core.utils._Strings
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * 七鱼客服管理类
 */
object QiYu {

    /**
     * Set by mainActivityInit and cleared by closeMainActivity, so the SDK start and the listener
     * registration do not repeat while the main activity is alive.
     */
    private var isInit = false

    internal val robot_id: Long = 5412293L //机器人ID

    internal val group_id: Long = 582861479// 排队ID

    /**
     * Posts the same event on every unread-count change, so subscribers get no count from this
     * event.
     */
    private val listener = UnreadCountChangeListener { count ->
        EventBus.getDefault().post(Constant.NOTIFY_CHANGE_KEFU_MESSAGE)
    }

    fun applicationInit(application: AppApplication) {
        // 设置七鱼的配置
        val options = YSFOptions()
        val config = StatusBarNotificationConfig()
        config.notificationExtraType = NotificationExtraTypeEnum.MESSAGE;
        options.statusBarNotificationConfig = config;

        val ui = UICustomization()
        ui.hideLeftAvatar = false
        ui.hideLeftName = false
        ui.hideRightAvatar = false
        ui.isShowTitleAvatar = true
        ui.hideAudio = true
        ui.hideKeyboardOnEnterConsult = true
        options.uiCustomization = ui


        // A single instance is returned for every matching event type the factory is asked about.
        val event = QiYuRequestPermissionEvent();

        options.sdkEvents = SDKEvents();
        options.sdkEvents.eventProcessFactory = object : EventProcessFactory {
            override fun eventOf(eventType: Int): UnicornEventBase<*>? {
                // 类型 5 交给权限请求事件处理
                if (eventType == 5) {
                    return event
                }
                // Every other event type gets null.
                return null
            }

        }

        Unicorn.config(application, "YOUR_QIYU_APP_KEY", options, GlideImageLoader(application))
    }

    fun mainActivityInit(activity: Activity) {
        // When the user is logged out, isInit stays false, so a later call after login still runs
        // the initialization.
        if (UserInfoManager.isLogin() && !isInit) {
            isInit = true
            Unicorn.initSdk()
            Unicorn.setUserInfo(getUserInfo())
            Unicorn.addUnreadCountChangeListener(listener, true)
        }
    }

    fun closeMainActivity() {
        isInit = false
        // Passes the same listener with the flag false, undoing the registration made with true in
        // mainActivityInit.
        Unicorn.addUnreadCountChangeListener(listener, false)
    }

    fun openServiceActivity(activity: Activity, pageName: String, code: String? = "") {

        // User info is sent first, and the chat opens only from the callback. On failure code 702
        // the SDK is logged out and the chat opens anyway; other codes are only logged and nothing
        // opens.
        Unicorn.setUserInfo(getUserInfo(), object : RequestCallback<Void> {
            override fun onSuccess(param: Void?) {
                Unicorn.openServiceActivity(activity, "联系客服", ConsultSource("android", pageName, "").apply {
                    robotId = robot_id
                    groupId = group_id
                })
            }

            override fun onFailed(code: Int) {
                if (code == 702) {
                    Unicorn.logout()

                    Unicorn.openServiceActivity(activity, "联系客服", ConsultSource("android", pageName, "").apply {
                        robotId = robot_id
                        groupId = group_id
                    })
                } else {
                    LogUtil.e("Unicorn 发生错误$code")
                }
            }

            override fun onException(exception: Throwable) {
                exception.printStackTrace()
            }

        })

    }


    fun logout() {
        Unicorn.logout()
    }

    /**
     * 组装七鱼用户信息：userId、real_name、脱敏后的手机号和角色
     */
    private fun getUserInfo(): YSFUserInfo {
        return YSFUserInfo().apply {
            if (UserInfoManager.isStoreMainAccount()) {
                // The id joins the store id (main account) or the employee id (otherwise) to a
                // fixed suffix; if store is null, the template writes the text null in its place.
                userId = "${UserInfoManager.store?.id}_store_LNOC000505M1"
            } else {
                userId = "${UserInfoManager.store?.employeeId}_staff_LNOC000505M1"
            }

            data = JSONArray().apply {

                if (UserInfoManager.isStoreMainAccount()) {
                    put(JSONObject().put("key", "real_name").put("value", UserInfoManager.store?.shopName))
                } else {
                    put(JSONObject().put("key", "real_name").put("value", UserInfoManager.store?.employeeName))
                }

                // A null userName gives an empty value, so the mobile_phone entry is still sent.
                put(JSONObject().put("key", "mobile_phone").put("value", UserInfoManager.store?.userName?.let { _Strings.hideMiddleText(it, 3, 4) }
                        ?: ""))

                // Role is sent as a custom field labelled 角色 at index 2, with 门店 for the main
                // account and 员工 for everyone else.
                if (UserInfoManager.isStoreMainAccount()) {
                    put(JSONObject().put("key", "role").put("value", "门店")
                            .put("label", "角色")
                            .put("index", 2)
                            .put("isCustomField", true))
                } else {
                    put(JSONObject().put("key", "role").put("value", "员工")
                            .put("label", "角色")
                            .put("index", 2)
                            .put("isCustomField", true))
                }

            }.toString()

        }
    }
}
