/*
 * JSON body for creating a new account, where any field may be null.
 */
package com.talbetix.data.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterRequest(val username: String?, val email: String?, val password: String?)
