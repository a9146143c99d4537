/*
 * Handles the customer-service SDK's permission-request event. When the event arrives with a
 * FragmentActivity, the app asks for the permissions the event lists and tells the SDK's callback
 * the event succeeded if they are granted, or was not processed if they are refused. Any other
 * kind of context is reported as not processed at once, with no request made.
 */
package com.syrazo.niujia.tools

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.qiyukf.unicorn.api.event.EventCallback
import com.qiyukf.unicorn.api.event.RequestPermissionEventEntry
import com.qiyukf.unicorn.api.event.UnicornEventBase
import com.selsaza.core.utils._Permissions

/**
 * 七鱼请求权限事件：客服页需要权限时（如发图片）由 App 申请，结果回给 SDK
 */
class QiYuRequestPermissionEvent : UnicornEventBase<RequestPermissionEventEntry> {

    override fun onEvent(event: RequestPermissionEventEntry, context: Context, callback: EventCallback<RequestPermissionEventEntry>) {
        // Only a FragmentActivity is handed to the permission helper; any other context ends at
        // the not-processed reply just below.
        val activity = context as? FragmentActivity
        if (activity == null) {
            callback.onNotProcessEvent(event)
            return
        }
        _Permissions._requestPermission(activity, event.permissionList.toTypedArray(), object : _Permissions.PermissionRequest {
            override fun allowPermission(vararg permission: String) {
                callback.onProcessEventSuccess(event)
            }

            override fun notAllowedPermission(vararg permission: String) {
                callback.onNotProcessEvent(event)
            }
        })
    }
}
