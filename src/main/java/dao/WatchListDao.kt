/*
 * Stores watch-list rows for each account, clears them and counts them.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import entity.WatchListItem

@Dao
interface WatchListDao {
    /**
     * The id is generated, so each insert adds a new row.
     */
    @Insert
    suspend fun insert(item: WatchListItem)

    @Query("DELETE FROM watch_list WHERE accountId = :accountId")
    suspend fun deleteAll(accountId: Long)

    @Query("SELECT COUNT(*) FROM watch_list WHERE accountId = :accountId")
    suspend fun count(accountId: Long): Int
}
