/*
 * JSON body that saves playback progress: movie, episode, season, duration, saved position and
 * quality.
 */
package com.talbetix.data.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContinueWatchRequest(
    val movieId: Long,
    val episodeId: Long,
    val season: Int,
    val duration: Long,
    val episode: Int,
    val savedDuration: Long,
    val quality: Int
)
