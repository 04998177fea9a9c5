/*
 * The latest app version as the app uses it, which is disabled and has no URL by default.
 */
package com.talbetix.domain.model

data class LatestVersion(
    val versionCode: Int,
    val isEnabled: Boolean = false,
    val downloadUrl: String = ""
)
