/*
 * Holds the downloader URL from the settings, which is null when absent.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloaderResponse(val url: String? = null)
