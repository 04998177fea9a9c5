/*
 * Room row for one continue-watch entry, with the same fields as ContinueWatchResponse. The nested
 * movie is stored as JSON through MovieConverter, and id is supplied rather than generated.
 */
package com.talbetix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talbetix.data.model.response.MovieResponse

@Entity(tableName = "continue_watch")
data class ContinueWatch(
    @PrimaryKey val id: Long,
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
    val movie: MovieResponse?
)
