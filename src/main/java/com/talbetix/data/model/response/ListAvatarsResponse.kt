/*
 * Avatar choices. A missing list decodes as empty, and an avatar with no id gets -1 and no URL an
 * empty string.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ListAvatarsResponse(val items: List<AvatarResponse> = emptyList())

@JsonClass(generateAdapter = true)
data class AvatarResponse(val id: Long = -1, val url: String = "")
