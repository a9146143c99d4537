/*
 * Lets any object reach the single application instance via _app.
 */
@file:JvmName("AppApplicationKt")

package com.syrazo.niujia

val Any._app: AppApplication get() = AppApplication.app
