package com.talbetix.domain.model

import com.talbetix.domain.type.MediaType
import java.io.Serializable

/**
 * id -1 means none. As a continue-watch entry it also carries the season, episode and the saved
 * position in milliseconds.
 */
data class Movie(
    val id: Long = -1L,
    val name: String = "",
    val posterUrl: String = "",
    val thumbnailUrl: String = "",
    val trailerYoutubeId: String = "",
    val year: Int = 0,
    val type: MediaType = MediaType.MOVIE,
    val isUpcoming: Boolean = false,
    val season: Int = 0,
    val episode: Int = 0,
    val position: Long = 0,
    var inWatchList: Boolean = false
) : Serializable
