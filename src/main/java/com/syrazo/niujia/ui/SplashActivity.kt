/*
 * Routes app startup. A launch that carries the QiYu notify extra opens the customer service
 * screen and closes at once. Otherwise, after one second, the app either proceeds directly or
 * first shows the privacy agreement, depending on whether the user has already agreed.
 * enterIntoApp sends the user to the guide page on first use, to the main screen when logged in
 * with status "1", and to login in every other case, then finishes. The agreement screen reports
 * back through onActivityResult, which picks the next screen from the result code.
 */
package com.syrazo.niujia.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.tools.QiYu
import com.syrazo.niujia.ui.common.PrivacyAgreementActivity
import com.syrazo.niujia.ui.main.MainActivity
import com.syrazo.niujia.ui.user.GuidePageActivity
import com.syrazo.niujia.ui.user.LoginActivity
import com.selsaza.kotlin.Intents

class SplashActivity : BaseActivity() {
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")){
            QiYu.openServiceActivity(this, "通知")
            // The intent is swapped for an empty one before finishing, which drops the
            // notification extras.
            intent = Intent()
            finish()
        }else{
            openApp()
        }
    }

    private fun openApp() {
        // Posted on the image view, so the check runs on the main thread after 1000 ms.
        findViewById<ImageView>(R.id.iv_image).postDelayed({
            if (Constant.isAgreePrivate) {
               enterIntoApp()
            } else {
                // Request code 0x37; the answer comes back through onActivityResult.
                Intents.internalStartActivityForResult(this, PrivacyAgreementActivity::class.java, 0x37)
            }
        }, 1000)
    }

    private fun enterIntoApp() {
        if (Constant.isFirstUse) {
            Intents.internalStartActivity(this, GuidePageActivity::class.java)
        }else if(UserInfoManager.isLogin()){
            // A null user, or any status other than "1", leads to login.
            if (UserInfoManager.user?.status == "1"){
                Intents.internalStartActivity(this, MainActivity::class.java)
            }else{
                Intents.internalStartActivity(this, LoginActivity::class.java)
            }

        }else{
            Intents.internalStartActivity(this, LoginActivity::class.java)
        }
        // Every branch ends here, so the splash is taken off the back stack.
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so any result that reaches this activity is handled by the
        // branches below.
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK runs the full flow; any other result skips the login check.
        if (resultCode == Activity.RESULT_OK) {
            enterIntoApp()
        } else {
            if (Constant.isFirstUse) {
                Intents.internalStartActivity(this, GuidePageActivity::class.java)
            } else {

                Intents.internalStartActivity(this, LoginActivity::class.java)
            }
            finish()
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

    }
}
