/*
 * Carries a token with role code, real name and status strings.
 */
package com.syrazo.niujia.entity

class LoginEntity(val token:String,
                  val roleCode:String,
                  val realName:String,
                  val status:String)
