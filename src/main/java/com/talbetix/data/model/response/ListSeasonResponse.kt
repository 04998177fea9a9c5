package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ListSeasonResponse(val seasons: List<SeasonResponse> = emptyList())

@JsonClass(generateAdapter = true)
data class SeasonResponse(
    val id: Long = -1,
    val number: Int = 0,
    val episodes: List<EpisodeResponse> = emptyList()
)

/**
 * runtime in minutes; position: the saved progress in milliseconds (0: none); current: the episode
 * to resume.
 */
@JsonClass(generateAdapter = true)
data class EpisodeResponse(
    val id: Long = -1,
    val number: Long = 0,
    val runtime: Int = 0,
    val position: Long = 0,
    val watched: Boolean = false,
    val current: Boolean = false
)
