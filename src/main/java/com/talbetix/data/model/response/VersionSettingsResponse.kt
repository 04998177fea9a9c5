/*
 * Latest version data; missing keys give version 0, disabled and an empty URL.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VersionSettingsResponse(
    val versionCode: Int = 0,
    val isEnabled: Boolean = false,
    val downloadUrl: String = ""
)
