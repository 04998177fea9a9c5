/*
 * A Room row in the history table, one for each movie.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talbetix.data.model.response.MovieResponse

/**
 * The stored MovieResponse may be null.
 */
@Entity(tableName = "history")
data class HistoryItem(
    @PrimaryKey val movieId: Long,
    val name: String,
    val movie: MovieResponse?,
    val createdAt: Long
)
