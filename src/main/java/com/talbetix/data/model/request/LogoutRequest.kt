/*
 * JSON body that sends the refresh token when the session is ended at logout.
 */
package com.talbetix.data.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutRequest(val refreshToken: String)
