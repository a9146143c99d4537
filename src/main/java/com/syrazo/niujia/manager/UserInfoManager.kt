/*
 * Keeps the signed-in account's session state in delegated properties. isLogin and
 * isStoreMainAccount are both derived from user. exit clears the session fields, logs out of QiYu,
 * wipes web storage and cookies, calls SystemExitManager.exitSystem(false), and then schedules an
 * app restart.
 */
package com.syrazo.niujia.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.syrazo.niujia.entity.LoginEntity
import com.syrazo.niujia.entity.StoreInfoEntity
import com.syrazo.niujia.tools.QiYu
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebStorage
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.utils._Intents
import com.selsaza.kotlin.BooleanAttr
import com.selsaza.kotlin.ObjectAttr
import com.selsaza.kotlin.StringAttr

object UserInfoManager {
    var user: LoginEntity? by ObjectAttr(LoginEntity::class.java)
    var store: StoreInfoEntity? by ObjectAttr(StoreInfoEntity::class.java)

    var userName: String? by StringAttr()
    var password: String? by StringAttr()

    var serviceTel: String? by StringAttr()

    var isGrayTheme: Boolean by BooleanAttr()

    fun isLogin(): Boolean {
        return user != null
    }

    /**
     * 退出登录
     */
    fun exit(activity: Activity) {
        // Runs only while a user is set, so a second call does nothing.
        if (user != null) {
            // userName and password are left as they are; only user, store and serviceTel are
            // cleared.
            user = null
            store = null
            serviceTel = null

            QiYu.logout()       //退出七鱼
            WebStorage.getInstance().deleteAllData();
            CookieSyncManager.createInstance(activity);
            val cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
            SystemExitManager.exitSystem(false)

            // The restart is posted to the main looper 200 ms after exitSystem(false) has been
            // called.
            Handler(Looper.getMainLooper()).postDelayed({
                _Intents.restartRunApp(activity)
            }, 200)
        }
    }

    /**
     * 是否门店主账号（角色码 "003"）
     */
    fun isStoreMainAccount(): Boolean {
        // Returns false with no user, otherwise true only when roleCode is exactly "003".
        return if (user == null) false else user?.roleCode == "003"
    }
}
