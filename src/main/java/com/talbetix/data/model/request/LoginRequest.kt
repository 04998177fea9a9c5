/*
 * JSON body for signing in with a username and a password.
 */
package com.talbetix.data.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(val username: String, val password: String)
