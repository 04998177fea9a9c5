/*
 * JSON body that changes the avatar or the username, and either field may be null.
 */
package com.talbetix.data.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateUserInfoRequest(val avatarId: Long?, val username: String?)
