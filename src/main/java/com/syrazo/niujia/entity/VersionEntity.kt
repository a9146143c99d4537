/*
 * Holds a version check result: target version, notes, download url and update flags.
 */
package com.syrazo.niujia.entity

data class VersionEntity(
    val appVersion: String,
    val description: String,
    val isApk: Boolean,
    val isForceUpdate: Boolean,
    val isNeedUpdate: Boolean,
    val os: String,
    val url: String
)
