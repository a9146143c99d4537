/*
 * Shows a single confirm button that, when tapped, sets RESULT_OK and closes the screen, reporting
 * success to an activity that started it for a result.
 */
package com.syrazo.niujia.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import kotlinx.android.synthetic.main.activity_register_status.*

class RegisterStatusActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_status)
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.bolaa.niujia.R.id.tv_confirm -> {
                // Set before finish so the result is delivered when the screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
