/*
 * Extension functions let a Fragment or a FragmentActivity request runtime permissions through
 * _Permissions using a plain lambda instead of a listener object. The lambda runs only from
 * allowPermission. notAllowedPermission is empty, so nothing is called when a permission is
 * refused. The single-permission overloads wrap their argument in a one-element array and forward
 * it to the array version.
 */
package com.selsaza.kotlin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selsaza.core.utils._Permissions

fun Fragment.requestPermission(permissions: Array<String>, callback: () -> Unit) {
    _Permissions._requestPermission(this, permissions, object : _Permissions.PermissionRequest {
        override fun allowPermission(vararg permission: String) {
            callback()
        }

        override fun notAllowedPermission(vararg permission: String) {
        }
    })
}

fun Fragment.requestPermission(permission: String, callback: () -> Unit) {
    requestPermission(arrayOf(permission), callback)
}

fun FragmentActivity.requestPermission(permissions: Array<String>, callback: () -> Unit) {
    _Permissions._requestPermission(this, permissions, object : _Permissions.PermissionRequest {
        override fun allowPermission(vararg permission: String) {
            callback()
        }

        override fun notAllowedPermission(vararg permission: String) {
        }
    })
}

fun FragmentActivity.requestPermission(permission: String, callback: () -> Unit) {
    requestPermission(arrayOf(permission), callback)
}
