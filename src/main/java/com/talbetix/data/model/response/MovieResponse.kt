/*
 * A movie as the API sends it. hasEpisodes and isUpcoming are integers rather than booleans, and
 * missing keys fall back to -1, empty strings or zero.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MovieResponse(
    val id: Long = -1,
    val name: String = "",
    val posterUrl: String = "",
    val thumbnailUrl: String = "",
    val hasEpisodes: Int = 0,
    val isUpcoming: Int = 0,
    val trailerYoutubeId: String = "",
    val year: Int = 0,
    val runtime: Int = 0,
    val position: Long = 0
)
