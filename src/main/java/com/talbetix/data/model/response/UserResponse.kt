/*
 * Account data in which avatarId stays null when the server omits it.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserResponse(
    val id: Long = -1,
    val username: String = "",
    val email: String = "",
    val avatarId: Long? = null
)
