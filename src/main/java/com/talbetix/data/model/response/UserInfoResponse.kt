/*
 * Wraps the signed-in user's account data, and the user key is required.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserInfoResponse(val user: UserResponse)
