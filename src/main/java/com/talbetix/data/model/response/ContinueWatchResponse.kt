/*
 * One continue-watch entry as the server sends it. movie defaults to null when absent, but every
 * other field is required to decode.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContinueWatchResponse(
    val id: Long,
    val accountId: Long,
    val movieId: Long,
    val episodeId: Long,
    val season: Int,
    val episode: Int,
    val duration: Long,
    val savedDuration: Long,
    val quality: Int,
    val createdAt: Long,
    val updatedAt: Long,
    val movie: MovieResponse? = null
)
