/*
 * Singleton holding init, options-menu and login-field hooks; every method body is empty, so any
 * call from the application returns immediately without doing anything.
 */
package com.syrazo

import android.app.Application
import android.view.Menu
import android.view.MenuItem
import android.widget.AutoCompleteTextView
import android.widget.EditText

import androidx.fragment.app.FragmentActivity

object MultiManager {

    fun init(app: Application) {}
    fun onCreateOptionsMenu(menu: Menu?) {}
    fun onOptionsItemSelected(item: MenuItem) {}
    fun initLoginAccountAndPwd(activity: FragmentActivity, editAccount: AutoCompleteTextView, editPwd: EditText) {}
}
