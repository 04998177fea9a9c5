/*
 * A Room row that links an account to a watch-listed movie.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is generated on insert; 0 means not yet stored.
 */
@Entity(tableName = "watch_list")
data class WatchListItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: Long,
    val movieId: Long
)
