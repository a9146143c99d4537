/*
 * Holds app-wide identifiers, intent extra keys, notification keys and links. It also keeps flags
 * held through BooleanAttr and StringAttr delegates, plus plain in-memory switches.
 */
package com.syrazo.niujia

import com.selsaza.kotlin.BooleanAttr
import com.selsaza.kotlin.StringAttr

object Constant {
    const val WX_XCX_APP_ID = "YOUR_WX_MINI_PROGRAM_ID"
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    var miniProgramType = 0//0:正式版 1:测试版 2：开发版

    // the setting niujia.host points the app at another server (the start and the tests use it)
    var BASE_HOST = System.getProperty("niujia.host") ?: "https://gateway.example/"
    const val EXTRA_INDEX = "ASDFASDFASF"
    const val EXTRA_DATA = "SFSAFAFS"
    const val EXTRA_CODE = "JASJFSALFJSA"
    const val EXTRA_ID = "EXTRA-ID"
    const val EXTRA_MODE = "ASDA"
    const val AGREE_PDF_URL = "https://files.example/agreement.pdf"
    const val NOTIFY_CHANGE_INFO = "wx8i9243267343"
    const val NOTIFY_CHANGE_ORDER_KEYWORD = "139658465321"
    const val NOTIFY_CHANGE_KEFU_MESSAGE = "wxaw182138123"

    /**
     * When true, AppApplication.onCreate initializes the X5 engine.
     */
    var isAgreePrivate by BooleanAttr()
    var isFirstUse by BooleanAttr(true)
    /**
     * Compared in AppApplication.initStatistics with userName_versionName to decide whether to
     * report.
     */
    var statisticsVersionName by StringAttr()//在线统计标识，定位到用户名+安装包版本号

    const val SERVICE_LINK = "https://support.example/client?k=YOUR_QIYU_APP_KEY&wp=1&robotShuntSwitch=1&robotId=YOUR_ROBOT_ID&gid=YOUR_GROUP_ID&language=zh-cn&templateId=YOUR_TEMPLATE_ID"

    /**
     * Plain field, so it starts false again in each new process.
     */
    var hasCheckVersion = false//是否检测过版本更新（单次app使用一次）

    var isFirstSelectPhoto by BooleanAttr(true)
}
