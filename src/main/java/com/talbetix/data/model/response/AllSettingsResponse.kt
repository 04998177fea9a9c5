/*
 * Settings read in one call: players, downloader, contact link and intSetting as text. Any part
 * the server leaves out stays null.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AllSettingsResponse(
    val player: ListPlayerResponse? = null,
    val downloader: DownloaderResponse? = null,
    val contactLink: ContactLinkResponse? = null,
    val intSetting: String? = null
)
