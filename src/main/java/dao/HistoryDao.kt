/*
 * Reads and writes the Room history table, newest first by createdAt, in pages of limit rows that
 * start at offset.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.HistoryItem

@Dao
interface HistoryDao {
    /**
     * REPLACE on the movieId key keeps one row per movie, and a new insert updates its createdAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: HistoryItem)

    @Query("SELECT * FROM history ORDER BY createdAt DESC LIMIT :limit OFFSET :offset")
    suspend fun getPage(limit: Int, offset: Int): List<HistoryItem>

    /**
     * Matches the keyword anywhere in the name; SQLite's LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM history WHERE name LIKE '%' || :keyword || '%' ORDER BY createdAt DESC LIMIT :limit OFFSET :offset")
    suspend fun search(keyword: String, limit: Int, offset: Int): List<HistoryItem>

    @Query("DELETE FROM history")
    suspend fun deleteAll()
}
