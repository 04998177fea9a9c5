/*
 * Playback data for one episode: its ids, season and episode numbers, duration, streams by
 * quality, and subtitles. Every field has a default, so missing keys decode to -1 ids, zeros and
 * empty lists instead of failing.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

/** id is the episode's; duration in milliseconds. */
@JsonClass(generateAdapter = true)
data class EpisodeDetailResponse(
    val id: Long = -1,
    val movieId: Long = -1,
    val season: Int = 0,
    val episode: Int = 0,
    val duration: Long = 0,
    val streams: List<StreamResponse> = emptyList(),
    val subtitles: List<SubtitleResponse> = emptyList()
)

/** quality: FHD, HD, SDP or SD. */
@JsonClass(generateAdapter = true)
data class StreamResponse(val url: String = "", val quality: String = "")

/**
 * One subtitle track with its file URL; a missing id decodes as -1 and missing strings as empty.
 */
@JsonClass(generateAdapter = true)
data class SubtitleResponse(
    val id: Long = -1,
    val language: String = "",
    val label: String = "",
    val url: String = "",
    val isDefault: Boolean = false
)
